/*
 * Base for the gprof views. createPartControl asks the subclass for a viewer inside a fill-layout
 * composite, sets the subclass's model as its input, then builds the context menu, so the viewer
 * exists before input or menu need it. Content providers register the shared listener on their
 * model, and any property change then refreshes this viewer.
 */
package com.torrazo.sbtgui.gprof.ui;

import com.torrazo.sbtgui.gprof.core.IGprofModel;
import com.torrazo.sbtgui.gprof.ui.actions.ShowSource;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.ViewPart;

public abstract class GprofView extends ViewPart {

	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		FillLayout layout = new FillLayout();
		composite.setLayout(layout);
		viewer = createViewer(composite);
		// setInput makes the content provider's inputChanged run, which is where providers attach
		// the listener to the model.
		viewer.setInput(getModel());
		composite.pack();
		
		createContextMenu(viewer);
	}
	
	protected MenuManager createContextMenu(Viewer v) {
		MenuManager mgr = new MenuManager();
		Menu menu = mgr.createContextMenu(v.getControl());
		v.getControl().setMenu(menu);
	
		mgr.add(new ShowSource(v));
		return mgr;
	}
	
	/**
	 * Final so that the same instance passed to addListener can later be passed to removeListener.
	 */
	protected final IPropertyChangeListener listener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			modelChanged();
		}
	};

	private Viewer viewer;
	
	protected abstract Viewer createViewer(Composite parent);
		
	protected abstract IGprofModel getModel();
	
	protected void modelChanged() {
		viewer.refresh();
	}
	
	protected final Viewer getViewer() {
		return viewer;
	}

	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Relies on createPartControl having run; before that the viewer is null.
		viewer.getControl().setFocus();
	}
}
