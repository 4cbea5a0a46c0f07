/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/**
 * Settings of one resource (folder or file) in a configuration.
 */
public interface ICResourceDescription extends ICSettingObject {

	/**
	 * @return the project-relative path of the resource
	 */
	IPath getPath();
}
