/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/**
 * A project with the C nature.
 */
public interface ICProject extends ICContainer {

	/**
	 * @return the project
	 */
	IProject getProject();

	/**
	 * @return the binaries of the project
	 */
	IBinaryContainer getBinaryContainer();
}
