/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.language.settings.providers;

import java.util.List;

/**
 * A configuration that keeps a list of language settings providers.
 */
public interface ILanguageSettingsProvidersKeeper {

	/**
	 * @return the providers of the configuration
	 */
	List<ILanguageSettingsProvider> getLanguageSettingProviders();

	/**
	 * Replaces the providers of the configuration.
	 */
	void setLanguageSettingProviders(List<? extends ILanguageSettingsProvider> providers);

	/**
	 * @return the provider ids a new configuration of this kind starts with
	 */
	String[] getDefaultLanguageSettingsProvidersIds();
}
