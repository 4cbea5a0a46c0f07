/*
 * Builder whose build does nothing and whose clean terminates running launches that belong to the
 * project being cleaned. terminateLaunch walks every launch from the debug launch manager and
 * compares each launch configuration's CDT project-name attribute with this builder's project
 * name. Matching launches that can still be terminated are stopped. Failures are printed, and the
 * loop moves on to the next launch.
 */
package com.torrazo.sbtgui.project.builder;

import java.util.Map;

import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;

public class Nios2MakefileBuilder extends ACBuilder {

	public static final String ID = "makefileBuilder";

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.resources.IncrementalProjectBuilder#clean(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void clean(IProgressMonitor monitor) throws CoreException {
		terminateLaunch(getProject());
	}

	protected ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	protected void terminateLaunch(IProject project) {
		ILaunch[] launches = getLaunchManager().getLaunches();
		if (launches != null && launches.length > 0) {
			for (ILaunch launch : launches) {
				// Launches without a configuration have no project attribute to match, so they are
				// skipped.
				if (launch.getLaunchConfiguration() != null) {
					/*
					 * Make sure nios builder only terminate the current project launch
					 */
					try {
						String projectName = launch.getLaunchConfiguration().getAttribute(
								"org.eclipse.cdt.launch.PROJECT_ATTR", "");
						if (getProject().getName().equals(projectName)) {
							if (launch.canTerminate() && !launch.isTerminated()) {
								try {
									launch.terminate();
								} catch (DebugException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (CoreException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returning null requests no resource deltas for other projects on the next build.
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		// Nothing is built here.
		return null;
	}
}
