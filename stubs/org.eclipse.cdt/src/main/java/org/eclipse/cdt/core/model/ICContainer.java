/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * A C element holding others: a project or a folder.
 */
public interface ICContainer extends ICElement {

	/**
	 * Visits this element and, while the visitor returns true, its members depth-first.
	 */
	void accept(ICElementVisitor visitor) throws CoreException;

	/**
	 * @return the members of the container
	 */
	ICElement[] getChildren() throws CModelException;
}
