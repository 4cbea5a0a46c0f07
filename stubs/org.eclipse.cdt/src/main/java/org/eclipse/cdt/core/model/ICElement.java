/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/**
 * An element of the C model: a C project, a folder or a file of it.
 */
public interface ICElement extends IAdaptable {

	/**
	 * @return the name of the underlying resource
	 */
	String getElementName();

	/**
	 * @return the underlying resource
	 */
	IResource getResource();

	/**
	 * @return the full workspace path of the element
	 */
	IPath getPath();

	/**
	 * @return the C project that holds the element
	 */
	ICProject getCProject();

	/**
	 * @return the parent element, or null for a project
	 */
	ICElement getParent();
}
