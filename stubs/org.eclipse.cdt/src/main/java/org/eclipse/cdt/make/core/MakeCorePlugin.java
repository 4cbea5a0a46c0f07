/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.make.core;

import org.eclipse.cdt.make.internal.core.MakeTargetManager;

/**
 * Make plug-in entry.
 */
public class MakeCorePlugin {

	private static final MakeCorePlugin INSTANCE = new MakeCorePlugin();
	private final IMakeTargetManager targetManager = new MakeTargetManager();

	/**
	 * @return the shared instance
	 */
	public static MakeCorePlugin getDefault() {
		return INSTANCE;
	}

	/**
	 * @return the make target manager
	 */
	public IMakeTargetManager getTargetManager() {
		return targetManager;
	}
}
