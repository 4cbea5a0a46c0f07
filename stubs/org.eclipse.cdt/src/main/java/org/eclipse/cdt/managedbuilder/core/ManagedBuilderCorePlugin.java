/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Managed build plug-in entry.
 */
public class ManagedBuilderCorePlugin {

	/** The managed build nature. */
	public static final String MANAGED_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature"; //$NON-NLS-1$
	/** The builder that runs make for managed projects. */
	public static final String BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.genmakebuilder"; //$NON-NLS-1$
	/** The nature of old standard make projects. */
	public static final String MAKE_NATURE_ID = "org.eclipse.cdt.make.core.makeNature"; //$NON-NLS-1$

	private static final ManagedBuilderCorePlugin INSTANCE = new ManagedBuilderCorePlugin();

	/**
	 * @return the shared instance
	 */
	public static ManagedBuilderCorePlugin getDefault() {
		return INSTANCE;
	}

	/**
	 * @return whether the project still has the old standard make nature
	 */
	public boolean isOldStyleMakeProject(IProject project) {
		try {
			return project.isOpen() && project.hasNature(MAKE_NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * Replaces the old standard make nature by the managed build nature.
	 */
	public void convertOldStdMakeToNewStyle(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription d = project.getDescription();
		List<String> ids = new ArrayList<String>(Arrays.asList(d.getNatureIds()));
		ids.remove(MAKE_NATURE_ID);
		d.setNatureIds(ids.toArray(new String[ids.size()]));
		project.setDescription(d, monitor);
		CCorePlugin.addNatures(project, MANAGED_NATURE_ID);
	}
}
