/*
 * Binds SWT widgets and JFace viewers to observable model values, lists and sets. Every binding
 * goes into one static DataBindingContext shared by all callers. Each method picks a widget
 * property from the control's runtime type and hands both observables to that context, which keeps
 * them synchronized afterwards.
 */
package com.torrazo.sbtgui.core.helper;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateSetStrategy;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.IViewerObservableSet;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class BindingUtils {
	/**
	 * No method here disposes this context or removes the bindings added to it.
	 */
	static DataBindingContext bindingContext = new DataBindingContext();
	/**
	 * Set the enabled state of specified control to true (point the value to
	 * true), or false (point to false).
	 * 
	 * @param control
	 *            A control to be bound
	 * @param obs
	 *            A observable value
	 */
	public static void bindEnabled(Control control, IObservableValue obs){
		IObservableValue swtObsVal = WidgetProperties.enabled().observe(control);		
		// The widget observable is the target and obs the model; null strategies make the context
		// use its default updating in both directions.
		bindingContext.bindValue(swtObsVal, obs, null, null);
	}
	
	public static Binding bind(Control control, IObservableValue obs, UpdateValueStrategy update){
		IObservableValue swtObsVal;
		
		if (control instanceof Text){
			// Observing on SWT.Modify updates the model on every keystroke; the update strategy
			// governs only the widget-to-model direction.
			swtObsVal = WidgetProperties.text(SWT.Modify).observe(control);		
			return bindingContext.bindValue(swtObsVal, obs, update, null);
		}
		
		// An SWT Combo is a Composite subclass, so it lands here and binds its selected index
		// rather than its text.
		if (control instanceof Composite){			
			swtObsVal = WidgetProperties.singleSelectionIndex().observe(control);			
			return bindingContext.bindValue(swtObsVal, obs, update, null);			
		}
		if (control instanceof Button) {
			swtObsVal = WidgetProperties.buttonSelection().observe((Button) control);			
			return bindingContext.bindValue(swtObsVal, obs, update, null);
		}
		// A control that matches no branch gets no binding, and the caller receives null.
		return null;
	
	}

	public static Binding bind(Control control, IObservableList obs){
		IObservableList swtObsList;
		
		if (control instanceof List){			
			swtObsList = WidgetProperties.items().observe(control);			
			return bindingContext.bindList(swtObsList, obs, null, null);			
		}
		if (control instanceof Combo){
			swtObsList = WidgetProperties.items().observe(control);			
			return bindingContext.bindList(swtObsList, obs, null, null);
		}
		return null;
	
	}
	
	public static void bind ( CheckboxTreeViewer control, IObservableSet obs )
	{
		IViewerObservableSet observableSet = ViewerProperties.checkedElements(null).observe((Viewer) control);
		// POLICY_UPDATE in both directions carries checked-state changes from tree to set and from
		// set to tree.
		bindingContext.bindSet(observableSet, obs, new UpdateSetStrategy(UpdateSetStrategy.POLICY_UPDATE), new UpdateSetStrategy(UpdateSetStrategy.POLICY_UPDATE));

	}
}
