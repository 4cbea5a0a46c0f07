/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.language.settings.providers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.internal.core.settings.model.CSettingEntry;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IResource;

/**
 * Finds the built-in include directories and macros of a GCC compiler by running its command
 * (by default "${COMMAND} ${FLAGS} -E -P -v -dD ${INPUTS}", or the provider's parameter) on an
 * empty source file, in the build environment of the configuration.
 */
public class GCCBuiltinSpecsDetector implements ILanguageSettingsProvider {

	/** The command run when the provider has no parameter. */
	public static final String DEFAULT_COMMAND = "${COMMAND} ${FLAGS} -E -P -v -dD ${INPUTS}"; //$NON-NLS-1$

	private String id = "org.eclipse.cdt.managedbuilder.core.GCCBuiltinSpecsDetector"; //$NON-NLS-1$
	private String name = "CDT GCC Built-in Compiler Settings"; //$NON-NLS-1$
	private String command = DEFAULT_COMMAND;
	private final Map<String, List<ICLanguageSettingEntry>> detected = new HashMap<String, List<ICLanguageSettingEntry>>();

	/**
	 * Sets what the extension declares: id, name and the command (null keeps the default).
	 */
	public void configureProvider(String id, String name, String parameter) {
		this.id = id;
		this.name = name;
		if (parameter != null && parameter.length() > 0) {
			command = parameter;
		}
	}

	/**
	 * @return the tool-chain whose compiler is run
	 */
	public String getToolchainId() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return the command with its variables
	 */
	public String getCommand() {
		return command;
	}

	@Override
	public synchronized List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription,
			IResource rc, String languageId) {
		boolean cpp = languageId != null && languageId.endsWith("g++"); //$NON-NLS-1$
		String key = (cfgDescription == null ? "" : cfgDescription.getId()) + cpp; //$NON-NLS-1$
		// Each configuration and language pair runs the compiler once, on the first call, and
		// keeps the result. CDT's detector runs detection in a background job, so its
		// getSettingEntries only returns stored entries.
		if (!detected.containsKey(key)) {
			Map<String, String> env = ManagedBuildManager
					.getBuildEnvironment(ManagedBuildManager.getConfigurationForDescription(cfgDescription));
			// ${COMMAND} is always gcc or g++, chosen by the language id, and ${FLAGS} is dropped.
			// CDT takes both from the tool-chain's compiler tool.
			String cmd = command.replace("${COMMAND}", cpp ? "g++" : "gcc").replace("${FLAGS}", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			detected.put(key, runSpecs(cmd, cpp ? ".cpp" : ".c", env)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return detected.get(key);
	}

	/**
	 * Runs a compiler command on an empty source file and reads the include directories it
	 * searches and the macros it defines. ${INPUTS} in the command stands for the file; without
	 * it the file is added at the end.
	 *
	 * @return the INCLUDE_PATH and MACRO entries found (empty when the command fails)
	 */
	public static List<ICLanguageSettingEntry> runSpecs(String command, String suffix, Map<String, String> env) {
		List<ICLanguageSettingEntry> entries = new ArrayList<ICLanguageSettingEntry>();
		File spec = null;
		try {
			spec = File.createTempFile("spec", suffix); //$NON-NLS-1$
			String cmd = command.contains("${INPUTS}") ? command.replace("${INPUTS}", spec.getPath()) //$NON-NLS-1$ //$NON-NLS-2$
					: command + " " + spec.getPath(); //$NON-NLS-1$
			List<String> args = new ArrayList<String>();
			for (String a : cmd.trim().split("\\s+")) { //$NON-NLS-1$
				args.add(a.replace("\"", "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// the program is looked up on the PATH of the build environment, as a build looks up its tools
			for (String dir : env == null || env.get("PATH") == null ? new String[0] : env.get("PATH").split(File.pathSeparator)) { //$NON-NLS-1$
				if (!args.get(0).contains(File.separator) && new File(dir, args.get(0)).canExecute()) {
					args.set(0, new File(dir, args.get(0)).getPath());
					break;
				}
			}
			ProcessBuilder pb = new ProcessBuilder(args).redirectErrorStream(true);
			if (env != null) {
				pb.environment().clear();
				pb.environment().putAll(env);
			}
			Process p = pb.start();
			boolean inIncludes = false;
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line = r.readLine(); line != null; line = r.readLine()) {
					if (line.startsWith("#include ") && line.endsWith("search starts here:")) { //$NON-NLS-1$ //$NON-NLS-2$
						inIncludes = true;
					} else if (line.startsWith("End of search list.")) { //$NON-NLS-1$
						inIncludes = false;
					} else if (inIncludes && line.startsWith(" ")) { //$NON-NLS-1$
						String dir = line.trim().replace(" (framework directory)", ""); //$NON-NLS-1$ //$NON-NLS-2$
						entries.add(new CSettingEntry(ICSettingEntry.INCLUDE_PATH,
								new File(dir).getCanonicalPath(), null));
					} else if (line.startsWith("#define ")) { //$NON-NLS-1$
						String[] f = line.substring(8).split(" ", 2); //$NON-NLS-1$
						entries.add(new CSettingEntry(ICSettingEntry.MACRO, f[0], f.length > 1 ? f[1] : "")); //$NON-NLS-1$
					}
				}
			}
			p.waitFor();
		} catch (IOException e) {
			// a compiler that cannot be run gives no entries
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			if (spec != null) {
				try {
					Files.deleteIfExists(spec.toPath());
				} catch (IOException e) {
					spec.deleteOnExit();
				}
			}
		}
		return entries;
	}
}
