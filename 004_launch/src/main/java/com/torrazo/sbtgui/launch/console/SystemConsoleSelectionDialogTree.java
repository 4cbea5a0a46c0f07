/*
 * Tree form of the selection dialog. It expands every node when its viewer is created and drives
 * the OK button from the stored validator. It keeps its own reference to the validator because
 * updateOKStatus calls it directly, so setValidator must be called before the first status update.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.project.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class SystemConsoleSelectionDialogTree extends ElementTreeSelectionDialog implements ISystemConsoleSelectionDialog{

	private enum Message {
		SELECT_BYTESTREAM_TEXT
	}

	private static Messages m = new Messages(SystemConsoleSelectionDialogTree.class);

	ITreeContentProvider content;


	ISelectionStatusValidator validator;

	public SystemConsoleSelectionDialogTree(Shell parent,
			ILabelProvider labelProvider, ITreeContentProvider contentProvider) {
		super(parent, labelProvider, contentProvider);
	}
	

	protected TreeViewer createTreeViewer(Composite parent) {
		TreeViewer t= super.createTreeViewer(parent);
		t.expandAll();
		return t;
	}
	
	protected void updateOKStatus() {
		IStatus status = validator.validate(getResult());
		// Severity 1 is IStatus.INFO. Only an INFO status whose text equals this class's prompt is
		// shown and disables OK; any other status enables OK here.
		if(status.getSeverity() == 1 && status.getMessage().equals(m.getString(Message.SELECT_BYTESTREAM_TEXT))){
			updateStatus(status);
			getOkButton().setEnabled(false);
		}
		else {
			getOkButton().setEnabled(true);
		}
		// When the viewer reports no selection object, this disables OK again and shows the
		// prompt, overriding the result above.
		if(this.getTreeViewer().getSelection() == null){
			getOkButton().setEnabled(false);
			updateStatus(new Status(Status.INFO,"pluginID",m.getString(Message.SELECT_BYTESTREAM_TEXT)));
		}
	}

	public void setValidator(ISelectionStatusValidator validator) {
		super.setValidator(validator);
		this.validator = validator;
	}
}
