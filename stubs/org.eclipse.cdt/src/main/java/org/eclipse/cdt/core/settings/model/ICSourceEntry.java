/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/**
 * A source folder of a configuration with its exclusion patterns.
 */
public interface ICSourceEntry extends ICSettingEntry {

	/**
	 * @return the project-relative paths excluded from the build
	 */
	IPath[] getExclusionPatterns();
}
