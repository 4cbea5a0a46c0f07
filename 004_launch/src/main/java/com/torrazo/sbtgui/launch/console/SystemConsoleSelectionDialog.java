/*
 * Flat-list form of the selection dialog. Its elements are fixed at construction, and the shared
 * setters for filter, input and multi-select do nothing. The validator, title, open and result
 * come from ElementListSelectionDialog.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.project.Messages;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class SystemConsoleSelectionDialog extends ElementListSelectionDialog implements ISystemConsoleSelectionDialog{
	
	
	private enum Message {
		SELECT_BYTESTREAM_TEXT,
		MESSAGE
	}
	
	public SystemConsoleSelectionDialog(Shell parent,
			 ILabelProvider renderer, Object[] objects) {
		super(parent, renderer);
		super.setElements(objects);
		super.setHelpAvailable(false);
		super.setMessage(m.getString(Message.MESSAGE));
		// This sets the element list's size in characters, about 80 wide and 20 lines tall.
		super.setSize(80,20);
	}

	private static Messages m = new Messages(SystemConsoleSelectionDialog.class);
	
	@Override
	protected void handleEmptyList() {
		super.handleEmptyList();
		updateStatus(new Status(Status.INFO,"pluginID",m.getString(Message.SELECT_BYTESTREAM_TEXT)));
	}

	//filters are ignored by this list dialog
	public void addFilter(ViewerFilter filter) {
		
	}

	//elements are given in the constructor, so the input is ignored
	public void setInput(Object object) {
		
	}

	//ignored by this list dialog
	public void setAllowMultiple(boolean multi) {
		
	}
}
