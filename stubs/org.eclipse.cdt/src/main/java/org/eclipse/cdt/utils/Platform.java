/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.utils;

import org.osgi.framework.Bundle;

/**
 * Platform helpers.
 */
public class Platform {

	/**
	 * @return the bundle with the given symbolic name, or null
	 */
	public static Bundle getBundle(String symbolicName) {
		return org.eclipse.core.runtime.Platform.getBundle(symbolicName);
	}
}
