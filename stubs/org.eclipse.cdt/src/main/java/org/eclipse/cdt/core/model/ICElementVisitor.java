/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Visits the elements of a C container.
 */
public interface ICElementVisitor {

	/**
	 * @return true to visit the children of the element
	 */
	boolean visit(ICElement element) throws CoreException;
}
