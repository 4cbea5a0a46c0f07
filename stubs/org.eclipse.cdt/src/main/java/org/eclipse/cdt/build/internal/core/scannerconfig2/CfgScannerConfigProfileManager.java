/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.build.internal.core.scannerconfig2;

import java.util.Collections;
import java.util.Map;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.runtime.CoreException;

/**
 * Gives the scanner discovery settings of configurations. They are kept in the configuration
 * description; the "specsFile" provider runs "gcc" until set otherwise.
 */
public class CfgScannerConfigProfileManager {

	/** The provider that runs the compiler on a specs file. */
	public static final String SPECS_FILE_PROVIDER = "specsFile"; //$NON-NLS-1$

	/**
	 * @return the settings of the configuration, with the configuration as the only context
	 */
	public static ICfgScannerConfigBuilderInfo2Set getCfgScannerConfigBuildInfo(IConfiguration cfg) {
		final CConfigurationDescription d = ((Configuration) cfg).getDescription();
		final CfgInfoContext context = new CfgInfoContext(cfg);
		final IScannerConfigBuilderInfo2 info = new IScannerConfigBuilderInfo2() {
			@Override
			public String getProviderRunCommand(String providerId) {
				return d.getValue("discovery." + providerId + ".runCommand", //$NON-NLS-1$ //$NON-NLS-2$
						SPECS_FILE_PROVIDER.equals(providerId) ? "gcc" : null); //$NON-NLS-1$
			}

			@Override
			public void setProviderRunCommand(String providerId, String command) {
				d.setValue("discovery." + providerId + ".runCommand", command); //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public void save() throws CoreException {
				CoreModel.getDefault().setProjectDescription(d.getProjectDescription().getProject(),
						d.getProjectDescription());
			}
		};
		return new ICfgScannerConfigBuilderInfo2Set() {
			@Override
			public Map<CfgInfoContext, IScannerConfigBuilderInfo2> getInfoMap() {
				return Collections.singletonMap(context, info);
			}

			@Override
			public IScannerConfigBuilderInfo2 getInfo(CfgInfoContext c) {
				return context.equals(c) ? info : null;
			}
		};
	}
}
