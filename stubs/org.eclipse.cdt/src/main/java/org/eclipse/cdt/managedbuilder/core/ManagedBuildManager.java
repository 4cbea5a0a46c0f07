/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.internal.envvar.BuildEnvVar;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Managed build: the tool-chains of the buildDefinitions extension point, the managed-build view
 * of project configurations and their build environment.
 */
public class ManagedBuildManager {

	/** The extension point tool-chains are declared at. */
	public static final String EXTENSION_POINT_ID = "org.eclipse.cdt.managedbuilder.core.buildDefinitions"; //$NON-NLS-1$
	private static final Random RANDOM = new Random();
	private static Map<String, ToolChain> extensionToolChains;

	private static synchronized Map<String, ToolChain> toolChains() {
		if (extensionToolChains == null) {
			extensionToolChains = new LinkedHashMap<String, ToolChain>();
			for (IConfigurationElement e : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
				if ("toolChain".equals(e.getName()) && e.getAttribute("id") != null) { //$NON-NLS-1$ //$NON-NLS-2$
					extensionToolChains.put(e.getAttribute("id"), new ToolChain(e)); //$NON-NLS-1$
				}
			}
		}
		return extensionToolChains;
	}

	/**
	 * @return the declared tool-chain with that id, or null
	 */
	public static IToolChain getExtensionToolChain(String id) {
		return toolChains().get(id);
	}

	/**
	 * @return the declared tool-chains that their isToolChainSupported class accepts
	 */
	public static IToolChain[] getRealToolChains() {
		List<IToolChain> list = new ArrayList<IToolChain>();
		for (ToolChain tc : toolChains().values()) {
			if (tc.isSupported()) {
				list.add(tc);
			}
		}
		return list.toArray(new IToolChain[list.size()]);
	}

	/**
	 * @return a new id for an object derived from superId
	 */
	public static String calculateChildId(String superId, String suffix) {
		return superId + "." + (suffix != null ? suffix : Integer.toString(Math.abs(RANDOM.nextInt()))); //$NON-NLS-1$
	}

	/**
	 * @return the managed-build view of the configuration description, or null
	 */
	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgDes) {
		return cfgDes instanceof CConfigurationDescription ? new Configuration((CConfigurationDescription) cfgDes)
				: null;
	}

	/**
	 * @return the managed-build data of a C project, or null when it has no description
	 */
	public static IManagedBuildInfo getBuildInfo(final IProject project) {
		if (CoreModel.getDefault().getProjectDescription(project) == null) {
			return null;
		}
		return new IManagedBuildInfo() {
			@Override
			public IConfiguration getDefaultConfiguration() {
				ICProjectDescription d = CoreModel.getDefault().getProjectDescription(project);
				return d == null ? null : getConfigurationForDescription(d.getActiveConfiguration());
			}
		};
	}

	/**
	 * @return the provider of build environments
	 */
	public static IEnvironmentVariableProvider getEnvironmentVariableProvider() {
		return PROVIDER;
	}

	/**
	 * Computes the build environment: the process environment with the variables of the
	 * configuration tool-chain's environment supplier applied.
	 *
	 * @return the variables by name
	 */
	public static Map<String, String> getBuildEnvironment(IConfiguration cfg) {
		// Only the tool-chain's supplier is applied here; CDT also applies user-set variables from
		// the project and workspace environment settings.
		Map<String, String> env = new LinkedHashMap<String, String>(System.getenv());
		IToolChain tc = cfg == null ? null : cfg.getToolChain();
		IConfigurationEnvironmentVariableSupplier supplier = tc == null ? null : tc.getEnvironmentVariableSupplier();
		IBuildEnvironmentVariable[] vars = supplier == null ? null : supplier.getVariables(cfg, PROVIDER);
		if (vars != null) {
			for (IBuildEnvironmentVariable v : vars) {
				if (v != null) {
					apply(env, v);
				}
			}
		}
		return env;
	}

	private static void apply(Map<String, String> env, IBuildEnvironmentVariable v) {
		// Names are matched case-sensitively even on Windows, where CDT's environment ignores
		// case.
		String old = env.get(v.getName());
		String value = v.getValue() == null ? "" : v.getValue(); //$NON-NLS-1$
		String delim = v.getDelimiter() == null ? "" : v.getDelimiter(); //$NON-NLS-1$
		switch (v.getOperation()) {
			case IBuildEnvironmentVariable.ENVVAR_REMOVE:
				env.remove(v.getName());
				break;
			case IBuildEnvironmentVariable.ENVVAR_PREPEND:
				env.put(v.getName(), old == null || old.isEmpty() ? value
						: value + (value.endsWith(delim) ? "" : delim) + old); //$NON-NLS-1$
				break;
			case IBuildEnvironmentVariable.ENVVAR_APPEND:
				env.put(v.getName(), old == null || old.isEmpty() ? value
						: old + (old.endsWith(delim) ? "" : delim) + value); //$NON-NLS-1$
				break;
			default:
				env.put(v.getName(), value);
		}
	}

	private static final IEnvironmentVariableProvider PROVIDER = new IEnvironmentVariableProvider() {
		@Override
		public IBuildEnvironmentVariable getVariable(String name, IConfiguration configuration) {
			String v = getBuildEnvironment(configuration).get(name);
			return v == null ? null : new BuildEnvVar(name, v);
		}

		@Override
		public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration) {
			List<IBuildEnvironmentVariable> list = new ArrayList<IBuildEnvironmentVariable>();
			for (Map.Entry<String, String> e : getBuildEnvironment(configuration).entrySet()) {
				list.add(new BuildEnvVar(e.getKey(), e.getValue()));
			}
			return list.toArray(new IBuildEnvironmentVariable[list.size()]);
		}
	};
}
