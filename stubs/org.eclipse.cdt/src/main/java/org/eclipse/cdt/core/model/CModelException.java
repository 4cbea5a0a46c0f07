/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * A failure of the C model.
 */
public class CModelException extends CoreException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param status the status describing the failure
	 */
	public CModelException(IStatus status) {
		super(status);
	}
}
