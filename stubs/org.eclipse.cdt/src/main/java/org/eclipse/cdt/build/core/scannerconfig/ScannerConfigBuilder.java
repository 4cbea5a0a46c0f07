/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.build.core.scannerconfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.language.settings.providers.GCCBuiltinSpecsDetector;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs scanner discovery for a configuration: the "specsFile" provider's command is run on an
 * empty C file, and the include directories and macros it reports become the C and C++ entries
 * of the configuration's root folder (saved with the description).
 */
public class ScannerConfigBuilder {

	/** Flag: run discovery even when it is switched off. */
	public static final int FORCE_DISCOVERY = 1;
	/** Flag: apply the discovered entries. */
	public static final int APPLY_INFO_CHANGES = 2;

	/**
	 * @return the number of entries found
	 */
	public static int build(IConfiguration cfg, int flags, IProgressMonitor monitor) {
		// Flags and monitor are ignored here: discovery always runs and always applies its
		// entries, unlike CDT, which checks FORCE_DISCOVERY and APPLY_INFO_CHANGES.
		String command = CfgScannerConfigProfileManager.getCfgScannerConfigBuildInfo(cfg).getInfo(new CfgInfoContext(cfg))
				.getProviderRunCommand(CfgScannerConfigProfileManager.SPECS_FILE_PROVIDER);
		if (command == null) {
			return 0;
		}
		List<ICLanguageSettingEntry> found = GCCBuiltinSpecsDetector.runSpecs(command + " -E -P -v -dD", ".c", //$NON-NLS-1$ //$NON-NLS-2$
				ManagedBuildManager.getBuildEnvironment(cfg));
		CConfigurationDescription d = ((Configuration) cfg).getDescription();
		for (ICLanguageSetting s : d.getRootFolderDescription().getLanguageSettings()) {
			for (int kind : new int[] { ICSettingEntry.INCLUDE_PATH, ICSettingEntry.MACRO }) {
				List<ICLanguageSettingEntry> l = new ArrayList<ICLanguageSettingEntry>();
				for (ICLanguageSettingEntry e : found) {
					if (e.getKind() == kind) {
						l.add(e);
					}
				}
				s.setSettingEntries(kind, l.toArray(new ICLanguageSettingEntry[l.size()]));
			}
		}
		return found.size();
	}
}
