/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A build configuration: its name, source folders, language settings, language settings
 * providers and the managed-build data (tool-chain, builder, discovery commands).
 */
public class CConfigurationDescription implements ICConfigurationDescription, ILanguageSettingsProvidersKeeper {

	/** The C and C++ language ids. */
	public static final String[] LANGUAGES = { "org.eclipse.cdt.core.gcc", "org.eclipse.cdt.core.g++" }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Only include paths, include files and macros are written and read back; entries of CDT's
	 * other kinds, such as library paths, library files and macro files, are kept in memory but
	 * lost once the description is stored and loaded again.
	 */
	private static final int[] KINDS = { ICSettingEntry.INCLUDE_PATH, ICSettingEntry.INCLUDE_FILE, ICSettingEntry.MACRO };
	private static final Random RANDOM = new Random();

	private final CProjectDescription owner;
	private final String id;
	private String name;
	private final List<ICSourceEntry> sourceEntries = new ArrayList<ICSourceEntry>();
	private final Map<String, List<ICLanguageSettingEntry>> languageEntries = new LinkedHashMap<String, List<ICLanguageSettingEntry>>();
	private final List<String> nestedPaths = new ArrayList<String>();
	private final List<String> providerIds = new ArrayList<String>();
	private List<ILanguageSettingsProvider> providers;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * A new configuration with the project root as its only source folder.
	 */
	CConfigurationDescription(CProjectDescription owner, String name) {
		this.owner = owner;
		this.id = "org.eclipse.cdt.configuration." + Math.abs(RANDOM.nextInt()); //$NON-NLS-1$
		this.name = name;
		sourceEntries.add(new CSettingEntry(owner.getProject().getFullPath().toString(), new IPath[0]));
	}

