package com.torrazo.sbtgui.project.properties.model;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * Library data interface using "Observables" - 
 * reference containers.
 * 
 * Observables can be connected / tied to the model - for GUI 
 * (wrapping to widgets) or for sending to listeners.
 * 
 */
public interface INios2LibMakefileObservables extends INios2MakefileObservables {
    
    /**
     * Returns the error messages for the library properties form. 
     * @return the error messages.
     */
    public IObservableList getErrorMessages();
    
    /**
     * Gets the "LIB_NAME" property (makefile variable).
     * @return the LIB_NAME property 
     */
    public IObservableValue getLibName();

    /**
     * Gets the "LIB_PUBLIC_INC_DIR" property (makefile variable).
     * @return the "LIB_PUBLIC_INC_DIR" property 
     */
    public IObservableList getPublicIncludeDirs();
    
    /**
     * Gets the "LIB_LIBRARY_DIRS" property (makefile variable).
     * @return the "LIB_LIBRARY_DIRS" property 
     */
    public IObservableList getLibDirsList();
}
