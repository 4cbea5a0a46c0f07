/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.IPath;

/**
 * Reads binary files.
 */
public interface IBinaryParser {

	/**
	 * A parsed binary file.
	 */
	interface IBinaryObject {

		/**
		 * @return the file's location
		 */
		IPath getPath();

		/**
		 * @return the file's name
		 */
		String getName();
	}
}
