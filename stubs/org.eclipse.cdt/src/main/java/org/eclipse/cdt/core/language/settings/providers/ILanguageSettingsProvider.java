/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.language.settings.providers;

import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.core.resources.IResource;

/**
 * Supplies include paths, include files and macros of a configuration.
 */
public interface ILanguageSettingsProvider {

	/**
	 * @return the provider's identifier
	 */
	String getId();

	/**
	 * @return the provider's name
	 */
	String getName();

	/**
	 * @return the entries for the resource and language, or null when the provider has none
	 */
	List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription, IResource rc,
			String languageId);
}
