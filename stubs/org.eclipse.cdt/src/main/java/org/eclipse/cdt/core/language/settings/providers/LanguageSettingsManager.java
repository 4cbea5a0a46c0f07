/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.language.settings.providers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.managedbuilder.language.settings.providers.GCCBuiltinSpecsDetector;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/**
 * Creates language settings providers from the org.eclipse.cdt.core.LanguageSettingsProvider
 * extension point.
 */
public class LanguageSettingsManager {

	/** The extension point providers are declared at. */
	public static final String EXTENSION_POINT_ID = "org.eclipse.cdt.core.LanguageSettingsProvider"; //$NON-NLS-1$

	/**
	 * Creates one provider per id: an instance of the declared class (configured with the
	 * declared name and parameter when it is a specs detector), or, for an id declared without
	 * class or not declared at all, a provider of that id that gives no entries.
	 *
	 * @return the providers, in the order of the ids
	 */
	public static List<ILanguageSettingsProvider> createLanguageSettingsProviders(String[] ids) {
		List<ILanguageSettingsProvider> list = new ArrayList<ILanguageSettingsProvider>();
		for (String id : ids) {
			ILanguageSettingsProvider provider = null;
			String name = id;
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
				if (!id.equals(e.getAttribute("id"))) { //$NON-NLS-1$
					continue;
				}
				name = e.getAttribute("name") != null ? e.getAttribute("name") : id; //$NON-NLS-1$ //$NON-NLS-2$
				if (e.getAttribute("class") != null) { //$NON-NLS-1$
					try {
						provider = (ILanguageSettingsProvider) e.createExecutableExtension("class"); //$NON-NLS-1$
					} catch (CoreException ex) {
						Platform.getLog(FrameworkUtil.getBundle(LanguageSettingsManager.class)).log(ex.getStatus());
					}
					if (provider instanceof GCCBuiltinSpecsDetector) {
						((GCCBuiltinSpecsDetector) provider).configureProvider(id, name, e.getAttribute("parameter")); //$NON-NLS-1$
					}
				}
			}
			list.add(provider != null ? provider : new EmptyProvider(id, name));
		}
		return list;
	}

	/**
	 * A provider that gives no entries.
	 */
	private static class EmptyProvider implements ILanguageSettingsProvider {
		private final String id;
		private final String name;

		EmptyProvider(String id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription, IResource rc,
				String languageId) {
			return null;
		}
	}
}
