/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.utils.debug;

/**
 * Where a variable lives.
 */
public final class DebugVariableKind {

	public static final DebugVariableKind UNKNOWN = new DebugVariableKind("Unknown"); //$NON-NLS-1$
	public static final DebugVariableKind GLOBAL = new DebugVariableKind("Global"); //$NON-NLS-1$
	public static final DebugVariableKind STATIC = new DebugVariableKind("Static"); //$NON-NLS-1$
	public static final DebugVariableKind LOCAL = new DebugVariableKind("Local"); //$NON-NLS-1$
	public static final DebugVariableKind REGISTER = new DebugVariableKind("Register"); //$NON-NLS-1$

	private final String name;

	private DebugVariableKind(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
