/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.model;

/**
 * An executable or object file (ELF) of a C project.
 */
public interface IBinary extends ICElement {
}
