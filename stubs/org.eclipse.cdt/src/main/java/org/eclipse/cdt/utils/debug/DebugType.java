/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.utils.debug;

/**
 * The type of a debug entry (function return type, variable type).
 */
public abstract class DebugType {
}
