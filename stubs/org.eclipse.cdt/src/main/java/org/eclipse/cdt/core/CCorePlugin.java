/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Entry to the C project model.
 */
public class CCorePlugin {

	/** Plug-in identifier. */
	public static final String PLUGIN_ID = "org.eclipse.cdt.core"; //$NON-NLS-1$
	/** The C nature. */
	public static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature"; //$NON-NLS-1$
	/** The C++ nature. */
	public static final String CC_NATURE_ID = "org.eclipse.cdt.core.ccnature"; //$NON-NLS-1$
	/** Name of the configuration a converted project starts with. */
	public static final String DEFAULT_CONFIGURATION_NAME = "Preference Configuration"; //$NON-NLS-1$

	private static final CCorePlugin INSTANCE = new CCorePlugin();

	/**
	 * @return the shared instance
	 */
	public static CCorePlugin getDefault() {
		return INSTANCE;
	}

	/**
	 * @return the project's description, or null when it has none
	 */
	public ICProjectDescription getProjectDescription(IProject project) {
		return CoreModel.getDefault().getProjectDescription(project);
	}

	/**
	 * Saves the project's description.
	 */
	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		CoreModel.getDefault().setProjectDescription(project, description);
	}

	/**
	 * Gives the project the C and C++ natures (and, for the managed build system, the managed
	 * build nature with its builder) and, when it has none, a description with one configuration
	 * named "Preference Configuration".
	 */
	public void convertProjectToNewCC(IProject project, String buildSystemId, IProgressMonitor monitor)
			throws CoreException {
		addNatures(project, C_NATURE_ID, CC_NATURE_ID);
		if ("org.eclipse.cdt.managedbuilder.core.configurationDataProvider".equals(buildSystemId)) { //$NON-NLS-1$
			addNatures(project, "org.eclipse.cdt.managedbuilder.core.managedBuildNature"); //$NON-NLS-1$
		}
		if (getProjectDescription(project) == null) {
			CProjectDescription d = new CProjectDescription(project, buildSystemId);
			d.createConfiguration(DEFAULT_CONFIGURATION_NAME);
			setProjectDescription(project, d);
		}
	}

	/**
	 * Adds the natures the project lacks.
	 */
	public static void addNatures(IProject project, String... natures) throws CoreException {
		IProjectDescription d = project.getDescription();
		List<String> ids = new ArrayList<String>(Arrays.asList(d.getNatureIds()));
		boolean changed = false;
		for (String n : natures) {
			if (!ids.contains(n)) {
				ids.add(n);
				changed = true;
			}
		}
		if (changed) {
			d.setNatureIds(ids.toArray(new String[ids.size()]));
			project.setDescription(d, null);
		}
	}

	/**
	 * @return the descriptor of a C project
	 * @throws CoreException when the project is not an open C project
	 */
	public ICDescriptor getCProjectDescription(final IProject project, boolean create) throws CoreException {
		if (!CoreModel.hasCNature(project)) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Not a C project: " + project.getName())); //$NON-NLS-1$
		}
		return new ICDescriptor() {
			@Override
			public IProject getProject() {
				return project;
			}
		};
	}
}
