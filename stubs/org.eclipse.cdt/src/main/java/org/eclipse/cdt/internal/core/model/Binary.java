/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.resources.IFile;

/**
 * An ELF file of a C project.
 */
public class Binary extends CElement implements IBinary {

	/**
	 * @param file the ELF file
	 */
	public Binary(IFile file) {
		super(file);
	}
}
