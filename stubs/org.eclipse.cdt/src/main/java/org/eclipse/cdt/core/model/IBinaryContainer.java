/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.model;

/**
 * The binaries of a C project.
 */
public interface IBinaryContainer {

	/**
	 * @return the ELF files found in the project
	 */
	IBinary[] getBinaries() throws CModelException;
}
