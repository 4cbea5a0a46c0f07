/*
 * Decides whether the dialog's current selection may be confirmed; only a first selected node that
 * exposes IByteStreamService gets an OK status.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.project.Messages;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IByteStreamService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class ByteStreamSelectionValidator implements ISelectionStatusValidator{
	public enum Message{
		SELECT_BYTESTREAM_TEXT
	}
	

	public static Messages m = new Messages(SystemConsoleSelectionDialog.class);
	
	public IStatus validate(Object[] selection) {
		// An empty selection is an ERROR with an empty message. Only the first element is checked,
		// and a non-node or a node without the service gets INFO with the prompt text, which
		// SystemConsoleSelectionDialogTree matches by text.
		if(selection.length < 1) return new Status(IStatus.ERROR,"com.torrazo.sbtgui.launch",""); 
		Object first = selection[0];
		if(first instanceof ISystemNode){
			ISystemNode n = (ISystemNode)first;
			if(n.getInterface(IByteStreamService.class)!= null)
			return new Status(IStatus.OK, "com.torrazo.sbtgui.launch", "");
		}
		return new Status(IStatus.INFO,"com.torrazo.sbtgui.launch", ByteStreamSelectionValidator.m.getString(Message.SELECT_BYTESTREAM_TEXT));
	}

}
