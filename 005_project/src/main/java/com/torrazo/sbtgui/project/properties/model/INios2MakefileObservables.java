package com.torrazo.sbtgui.project.properties.model;

import java.util.ArrayList;

import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * Data interface using "Observables" - reference containers.
 * 
 * Observables can be connected / tied to the model - for GUI 
 * (wrapping to widgets) or for sending to listeners.
 * 
 */
public interface INios2MakefileObservables extends INios2Observables {	
	
	/**
	 * The realm that the observables of this model belong to.
	 */
	public Realm getRealm();
	
	/**
	 * All observables of the model, exposed as one collection.
	 */
	public ArrayList<IObservable> getObservables();
	
	/**
	 * Gets the current build configuration.
	 * @return the current build configuration
	 */
	public IObservableValue getBuildConfig();
	
    /**
     * Gets the current build configuration index.
     * @return the current build configuration index
     */
    public IObservableValue getBuildConfigIndex();
    
    /**
     * Gets the list of build configuration.
     * @return the list of build configuration
     */
    public IObservableList getBuildConfigs();
	
	/**
	 * Gets the library path list.
	 * @return the library path list
	 */
	public IObservableList getLibraryPaths();
	
	/**
	 * Gets the BSP path property.
	 * @return the BSP path property
	 */
	public IObservableValue getBspPath();
	
	/**
	 * Gets the 'managed' property
     * @return the 'managed' property
     */
	public IObservableValue getManaged();

}
