/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * C debugger plug-in entry: the debuggers of the org.eclipse.cdt.debug.core.CDebugger extension
 * point (elements "debugger" with id, name, cpu and class).
 */
public class CDebugCorePlugin {

	/** The extension point debuggers are declared at. */
	public static final String DEBUGGER_EXTENSION_POINT_ID = "org.eclipse.cdt.debug.core.CDebugger"; //$NON-NLS-1$
	private static final CDebugCorePlugin INSTANCE = new CDebugCorePlugin();

	/**
	 * @return the shared instance
	 */
	public static CDebugCorePlugin getDefault() {
		return INSTANCE;
	}

	/**
	 * @return the declared debuggers
	 */
	public ICDebugConfiguration[] getDebugConfigurations() {
		List<ICDebugConfiguration> list = new ArrayList<ICDebugConfiguration>();
		for (final IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(DEBUGGER_EXTENSION_POINT_ID)) {
			list.add(new ICDebugConfiguration() {
				@Override
				public ICDIDebugger2 createDebugger() throws CoreException {
					return (ICDIDebugger2) e.createExecutableExtension("class"); //$NON-NLS-1$
				}

				@Override
				public String getID() {
					return e.getAttribute("id"); //$NON-NLS-1$
				}

				@Override
				public String getName() {
					return e.getAttribute("name"); //$NON-NLS-1$
				}

				@Override
				public String[] getCPUList() {
					String cpu = e.getAttribute("cpu"); //$NON-NLS-1$
					return cpu == null ? new String[0] : cpu.split("\\s*,\\s*"); //$NON-NLS-1$
				}

				@Override
				public boolean supportsCPU(String cpu) {
					for (String c : getCPUList()) {
						if (c.equals("*") || c.equals(cpu)) { //$NON-NLS-1$
							return true;
						}
					}
					return false;
				}
			});
		}
		return list.toArray(new ICDebugConfiguration[list.size()]);
	}

	/**
	 * @return the declared debugger with that id, or null
	 */
	public ICDebugConfiguration getDebugConfiguration(String id) {
		for (ICDebugConfiguration c : getDebugConfigurations()) {
			if (c.getID().equals(id)) {
				return c;
			}
		}
		return null;
	}
}
