/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.model;

/**
 * The C model of the workspace.
 */
public interface ICModel {

	/**
	 * @return the open projects with the C nature
	 */
	ICProject[] getCProjects() throws CModelException;
}
