/* Stand-in for Eclipse CDT (see README): the debug UI's presentation of C debug targets, threads and frames. */
package org.eclipse.cdt.debug.internal.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Opens the source file of a frame (found by the launch's source locator) in the text editor. The
 * elements' labels are the debug UI's defaults, and so are their images, as none are given here.
 */
public class CDebugModelPresentation extends LabelProvider implements IDebugModelPresentation {

	/** The editor of C sources. */
	private static final String EDITOR_ID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$

	@Override
	public void setAttribute(String attribute, Object value) {
	}

	@Override
	public String getText(Object element) {
		return DebugUIPlugin.getDefaultLabelProvider().getText(element);
	}

	/**
	 * Not asked: the model has no variables, so no values.
	 */
	@Override
	public void computeDetail(IValue value, IValueDetailListener listener) {
	}

	@Override
	public IEditorInput getEditorInput(Object element) {
		return element instanceof IFile ? new FileEditorInput((IFile) element) : null;
	}

	/**
	 * This stub uses the plain text editor; CDT opens C sources in its C/C++ editor.
	 */
	@Override
	public String getEditorId(IEditorInput input, Object element) {
		return input == null ? null : EDITOR_ID;
	}
}
