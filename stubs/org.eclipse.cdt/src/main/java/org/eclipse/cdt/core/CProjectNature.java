/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The C (and C++) project nature; it adds no builder.
 */
public class CProjectNature implements IProjectNature {

	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
