package com.torrazo.sbtgui.project.properties.model;

import com.torrazo.sbtgui.core.commandline.model.IBuildConfigurationMakefileCommandLine;
import com.torrazo.sbtgui.project.exception.SBTGUIException;

import java.util.ArrayList;
import java.util.List;

/**
 * Project (model) that can have multiple build configurations.
 * 
 *
 */
public abstract class AbstractNios2MakefileProject implements INios2MakefileProject {

	/**
	 * List of build configurations for the project.
	 */
	List<BuildConfiguration> buildConfigurations = new ArrayList<BuildConfiguration>();
	
	/**
	 * Gets the makefile to load/save
	 * @return the makefile to load/save
	 */
	protected abstract IBuildConfigurationMakefileCommandLine getMakefile();
	
	/**
	 * Sets the list of build configurations
	 * @param buildConfigs the list of build configurations
	 */
	protected abstract void setBuildConfigurations(List<BuildConfiguration> buildConfigs);
	
	/**
	 * Gets the active build configuration.
	 * @return the active build configuration
	 */
	protected abstract BuildConfiguration getBuildConfiguration();
	
	/**
	 * Loads the project properties.
	 * @throws SBTGUIException if an error occurs writing the makefile
	 */
	public void load() throws SBTGUIException {	
		// Passing null asks the subclass to load without naming a build configuration; what null
		// selects is up to the subclass.
		load(null);
	}
	
	/**
	 * Saves the project properties.
     * @return true if the objects were saved, false if save was interrupted
	 * @throws SBTGUIException if an error occurs writing the makefile
	 */
    public boolean save() throws SBTGUIException {
        // Save under the current build configuration's name, if there is one
        BuildConfiguration currentConfig = getBuildConfiguration();
        // With no active configuration, save(null) is called, so subclasses must accept a null
        // name.
        if (currentConfig != null) {
            save(currentConfig.getName());
        }
        else {
            save(null);
        }
        // Always true here, since this method never checks for interruption; failures surface only
        // as SBTGUIException.
        return true;
    }
	
	/**
	 * Loads a named project properties build configuration. This used in 
	 * cases when we want to load without our active build configuration.
	 * @param buildConfigurationName
	 * @throws SBTGUIException if an error occurs writing the makefile
	 */
	public abstract void load(String buildConfigurationName) throws SBTGUIException;
	
	/** 
	 * Saves a named project properties build configuration. This used in 
	 * cases when we want to save a project without it being our active
	 * build configuration.
	 * @param buildConfigurationName
	 * @throws SBTGUIException if an error occurs writing the makefile
	 */
	public abstract void save(String buildConfigurationName) throws SBTGUIException;
	
	/**
	 * Gets the list of build configurations.
	 * @return the list of build configurations
	 */
	public List<BuildConfiguration> getBuildConfigurations() {
		// Returns the live internal list, not a copy, and its contents are replaced on every
		// reload from the makefile.
		return buildConfigurations;
	}
	
	/**
	 * Adds a new build configuration to the project by copying the 
	 * properties of the specified existing build configuration.
	 * @param newBuildConfiguration new build configuration which will be added.
	 * @param copyBuildConfiguration existing build configuration whose properties
	 * will be copied to the new build configuration.
	 */
	public void addBuildConfiguration(BuildConfiguration newBuildConfiguration, BuildConfiguration copyBuildConfiguration) {
		// The makefile is changed first and the model list is then rebuilt from it, so the
		// makefile stays the single source of the configuration names.
		getMakefile().addBuildConfiguration(newBuildConfiguration.getName(), copyBuildConfiguration.getName());
		loadMakefileBuildConfiguration();
	}
	
	/**
	 * Removes a build configuration from the project.
	 * @param removedBuildConfiguration
	 */
	public void removeBuildConfiguration(BuildConfiguration removedBuildConfiguration) {
		// The name is all that reaches the makefile; the list is rebuilt afterwards, so a stale
		// removedBuildConfiguration object is dropped naturally.
		getMakefile().removeBuildConfiguration(removedBuildConfiguration.getName());
		loadMakefileBuildConfiguration();
	}
	
	/**
	 * Sets the active build configuration
	 * @param activeBuildConfiguration new active build configuration.
	 */
	public void setActiveBuildConfiguration(BuildConfiguration activeBuildConfiguration) {
		// The active flag of each BuildConfiguration is set only by the reload below, never on the
		// passed object itself.
		getMakefile().setActiveBuildConfiguration(activeBuildConfiguration.getName());
		loadMakefileBuildConfiguration();
	}
	
	/**
	 * Loads the information about the build configurations from the makefile.
	 */
	protected void loadMakefileBuildConfiguration() {
		// Clearing the existing list (rather than replacing it) keeps any reference from
		// getBuildConfigurations() valid, and it then shows the new contents.
		buildConfigurations.clear();
		String activeBuildConfigName = getMakefile().getActiveBuildConfiguration();
		List<String> buildConfigNames = getMakefile().getBuildConfigurations();
		BuildConfiguration activeBuildConfig = null;
		for (String buildConfigName: buildConfigNames) {
			// equals() is called on the listed name, so a null active name marks no entry active.
			// The same name listed twice makes both entries active, while activeBuildConfig keeps
			// only the first.
			boolean isActive = buildConfigName.equals(activeBuildConfigName);
			BuildConfiguration newConfig = new BuildConfiguration(buildConfigName, isActive);
			buildConfigurations.add(newConfig);
			if (isActive && activeBuildConfig == null) {
				activeBuildConfig = newConfig;
			}
		}
		

		// The subclass receives the same list instance that this class keeps.
		setBuildConfigurations(buildConfigurations);
	}
}
