/*
 * Shows per-function gprof samples as a table: SampleView builds the table from the content class
 * and column list given here, this view adds context help to the control it gets back, and the
 * profile data's function-sample model becomes the table's input.
 */
package com.torrazo.sbtgui.gprof.ui;

import com.torrazo.sbtgui.gprof.Activator;
import com.torrazo.sbtgui.gprof.core.Histogram;
import com.torrazo.sbtgui.gprof.core.IGprofModel;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class FunctionSampleView extends SampleView {
	private static final String CONTEXT_HELP_ID = "com.torrazo.nj.doc.user.gprof_function_view";
	
	/*
	 * @see com.torrazo.sbtgui.gprof.ui.SampleView#createViewer(org.eclipse.swt.widgets.Composite)
	 */
	protected Viewer createViewer(Composite parent) {
		// The help ID can only be attached once the superclass has created the control.
		Viewer v = super.createViewer(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				v.getControl(), CONTEXT_HELP_ID);
		return v;
	}

	protected IGprofModel getModel() {
		return Activator.getDefault().getProfileData().getFunctionSamples();
	}

	protected String[] getColumnProperties() {
		return properties;
	}
	
	protected Class getContentClass() {
		return Histogram.Sample.class;
	}

	/**
	 * Passed with Histogram.Sample.class to the table viewer; the array order is the column order.
	 */
	private static final String[] properties = new String[] {
		"name",
		"percentTime",
		"cumulativeTime",
		"selfTime",
		"calls",
		"selfTimePerCall",
		"totalTimePerCall"
	};
}
