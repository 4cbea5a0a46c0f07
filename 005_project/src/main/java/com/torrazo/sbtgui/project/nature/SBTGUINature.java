package com.torrazo.sbtgui.project.nature;

import com.torrazo.sbtgui.project.Activator;
import com.torrazo.sbtgui.project.builder.Nios2MakefileBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Nature of every project made by the Nios II importer. It puts the Nios II Makefile builder first
 * in the build spec, so a clean stops the project's launches before the Makefile is cleaned.
 */
public class SBTGUINature extends AbstractNature {

	public static final String ID = "com.torrazo.sbtgui.project.SBTGUINature";

	/**
	 * The full builder id, the plug-in id, a dot and the builder's own id, as stored in the build
	 * spec.
	 */
	static final String BUILDER_ID = Activator.PLUGIN_ID + "." + Nios2MakefileBuilder.ID;

	public static void addNature(IProject project) {
		setNature(project, ID, true);
	}

	@Override
	public void configure() throws CoreException {
		IProjectDescription description = getProject().getDescription();
		// Null means the builder is already there, so configure never adds it twice.
		List<ICommand> commands = getBuilders(description);
		if (commands == null)
			return;
		ICommand command = description.newCommand();
		command.setBuilderName(BUILDER_ID);
		// Index 0 puts it ahead of every other builder, so it runs first.
		commands.add(0, command);
		setBuilders(description, commands);
	}

	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription description = getProject().getDescription();
		// A non-null list means the builder is absent, so there is nothing to remove.
		if (getBuilders(description) != null)
			return;
		List<ICommand> commands = new ArrayList<ICommand>();
		// Drops every entry with the builder id and keeps the others in their order.
		for (ICommand command : description.getBuildSpec())
			if (!BUILDER_ID.equals(command.getBuilderName()))
				commands.add(command);
		setBuilders(description, commands);
	}

	/**
	 * The build spec as a list, or null when it already holds the Nios II builder.
	 */
	private List<ICommand> getBuilders(IProjectDescription description) {
		for (ICommand command : description.getBuildSpec())
			if (BUILDER_ID.equals(command.getBuilderName()))
				return null;
		// Copied into an ArrayList so configure can insert at index 0.
		return new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
	}

	private void setBuilders(IProjectDescription description, List<ICommand> commands) throws CoreException {
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		// The null monitor means no progress is reported.
		getProject().setDescription(description, null);
	}
}
