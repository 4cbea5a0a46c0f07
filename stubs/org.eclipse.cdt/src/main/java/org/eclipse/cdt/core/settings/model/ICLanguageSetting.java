/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

/**
 * The settings of one language (C or C++) of a folder.
 */
public interface ICLanguageSetting extends ICSettingObject {

	/**
	 * @return the language identifier
	 */
	String getLanguageId();

	/**
	 * @return the entries of that kind
	 */
	ICLanguageSettingEntry[] getSettingEntries(int kind);

	/**
	 * Replaces the entries of that kind.
	 */
	void setSettingEntries(int kind, ICLanguageSettingEntry[] entries);
}
