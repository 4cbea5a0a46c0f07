/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

/**
 * Settings of a folder in a configuration.
 */
public interface ICFolderDescription extends ICResourceDescription {

	/**
	 * @return the settings of each language
	 */
	ICLanguageSetting[] getLanguageSettings();

	/**
	 * @return the descriptions of resources below this folder that have their own settings
	 */
	ICResourceDescription[] getNestedResourceDescriptions();
}
