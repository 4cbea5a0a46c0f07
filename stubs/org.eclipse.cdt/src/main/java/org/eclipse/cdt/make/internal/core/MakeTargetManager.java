/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.make.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Keeps make targets in the project preferences (node org.eclipse.cdt.make.core/targets).
 */
public class MakeTargetManager implements IMakeTargetManager {

	/**
	 * This stub keeps targets in project preferences, whereas CDT stores them in the project's
	 * .cproject settings.
	 */
	private static Preferences targets(IProject project) {
		return new ProjectScope(project).getNode("org.eclipse.cdt.make.core").node("targets"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static CoreException failure(BackingStoreException e) {
		return new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.make.core", e.getMessage(), e)); //$NON-NLS-1$
	}

	@Override
	public IMakeTarget createTarget(IProject project, String name, String targetBuilderID) {
		return new MakeTarget(project, name, targetBuilderID);
	}

	@Override
	public void addTarget(IProject project, IMakeTarget target) throws CoreException {
		// A target whose name is already stored is overwritten here; CDT's addTarget instead
		// throws a CoreException when the name is taken.
		MakeTarget t = (MakeTarget) target;
		Preferences node = targets(project).node(t.getName());
		node.put("builderId", t.getTargetBuilderID()); //$NON-NLS-1$
		node.putBoolean("stopOnError", t.stopOnError); //$NON-NLS-1$
		node.putBoolean("runAllBuilders", t.runAllBuilders); //$NON-NLS-1$
		node.putBoolean("useDefaultBuildCmd", t.useDefaultBuildCmd); //$NON-NLS-1$
		for (String key : t.attributes.keySet()) {
			node.put(key, t.attributes.get(key));
		}
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw failure(e);
		}
	}

	@Override
	public void removeTarget(IMakeTarget target) throws CoreException {
		try {
			targets(target.getProject()).node(target.getName()).removeNode();
			targets(target.getProject()).flush();
		} catch (BackingStoreException e) {
			throw failure(e);
		}
	}

	@Override
	public IMakeTarget[] getTargets(IProject project) throws CoreException {
		List<IMakeTarget> list = new ArrayList<IMakeTarget>();
		try {
			Preferences all = targets(project);
			for (String name : all.childrenNames()) {
				Preferences node = all.node(name);
				MakeTarget t = new MakeTarget(project, name, node.get("builderId", null)); //$NON-NLS-1$
				t.stopOnError = node.getBoolean("stopOnError", true); //$NON-NLS-1$
				t.runAllBuilders = node.getBoolean("runAllBuilders", true); //$NON-NLS-1$
				t.useDefaultBuildCmd = node.getBoolean("useDefaultBuildCmd", true); //$NON-NLS-1$
				for (String key : node.keys()) {
					if (key.startsWith("org.eclipse.cdt.make.core.")) { //$NON-NLS-1$
						t.attributes.put(key, node.get(key, null));
					}
				}
				list.add(t);
			}
		} catch (BackingStoreException e) {
			throw failure(e);
		}
		return list.toArray(new IMakeTarget[list.size()]);
	}

	@Override
	public IMakeTarget findTarget(IProject project, String name) throws CoreException {
		for (IMakeTarget t : getTargets(project)) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return null;
	}
}