	/**
	 * A configuration read from the settings file.
	 */
	CConfigurationDescription(CProjectDescription owner, String id, Properties p) {
		this.owner = owner;
		this.id = id;
		String k = "cfg." + id + "."; //$NON-NLS-1$ //$NON-NLS-2$
		this.name = p.getProperty(k + "name", id); //$NON-NLS-1$
		for (int i = 0; p.getProperty(k + "src." + i) != null; i++) { //$NON-NLS-1$
			sourceEntries.add(CSettingEntry.decode(ICSettingEntry.SOURCE_PATH, p.getProperty(k + "src." + i))); //$NON-NLS-1$
		}
		for (String lang : LANGUAGES) {
			for (int kind : KINDS) {
				String v = p.getProperty(k + "lang." + lang + "." + kind); //$NON-NLS-1$ //$NON-NLS-2$
				if (v != null) {
					for (String line : v.split("\n")) { //$NON-NLS-1$
						if (line.length() > 0) {
							entries(lang).add(CSettingEntry.decode(kind, line));
						}
					}
				}
			}
		}
		split(p.getProperty(k + "nested"), nestedPaths); //$NON-NLS-1$
		split(p.getProperty(k + "providers"), providerIds); //$NON-NLS-1$
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith(k + "value.")) { //$NON-NLS-1$
				values.put(key.substring(k.length() + 6), p.getProperty(key));
			}
		}
	}

	private static void split(String s, List<String> into) {
		if (s != null) {
			for (String e : s.split("\n")) { //$NON-NLS-1$
				if (e.length() > 0) {
					into.add(e);
				}
			}
		}
	}

	private static String join(List<?> list) {
		StringBuilder b = new StringBuilder();
		for (Object o : list) {
			b.append(b.length() > 0 ? "\n" : "").append(o); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return b.toString();
	}

	/**
	 * Writes the configuration into the properties of the settings file.
	 */
	void store(Properties p) {
		// Writes flat keys under cfg.<id>. (name, src.N, lang.<language>.<kind>, nested,
		// providers, value.<key>), not the storage-module XML that CDT itself keeps in .cproject.
		String k = "cfg." + id + "."; //$NON-NLS-1$ //$NON-NLS-2$
		p.setProperty(k + "name", name); //$NON-NLS-1$
		for (int i = 0; i < sourceEntries.size(); i++) {
			p.setProperty(k + "src." + i, encode(sourceEntries.get(i))); //$NON-NLS-1$
		}
		for (Map.Entry<String, List<ICLanguageSettingEntry>> e : languageEntries.entrySet()) {
			for (int kind : KINDS) {
				List<String> lines = new ArrayList<String>();
				for (ICLanguageSettingEntry s : e.getValue()) {
					if (s.getKind() == kind) {
						lines.add(encode(s));
					}
				}
				p.setProperty(k + "lang." + e.getKey() + "." + kind, join(lines)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		p.setProperty(k + "nested", join(nestedPaths)); //$NON-NLS-1$
		if (providers != null) {
			providerIds.clear();
			for (ILanguageSettingsProvider lsp : providers) {
				providerIds.add(lsp.getId());
			}
		}
		p.setProperty(k + "providers", join(providerIds)); //$NON-NLS-1$
		for (Map.Entry<String, String> e : values.entrySet()) {
			p.setProperty(k + "value." + e.getKey(), e.getValue()); //$NON-NLS-1$
		}
	}

	private static String encode(ICSettingEntry e) {
		if (e instanceof CSettingEntry) {
			return ((CSettingEntry) e).encode();
		}
		IPath[] excl = e instanceof ICSourceEntry ? ((ICSourceEntry) e).getExclusionPatterns() : null;
		return e.getKind() == ICSettingEntry.SOURCE_PATH ? new CSettingEntry(e.getName(), excl).encode()
				: new CSettingEntry(e.getKind(), e.getName(), e.getValue()).encode();
	}

	private List<ICLanguageSettingEntry> entries(String lang) {
		List<ICLanguageSettingEntry> l = languageEntries.get(lang);
		if (l == null) {
			l = new ArrayList<ICLanguageSettingEntry>();
			languageEntries.put(lang, l);
		}
		return l;
	}

	/**
	 * @return a stored value of the managed-build data, or def when unset
	 */
	public String getValue(String key, String def) {
		String v = values.get(key);
		return v == null ? def : v;
	}

	/**
	 * Sets (or with null removes) a value of the managed-build data.
	 */
	public void setValue(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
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
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public ICConfigurationDescription getConfiguration() {
		return this;
	}

	@Override
	public ICProjectDescription getProjectDescription() {
		return owner;
	}

	@Override
	public boolean isActive() {
		return owner.getActiveConfiguration() == this;
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		return sourceEntries.toArray(new ICSourceEntry[sourceEntries.size()]);
	}

	@Override
	public void setSourceEntries(ICSourceEntry[] entries) {
		sourceEntries.clear();
		sourceEntries.addAll(Arrays.asList(entries));
	}

	@Override
	public ICFolderDescription getRootFolderDescription() {
		return new FolderDescription();
	}

	@Override
	public void removeResourceDescription(ICResourceDescription description) {
		nestedPaths.remove(description.getPath().toString());
	}

	@Override
	public List<ILanguageSettingsProvider> getLanguageSettingProviders() {
		if (providers == null) {
			providers = LanguageSettingsManager.createLanguageSettingsProviders(
					providerIds.toArray(new String[providerIds.size()]));
		}
		return new ArrayList<ILanguageSettingsProvider>(providers);
	}

	@Override
	public void setLanguageSettingProviders(List<? extends ILanguageSettingsProvider> list) {
		providers = new ArrayList<ILanguageSettingsProvider>(list);
	}

	@Override
	public String[] getDefaultLanguageSettingsProvidersIds() {
		String ids = getValue("defaultProviders", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return ids.length() == 0 ? new String[0] : ids.split(";"); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The settings of the project root folder.
	 */
	private class FolderDescription implements ICFolderDescription {

		@Override
		public String getId() {
			return id + ".root"; //$NON-NLS-1$
		}

		@Override
		public String getName() {
			return "/"; //$NON-NLS-1$
		}

		@Override
		public ICConfigurationDescription getConfiguration() {
			return CConfigurationDescription.this;
		}

		@Override
		public IPath getPath() {
			return Path.ROOT;
		}

		@Override
		public ICLanguageSetting[] getLanguageSettings() {
			// Always the C and C++ gcc languages, whatever the project's tools; in CDT a folder's
			// language settings follow the tool-chain of the configuration.
			ICLanguageSetting[] s = new ICLanguageSetting[LANGUAGES.length];
			for (int i = 0; i < s.length; i++) {
				s[i] = new LanguageSetting(LANGUAGES[i]);
			}
			return s;
		}

		@Override
		public ICResourceDescription[] getNestedResourceDescriptions() {
			List<ICResourceDescription> l = new ArrayList<ICResourceDescription>();
			for (final String path : nestedPaths) {
				l.add(new ICResourceDescription() {
					@Override
					public String getId() {
						return id + path;
					}

					@Override
					public String getName() {
						return new Path(path).lastSegment();
					}

					@Override
					public ICConfigurationDescription getConfiguration() {
						return CConfigurationDescription.this;
					}

					@Override
					public IPath getPath() {
						return new Path(path);
					}
				});
			}
			return l.toArray(new ICResourceDescription[l.size()]);
		}
	}

	/**
	 * The entries of one language of the root folder.
	 */
	private class LanguageSetting implements ICLanguageSetting {

		private final String language;

		LanguageSetting(String language) {
			this.language = language;
		}

		@Override
		public String getId() {
			return id + "." + language; //$NON-NLS-1$
		}

		@Override
		public String getName() {
			return language;
		}

		@Override
		public ICConfigurationDescription getConfiguration() {
			return CConfigurationDescription.this;
		}

		@Override
		public String getLanguageId() {
			return language;
		}

		@Override
		public ICLanguageSettingEntry[] getSettingEntries(int kind) {
			List<ICLanguageSettingEntry> l = new ArrayList<ICLanguageSettingEntry>();
			for (ICLanguageSettingEntry e : entries(language)) {
				if ((e.getKind() & kind) != 0) {
					l.add(e);
				}
			}
			return l.toArray(new ICLanguageSettingEntry[l.size()]);
		}

		@Override
		public void setSettingEntries(int kind, ICLanguageSettingEntry[] newEntries) {
			List<ICLanguageSettingEntry> l = entries(language);
			for (int i = l.size() - 1; i >= 0; i--) {
				if (l.get(i).getKind() == kind) {
					l.remove(i);
				}
			}
			l.addAll(Arrays.asList(newEntries));
		}
	}
}
