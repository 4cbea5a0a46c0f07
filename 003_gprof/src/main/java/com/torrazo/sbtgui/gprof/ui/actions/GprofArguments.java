/*
 * Lets the user edit the gprof argument string of the active raw-output editor through an input
 * dialog. setActiveEditor keeps the editor only when it is a RawOutput and clears the field
 * otherwise, so run does nothing unless such an editor is active. The dialog opens with the
 * editor's current arguments, and only OK writes the edited text back.
 */
package com.torrazo.sbtgui.gprof.ui.actions;

import com.torrazo.sbtgui.gprof.Activator;
import com.torrazo.sbtgui.gprof.ui.RawOutput;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Editor action letting the user edit the gprof arguments of the
 * active raw output editor.
 */
public class GprofArguments implements IEditorActionDelegate {

	/**
	 * Null whenever the active editor is not a RawOutput.
	 */
	private RawOutput gprofViewer;

	/**
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if(targetEditor instanceof RawOutput){
			gprofViewer = (RawOutput)targetEditor;
		} else {
			gprofViewer = null;
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		if(gprofViewer != null){
			InputDialog dialog = new InputDialog(Activator.getActiveWorkbenchShell(), 
					"Specify gprof arguments",
					"gprof arguments (--help for list):",
					gprofViewer.getArguments(),
					null);
			// With no validator, any text is accepted, including an empty string; Cancel leaves
			// the arguments untouched.
			int result = dialog.open();
			if(result == InputDialog.OK){
				String value = dialog.getValue();
				gprofViewer.setArguments(value);
			}
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
