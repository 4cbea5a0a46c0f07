package com.torrazo.sbtgui.core.commandline.model;

import java.util.List;

/* 
	BUILD_CONFIGS build1
	ACTIVE_BUILD_CONFIG build1
 */
public interface IBuildConfigurationMakefileCommandLine extends ICommandLine {
	/**
	 * A character string identifier for the active build configuration, e.g.
	 * debug configuration.
	 */
	public static final String ACTIVE_BUILD_CONFIG = "ACTIVE_BUILD_CONFIG";

	/**
	 * A character string identifier for the list of build configurations.
	 */
	public static final String BUILD_CONFIGS = "BUILD_CONFIGS";

	/**
	 * Names as last reported by the tool; null before the first load.
	 */
	public List<String> getBuildConfigurations();
	public String getActiveBuildConfiguration();

	/**
	 * Changes the active configuration and refreshes the list and active name.
	 */
	public void setActiveBuildConfiguration(String name);

	public void addBuildConfiguration(String newName, String oldName);
	/**
	 * Removes the configuration and drops it from any cache.
	 */
	public void removeBuildConfiguration(String name);

	/**
	 * Load a specific build configuration.
	 * 
	 * @param name
	 *            the name of the configuration, or {@code null} for the
	 *            active one
	 * @return {@code true} if the load operation succeeded, {@code false} if
	 *         the load operation failed
	 */
	public boolean load(String name);

	/**
	 * Save a build configuration.
	 * 
	 * @param name
	 *            the name of the configuration
	 * @return {@code true} if the save operation succeeded, {@code false} if
	 *         the save operation failed
	 */
	public boolean save(String name);
}
