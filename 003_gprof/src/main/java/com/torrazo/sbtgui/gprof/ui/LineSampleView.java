/*
 * Shows per-line gprof samples as a table: SampleView builds it from LineHistogram.LineSample and
 * the nine columns here, which add file name and line number to the function columns, and the
 * profile data's line-sample model becomes the table's input.
 */
package com.torrazo.sbtgui.gprof.ui;

import com.torrazo.sbtgui.gprof.Activator;
import com.torrazo.sbtgui.gprof.core.IGprofModel;
import com.torrazo.sbtgui.gprof.core.LineHistogram;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class LineSampleView extends SampleView {
	private static final String CONTEXT_HELP_ID = "com.torrazo.nj.doc.user.gprof_line_view";

	/*
	 * @see com.torrazo.sbtgui.gprof.ui.SampleView#createViewer(org.eclipse.swt.widgets.Composite)
	 */
	protected Viewer createViewer(Composite parent) {
		// The help ID is attached after the superclass creates the control.
		Viewer v = super.createViewer(parent);
		Activator.getDefault().getWorkbench().getHelpSystem().setHelp(
				v.getControl(), CONTEXT_HELP_ID);
		return v;
	}

	protected IGprofModel getModel() {
		return Activator.getDefault().getProfileData().getLineSamples();
	}

	protected String[] getColumnProperties() {
		return properties;
	}

	protected Class getContentClass() {
		return LineHistogram.LineSample.class;
	}

	private static final String[] properties = new String[] {	
		"name",
		"filename",
		"lineNumber",
		"percentTime", 
		"cumulativeTime",
		"selfTime",
		"calls",
		"selfTimePerCall",
		"totalTimePerCall"
	};
}
