/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.build.core.scannerconfig;

import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;

/**
 * The scanner discovery settings of a configuration, per context.
 */
public interface ICfgScannerConfigBuilderInfo2Set {

	/**
	 * @return the settings of each context
	 */
	Map<CfgInfoContext, IScannerConfigBuilderInfo2> getInfoMap();

	/**
	 * @return the settings of the context, or null
	 */
	IScannerConfigBuilderInfo2 getInfo(CfgInfoContext context);
}
