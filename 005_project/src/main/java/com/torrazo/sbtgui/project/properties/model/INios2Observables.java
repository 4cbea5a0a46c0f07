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
public interface INios2Observables {
    
    /**
     * Gets the values of the defined symbol (i.e. -D<symbol>)
     * which should include all of the -D flags.
     * @return the defined symbols
     */
    public IObservableValue getDefinedSymbol();

    /**
     * Gets the values of the undefined symbol (i.e. -U<symbol>)
     * which should include all of the -U flags.
     * @return the undefined symbols
     */
    public IObservableValue getUndefinedSymbol();
    
    /**
     * Gets the optimization level property.
     * @return the optimization level property
     */
    public IObservableValue getOptimizationLevel();

    /**
     * Gets the debug level property.
     * @return the debug level property
     */
    public IObservableValue getDebugLevel();
    
    /**
     * Gets the warning property.
     * @return the warning property
     */
    public IObservableValue getWarning();
    
    /**
     * Gets the user compilation flags property.
     * @return the user compilation flags property
     */
    public IObservableValue getUser();
    
    
    /**
     * Gets the list of debug levels.
     * @return the list of debug levels
     */
    public IObservableList getDebugLevelList();
    
    /**
     * Gets the list of optimization levels.
     * @return the list of optimization levels
     */
    public IObservableList getOptimizationLevelList();
    
    /**
     * Gets the assembler flags property.
     * @return the assembler flags property.
     */
    public IObservableValue getASFlags();
    
 }
