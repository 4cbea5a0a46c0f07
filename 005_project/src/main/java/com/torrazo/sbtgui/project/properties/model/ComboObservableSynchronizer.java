package com.torrazo.sbtgui.project.properties.model;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;

/**
 * Handles the synchronization between 3 observables that interact with a combo, an
 * IObservableList of combo items, an IObservableValue of the combo selection, and an 
 * IObservableValue and int representation of the combo selection.
 *
 */
public class ComboObservableSynchronizer<T> implements IListChangeListener, 
                                                       IValueChangeListener {

    /**
     * List of items in the combo
     */
    IObservableList list;
    
    /**
     * int representation of the list selection
     */
    IObservableValue index;
    
    /**
     * Object representation of the list selection
     */
    IObservableValue selection;
    
    /**
     * 
     * @param list list of items in the combo, which will be the binding for
     *      the "Items" attribute of the combo
     * @param index int representation of the list selection
     * @param selection Object representation of the list selection
     */
    public ComboObservableSynchronizer(IObservableList list, IObservableValue index, IObservableValue selection) {
        this.list = list;
        this.index = index;
        this.selection = selection;
        
        // Register to listen to changes in the list, and to changes in the index and selection.
        this.list.addListChangeListener(this);
        // This object listens to both index and selection, so its own setValue calls re-enter
        // handleValueChange. The recursion stops because an unchanged value fires no event.
        this.index.addValueChangeListener(this);
        this.selection.addValueChangeListener(this);
    }

    /*
     * Handles a change to the list index and the selected list item.
     * (non-Javadoc)
     * @see org.eclipse.core.databinding.observable.value.IValueChangeListener#handleValueChange(org.eclipse.core.databinding.observable.value.ValueChangeEvent)
     */
    public void handleValueChange(ValueChangeEvent event) {
        // Any observable other than index is treated as the selection.
        if (event.getObservable().equals(index)) {
            handleIndexChange(event);
        }
        else {
            handleSelectionChange(event);
        }
    }

    /*
     * Handles a change to any list item (add, remove, content change)
     * (non-Javadoc)
     * @see org.eclipse.core.databinding.observable.list.IListChangeListener#handleListChange(org.eclipse.core.databinding.observable.list.ListChangeEvent)
     */
    public void handleListChange(ListChangeEvent event) {
        // Selection must be corrected first, because updateIndex reads it.
        updateSelection();
        updateIndex();
    }
    
    /**
     * Update the selected item when the list index or list 
     * item(s) change, to ensure the selected item is the list.
     */
    protected void updateSelection() {
        if (!list.contains(selection.getValue())) {
            selection.setValue(null);
        }
    }
    
    /**
     * Update the index when the list index or list 
     * item(s) change, to ensure the index represents
     * the item in the list.
     */
    protected void updateIndex() {
        // When the selection is absent the index is left unchanged, so it may be stale.
        if (list.contains(selection.getValue())) {
            index.setValue(list.indexOf(selection.getValue()));
        }
    }
    
    /**
     * Handles a change to the list index value by updating the corresponding 
     * selection, if appropriate.
     * @param event
     */
    protected void handleIndexChange(ValueChangeEvent event) {
        // Unboxing throws if the new index value is null.
        int newIndex = (Integer)event.diff.getNewValue();
        // Out-of-range values, such as -1 for no selection, clear the selection.
        if (newIndex >= 0 && newIndex < list.size()) {
            selection.setValue(list.get(newIndex));
        }
        else {
            selection.setValue(null);
        }
    }
    
    /**
     * Handles a change to the list selection by updating the corresponding list 
     * index value.
     * @param event
     */
    protected void handleSelectionChange(ValueChangeEvent event) {
        T newSelection = (T)event.diff.getNewValue();
        // indexOf gives -1 for null or for an item not in the list, and that -1 clears the
        // selection in turn.
        index.setValue(list.indexOf(newSelection));
    }
}
