/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Map;

import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The builder of managed C projects: "make all" on a build, "make clean" on a clean, in the
 * build directory of the active configuration (the project's own Makefile is used; no makefiles
 * are generated).
 */
public class CommonBuilder extends ACBuilder {

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		// Ignores kind and args; CDT follows the configured builder settings.
		make(getProject(), DEFAULT_MAKE, "all", true, monitor); //$NON-NLS-1$
		return null;
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		make(getProject(), DEFAULT_MAKE, "clean", true, monitor); //$NON-NLS-1$
	}
}
