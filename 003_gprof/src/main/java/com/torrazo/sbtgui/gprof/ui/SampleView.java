/*
 * Base for the table views of histogram samples. createViewer builds a BeanTableViewer from the
 * subclass's content class and column properties and installs DefaultContentProvider. The provider
 * expects an IHistogram as input and returns its samples, or its message alone when there are
 * none. It also registers the view's listener on each new input so changes to the model refresh
 * the table.
 */
package com.torrazo.sbtgui.gprof.ui;

import com.torrazo.sbtgui.gprof.core.IHistogram;
import com.torrazo.sbtgui.gprof.ui.bean.BeanTableViewer;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public abstract class SampleView extends GprofView {

	/*
	 * @see com.torrazo.sbtgui.gprof.ui.GprofView#createViewer(org.eclipse.swt.widgets.Composite)
	 */
	protected Viewer createViewer(Composite parent) {
		BeanTableViewer v = new BeanTableViewer(parent, getContentClass(), getColumnProperties());
		DefaultContentProvider provider = new DefaultContentProvider();
		v.setContentProvider(provider);
		return v;
	}

	protected abstract Class getContentClass();
	protected abstract String[] getColumnProperties();
		
	public class DefaultContentProvider extends LabelProvider implements
			IStructuredContentProvider {

		/**
		 * The input must be an IHistogram or the cast fails; when samples are null the table shows
		 * one row holding the message.
		 */
		public Object[] getElements(Object inputElement) {
			IHistogram model = (IHistogram) inputElement;
			Object[] elements = model.getSamples();
			if (elements == null) {
				String msg = model.getMessage();
				elements = new String[] { msg };
			}
			return elements;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Detaching from the old model first keeps a replaced model from refreshing this view.
			if (oldInput instanceof IHistogram)
				((IHistogram) oldInput).removeListener(listener);
			if (newInput instanceof IHistogram) 
				((IHistogram) newInput).addListener(listener);
		}
	}
}
