/*
 * Keeps the list of build configurations and the active one for a makefile directory, and caches
 * one ICommandLine per configuration name. Adding, removing and activating a configuration each
 * run one command that makes the change and then asks for the active name and the named list.
 * reloadBuildConfiguration parses that output and drops cached entries for configurations that are
 * gone. load(String) selects the working configuration and loads it on first use, and the value
 * accessors and isDirty read that working configuration, so load must run before them. save writes
 * every cached configuration.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractBuildConfigurationCommandLine implements IBuildConfigurationMakefileCommandLine {
	protected File makefileDir;
	protected boolean consoleLog;

	/**
	 * The currently loaded build configuration. The value accessors and the
	 * dirty flag of this object delegate to it.
	 */
	private ICommandLine workingBuildConfig;

	/**
	 * Set by load(null) or by a successful reload, and null before either has run.
	 */
	private List<String> buildConfigs;

	private String activeBuildConfig;

	/**
	 * A map of {@link String} names and {@link ICommandLine} build
	 * configurations that have been loaded so far.
	 */
	private Map<String, ICommandLine> cachedConfigs = new HashMap<String, ICommandLine>();

	private IExecutor executor = new Executor();

	/**
	 * Subclasses return a fresh builder for each command, already aimed at their tool.
	 */
	protected abstract ICommandBuilder getCommandBuilder();

	/**
	 * Creates the command line for one configuration, where a null name means no specific
	 * configuration.
	 */
	protected abstract ICommandLine getMakefile(String name);

	public AbstractBuildConfigurationCommandLine(File appDir) {
		this(appDir, true);
	}

	public AbstractBuildConfigurationCommandLine(File appDir, boolean consoleLog) {
		makefileDir = appDir;
		this.consoleLog = consoleLog;
	}

	@Override
	public List<String> getBuildConfigurations() {
		return buildConfigs;
	}

	@Override
	public String getActiveBuildConfiguration() {
		return activeBuildConfig;
	}

	@Override
	public void setActiveBuildConfiguration(String name) {
		ICommandBuilder command = getCommandBuilder();
		// The change option comes first and the query options follow in the same command, so the
		// reload reads the state after the change.
		command.addOption("--set-active-build-config",name);
		/* get the build configs */
		command.addOption("--get-active-build-config");
		command.addOption("--list-build-config");
		command.addOption("--show-names");
		reloadBuildConfiguration(command);
	}

	@Override
	public void addBuildConfiguration(String newName, String oldName) {
		ICommandBuilder command = getCommandBuilder();
		command.addOption("--add-build-config");
		command.addOption(newName);
		command.addOption(oldName);
		/* get the build configs */
		command.addOption("--get-active-build-config");
		command.addOption("--list-build-config");
		command.addOption("--show-names");
		reloadBuildConfiguration(command);
	}

	@Override
	public void removeBuildConfiguration(String name) {
		ICommandBuilder command = getCommandBuilder();
		command.addOption("--remove-build-config",name);
		/* get the build configs */
		command.addOption("--get-active-build-config");
		command.addOption("--list-build-config");
		command.addOption("--show-names");
		reloadBuildConfiguration(command);
	}

	protected void reloadBuildConfiguration(ICommandBuilder command) {
		IExecutable cmd = command.toExecutable(makefileDir);
		IResult result = getExecutor().exec(cmd,consoleLog);
		// On a nonzero return code the configuration list, the active name and the cache all keep
		// their old values, and the caller is not told.
		if (result.getReturnCode() == 0) {
			Map<String,List<String>> kvp = parseKvp(result.getStdout());
			buildConfigs = kvp.get(BUILD_CONFIGS);
			activeBuildConfig = kvp.get(ACTIVE_BUILD_CONFIG).get(0);
			/* remove any stale cached build configs */
			List<String> staleConfigs = new ArrayList<String>(cachedConfigs.keySet());
			// Any cached name that is not in the new list is stale. For example, with debug and
			// release cached and only debug listed, release is removed from the cache.
			staleConfigs.removeAll(buildConfigs);
			for (String key : staleConfigs) cachedConfigs.remove(key);
		}
	}

	protected IExecutor getExecutor() {
		return executor;
	}

	@Override
	public boolean load() {
		return load(null);
	}

	@Override
	public boolean save() {
		/* save all the cached configs now */
		boolean saved = true;
		for (String name : cachedConfigs.keySet()) {
			// The compound &= lets every cached configuration be saved even after one fails, and
			// the result is true only if all of them saved.
			saved &= cachedConfigs.get(name).save();
		}
		return saved;
	}

	@Override
	public String getValue(String name) {
		return workingBuildConfig.getValue(name);
	}

	@Override
	public List<String> getValues(String name) {
		return workingBuildConfig.getValues(name);
	}

	@Override
	public void setValues(String name, List<String> values) {
		workingBuildConfig.setValues(name,values);
	}

	@Override
	public void setValue(String name, String value) {
		workingBuildConfig.setValue(name,value);
	}

	@Override
	public boolean isDirty() {
		return workingBuildConfig.isDirty();
	}

	@Override
	public boolean load(String name) {
		if (name == null) {
			// With no name, a makefile opened with a null name is loaded first, and its
			// ACTIVE_BUILD_CONFIG value becomes the name loaded below.
			ICommandLine makefile = getMakefile(null);
			makefile.load();
			name = makefile.getValue(ACTIVE_BUILD_CONFIG);
			buildConfigs = makefile.getValues(BUILD_CONFIGS);
			activeBuildConfig = makefile.getValue(ACTIVE_BUILD_CONFIG);
		}
		// A cached configuration is reused without being reloaded, so unsaved edits survive
		// switching between configurations.
		if (cachedConfigs.containsKey(name)) workingBuildConfig = cachedConfigs.get(name);
		else {
			workingBuildConfig = getMakefile(name);
			workingBuildConfig.load();
			cachedConfigs.put(name,workingBuildConfig);
		}
		// Returns true whatever the load call returned.
		return true;
	}

	@Override
	public boolean save(String name) {
		// Only configurations loaded earlier are known here, and for any other name the method
		// returns false without running anything.
		if (cachedConfigs.containsKey(name)) {
			cachedConfigs.get(name).save();
			return true;
		}
		return false;
	}

	/**
	 * Splits each line at its first space into a key and the rest. Repeated keys collect their
	 * values in order, so the lines "BUILD_CONFIGS debug" and "BUILD_CONFIGS release" give [debug,
	 * release]. Lines with no space, or with a space at the start, are skipped.
	 */
	private Map<String,List<String>> parseKvp(String stdout) {
		Map<String,List<String>> kvp = new HashMap<String,List<String>>();
		String NL = System.getProperty("line.separator");
		for (String s : stdout.split(NL)) {
			int spaceIndex = s.indexOf(" ");
			if (spaceIndex > 0) {
				String key = s.substring(0,spaceIndex);
				String values = s.substring(spaceIndex+1);
				List<String> list = kvp.get(key);
				if (list != null) {
					list.add(values);
				} else {
					list = new ArrayList<String>();
					list.add(values);
					kvp.put(key,list);
				}
			}
		}
		return kvp;
	}
}
