package com.torrazo.sbtgui.project.nature;

import com.torrazo.sbtgui.project.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base of the Nios II project natures: keeps the project and adds, removes or tests a nature id in
 * a project's description. Failures are logged, since the callers expect no checked exception.
 */
abstract class AbstractNature implements IProjectNature {

	private IProject project;

	/**
	 * Empty here: only natures that edit the build spec override these.
	 */
	@Override
	public void configure() throws CoreException {
	}

	@Override
	public void deconfigure() throws CoreException {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * Adds (add true) or removes the nature id in the project's description; nothing is written
	 * when the project already is in that state.
	 */
	static void setNature(IProject project, String id, boolean add) {
		try {
			IProjectDescription description = project.getDescription();
			// Copied because Arrays.asList gives a fixed-size list that cannot add or remove.
			List<String> ids = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
			// Adding a present id or removing an absent one leaves the description unwritten.
			if (ids.contains(id) == add)
				return;
			if (add)
				ids.add(id);
			else
				ids.remove(id);
			description.setNatureIds(ids.toArray(new String[ids.size()]));
			// Writing the new nature ids makes Eclipse configure added natures and deconfigure
			// removed ones; a rejected set comes back as CoreException and is logged.
			project.setDescription(description, null);
		} catch (CoreException e) {
			log(e);
		}
	}

	/**
	 * True when the project is open and has the nature id.
	 */
	static boolean hasNature(IProject project, String id) {
		try {
			// IProject.hasNature throws on a closed project, so the open check comes first and a
			// closed project gives false.
			return project.isOpen() && project.hasNature(id);
		} catch (CoreException e) {
			log(e);
			return false;
		}
	}

	/**
	 * Logged as an error in the project plug-in's log, with the exception attached.
	 */
	static void log(CoreException e) {
		Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e));
	}
}
