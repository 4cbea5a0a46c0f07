/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The managed build nature: adds and removes the make builder.
 */
public class ManagedCProjectNature implements IProjectNature {

	private IProject project;

	@Override
	public void configure() throws CoreException {
		IProjectDescription d = project.getDescription();
		List<ICommand> spec = new ArrayList<ICommand>(Arrays.asList(d.getBuildSpec()));
		for (ICommand c : spec) {
			if (ManagedBuilderCorePlugin.BUILDER_ID.equals(c.getBuilderName())) {
				return;
			}
		}
		ICommand command = d.newCommand();
		command.setBuilderName(ManagedBuilderCorePlugin.BUILDER_ID);
		spec.add(command);
		d.setBuildSpec(spec.toArray(new ICommand[spec.size()]));
		project.setDescription(d, null);
	}

	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription d = project.getDescription();
		List<ICommand> spec = new ArrayList<ICommand>();
		for (ICommand c : d.getBuildSpec()) {
			if (!ManagedBuilderCorePlugin.BUILDER_ID.equals(c.getBuilderName())) {
				spec.add(c);
			}
		}
		d.setBuildSpec(spec.toArray(new ICommand[spec.size()]));
		project.setDescription(d, null);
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
