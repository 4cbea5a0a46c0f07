/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.utils.debug;

/**
 * How a function parameter is passed.
 */
public final class DebugParameterKind {

	public static final DebugParameterKind UNKNOWN = new DebugParameterKind("Unknown"); //$NON-NLS-1$
	public static final DebugParameterKind STACK = new DebugParameterKind("Stack"); //$NON-NLS-1$
	public static final DebugParameterKind REGISTER = new DebugParameterKind("Register"); //$NON-NLS-1$

	private final String name;

	private DebugParameterKind(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
