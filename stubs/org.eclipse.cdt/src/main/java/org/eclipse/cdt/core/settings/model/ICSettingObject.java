/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

/**
 * An object of a C project description.
 */
public interface ICSettingObject {

	/**
	 * @return the identifier of the object
	 */
	String getId();

	/**
	 * @return the name of the object
	 */
	String getName();

	/**
	 * @return the configuration the object belongs to (itself for a configuration)
	 */
	ICConfigurationDescription getConfiguration();
}
