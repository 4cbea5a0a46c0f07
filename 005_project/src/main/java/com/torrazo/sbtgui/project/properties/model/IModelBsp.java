package com.torrazo.sbtgui.project.properties.model;

import com.torrazo.sbtgui.core.process.ICommandExecutor;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * An interface for BSP models.
 */
public interface IModelBsp extends INios2Observables, INios2Project { 

    /**
     * @return the BSP project directory
     */
    public String getProjectDirectory();
    
    /**
     * @param directory sets the BSP project directory
     */
    public void setProjectDirectory(String directory);

    /**
     * Gets the SOPC Information File (.sopcinfo).
     * @return the SOPC Information File
     */
    public IObservableValue getSopcInfo();

    /**
     * Returns the error messages for the regenerate form. 
     * @return the error messages.
     */
    public IObservableList getErrorMessages();
    
    /**
     * Gets the reducedDriver property.
     * @return the reducedDriver property.
     */
    public IObservableValue getReducedDriver();

    /**
     * Gets the altSimOptimized property.
     * @return the altSimOptimized property.
     */
    public IObservableValue getAltSimOptimized();
    
    /**
     * Gets the cppSupport property.
     * @return the cppSupport property.
     */
    public IObservableValue getCppSupport();

    /**
     * Gets the enableGProf property.
     * @return the enableGProf property.
     */
    public IObservableValue getEnableGProf();

    /**
     * Gets the smallCLib property.
     * @return the smallCLib property.
     */
    public IObservableValue getSmallCLib();
    
    /**
     * Sets the executor the BSP model uses to run its commands.
     */
    public void setCommandExecutor(ICommandExecutor commandExecutor);
    
}
