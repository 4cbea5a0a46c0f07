package com.torrazo.sbtgui.project.properties.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.ListDiff;
import org.eclipse.core.databinding.observable.list.WritableList;

/**
 * AtomicWritableList is a WritableList that can add a list of values atomically 
 * to make only a single change notification. This normally be done by clearing
 * the list and adding the items back one by one, which causes multiple changes
 * to be made. This can impact changes in which we want to hold off adding new items
 * until we are reset, such as in the items in a combo's list.
 *
 */
public class AtomicWritableList extends WritableList {

    /**
     * Creates a writable list, as the base class does.
     * @param realm
     * @param wrappedList
     * @param elementType
     */
    public AtomicWritableList(Realm realm, ArrayList<?> wrappedList, Class<?> elementType) {
        // The wrapped ArrayList is the backing store; the set methods below mutate it directly.
        super(realm, wrappedList, elementType);
    }
    
    /**
     * Set the elements of this list to be the given values without reordering existing elements
     * Changes the index of elements only when necessary.
     * Has minimal impacts on databindings.
     *
     * @param values a collection of values
     */
    public void set(Collection values) {
      set(new ArrayList(values));
    }

    /**
     * Set the elements of this list to be the given values without reordering existing elements
     * Changes the index of elements only when necessary.
     * Has minimal impacts on databindings.
     *
     * @param values a list of values
     */
    public void set(List<?> values) {
        // Throws if called outside this list's realm, before any change is made.
        checkRealm();
        // The diff is computed before the backing list changes, so it describes the old contents
        // turning into the new ones.
        ListDiff diff = Diffs.computeListDiff(wrappedList, values);
        // An identical list fires no event, so listeners such as a combo are not reset needlessly.
        if(diff.getDifferences().length > 0) {  
            wrappedList.clear();
            wrappedList.addAll(values);
            // One event carries every change, so listeners never see a partly refilled list.
            fireListChange(diff);
        }
    }


}
