package com.torrazo.sbtgui.project.properties.model;

import com.torrazo.sbtgui.project.exception.SBTGUIException;

import java.util.List;

/**
 * A generic interface for Nios2Projects that have Makefiles which can have multiple build configurations.
 */
public interface INios2MakefileProject extends INios2Project { 
	
	/**
	 * Loads a specific build configuration
	 * @param buildConfigurationName name of the multi-build configuration
	 * @throws SBTGUIException if an error is thrown reading the makefile
	 */
	void load(String buildConfigurationName) throws SBTGUIException;

	/**
	 * Saves a specific build configuration
	 * @param buildConfigurationName name of the multi-build configuration
	 * @throws SBTGUIException if an error is thrown writing the makefile
	 */
	void save(String buildConfigurationName) throws SBTGUIException;
	
	/**
	 * Configurations as last read from the makefile.
	 */
	public List<BuildConfiguration> getBuildConfigurations();
	
	/**
	 * Copies the properties of copyBuildConfiguration into the new configuration.
	 */
	public void addBuildConfiguration(BuildConfiguration newBuildConfiguration, BuildConfiguration copyBuildConfiguration);
	
	public void removeBuildConfiguration(BuildConfiguration removedBuildConfiguration);
	
    /**
     * Makes the named configuration active in the makefile.
     */
    public void setActiveBuildConfiguration(BuildConfiguration activeBuildConfiguration);
	}
