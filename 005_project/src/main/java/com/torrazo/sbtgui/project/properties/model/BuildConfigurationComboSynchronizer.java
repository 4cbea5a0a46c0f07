package com.torrazo.sbtgui.project.properties.model;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * A custom synchronizer between the list of BuildConfiguration items (IObservableList), 
 * an IObservableValue containing the BuildConfiguration, and an 
 * IObservableValue containing the an int representation of the selection.
 * 
 * When the selection is no longer in the list, it uses 'isActive' to pick
 * the new selection.
 *
 */
public class BuildConfigurationComboSynchronizer extends ComboObservableSynchronizer<BuildConfiguration> {

    /**
     * Binding for our list, which we want to update whenever the list changes
     */
    Binding listBinding;
    
    /**
     * Binding for our list index, which we want to update whenever the list changes.
     */
    Binding indexBinding;
    
    /**
     * Creates an instance of a BuildConfigurationComboSynchronizer.
     * @param list
     * @param index
     * @param selection
     */
    public BuildConfigurationComboSynchronizer(IObservableList list,IObservableValue index, IObservableValue selection) {
        // With null bindings, handleListChange only runs the base synchronization.
        this(list, index, selection, null, null);
    }
    
    /**
     * Creates an instance of a BuildConfigurationComboSynchronizer.
     * @param list
     * @param index
     * @param selection
     * @param listBinding binding for our list, which we will update the model
     * to the target whenever the list changes.
     * @param indexBinding binding for our index, which we will update the model
     * to the target whenever the list changes.
     */
    public BuildConfigurationComboSynchronizer(IObservableList list,IObservableValue index, IObservableValue selection, Binding listBinding, Binding indexBinding) {
        super(list, index, selection);
        this.listBinding = listBinding;
        this.indexBinding = indexBinding;
    }
    
    /**
     * Handles the list change event.
     */
    public void handleListChange(ListChangeEvent event) {
        // Fire the event
        super.handleListChange(event);
        // Update any registered bindings with the lists and index change
        if (listBinding != null && !listBinding.isDisposed()) {
            // Pushing model to target after the base update lets the combo items and index refresh
            // together with the corrected selection.
            listBinding.updateModelToTarget();
        }
        // The index binding is refreshed after the list binding, so the index is applied to the
        // new items.
        if (indexBinding != null && !indexBinding.isDisposed()) {
            indexBinding.updateModelToTarget();
        }
    }
    
    /*
     * Updates the selected to a value that is in the list.
     * (non-Javadoc)
     * @see com.torrazo.sbtgui.project.properties.model.ComboObservableSynchronizer#updateSelection()
     */
    protected void updateSelection() {
        // If the selection is still present it is kept; otherwise the first active configuration
        // replaces it.
        if (!list.contains(selection.getValue())) {
            BuildConfiguration activeBuildConfig = null;
            // Array snapshot, because setValue below may fire listeners that change the list.
            for (Object o : list.toArray()) {
                if (((BuildConfiguration)o).isActive() && activeBuildConfig == null) {
                    activeBuildConfig = (BuildConfiguration)o;
                }
            }
            // Null when no configuration is active, which leaves the combo without a selection.
            selection.setValue(activeBuildConfig);        
        }
    }
}
