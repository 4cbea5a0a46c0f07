package com.torrazo.sbtgui.project.properties.model;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * Application and user library data interface using "Observables" - 
 * reference containers.
 * 
 * Observables can be connected / tied to the model - for GUI 
 * (wrapping to widgets) or for sending to listeners.
 * 
 */
public interface INios2AppMakefileObservables extends INios2MakefileObservables {
	/**
	 * Gets the ELF name property.
	 * @return the ELF name property
	 */
	public IObservableValue getElfName();
	
	/**
	 * Gets the 'create dump' property.
	 * @return the 'create dump' property
	 */
	public IObservableValue getCreateDump();
	
	/**
	 * Gets the application include directory list.
	 * @return the application include directory list
	 */
	public IObservableList getAppIncDir();
	
	/**
	 * Gets the application library directory list.
	 * @return the application library directory list
	 */
	public IObservableList getAppLibDir();
	
	/**
	 * Gets the application library name list.
	 * @return the application library name list
	 */
	public IObservableList getAppLibName();
	
	/**
	 * Gets the user LDFlags.
	 * @return the user LDFlags
	 */
	public IObservableValue getLDFlags();
}
