/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;

/**
 * The C descriptor of a project.
 */
public interface ICDescriptor {

	/**
	 * @return the project
	 */
	IProject getProject();
}
