/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The make targets of the projects, kept in each project's settings.
 */
public interface IMakeTargetManager {

	/**
	 * @return a new target, not yet added to the project
	 */
	IMakeTarget createTarget(IProject project, String name, String targetBuilderID) throws CoreException;

	/**
	 * Adds (or replaces) the target in the project's settings.
	 */
	void addTarget(IProject project, IMakeTarget target) throws CoreException;

	/**
	 * Removes the target from its project's settings.
	 */
	void removeTarget(IMakeTarget target) throws CoreException;

	/**
	 * @return the targets stored in the project
	 */
	IMakeTarget[] getTargets(IProject project) throws CoreException;

	/**
	 * @return the stored target of that name, or null
	 */
	IMakeTarget findTarget(IProject project, String name) throws CoreException;
}
