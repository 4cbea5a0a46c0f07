/*
 * Opens a new I/O console attached to a byte-stream service the user picks. openConsole asks the
 * launcher for a service from the shared connection model, creates a console titled with the
 * node's path and starts streaming. It registers the console with the console manager only when
 * streaming starts. Each failure ends in an information dialog and no console is added, and
 * because openMessageDialog and addConsole are protected, subclasses can replace these side
 * effects.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.systemconsole.core.services.IByteStreamService;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleFactory;

public class NiosIIConsoleFactory implements IConsoleFactory {

	public static enum ConsoleMessage {
		CONSOLE_TITLE, FAIL_OPEN_STREAM_TITLE, FAIL_OPEN_STREAM_MESSAGE
	}

	public static enum Message {
		NOCONNECTION_TITLE, NOCONNECTION_MESSAGE
	}
	
	protected void openMessageDialog(int type, String title, String message){
		MessageDialog.open(type, null, title, message, SWT.NONE);
	}
	
	protected void addConsole(NiosIIIOConsole[] consoles){
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(consoles);
	}
	
	/**
	 * Holds the console created most recently; each openConsole call replaces it.
	 */
	NiosIIIOConsole myConsole;
		

	IByteStreamSelectionDialogLauncher launcher = new ByteStreamSelectionDialogLauncher();
	ISystemConsoleConnectionModel model = SystemConsoleConnectionModel
			.getInstance();

	/**
	 * Messages come from two classes: the no-connection texts are read through m, and the console
	 * title and stream-failure texts through consolem.
	 */
	public static Messages m = new Messages(SystemConsoleSelectionDialog.class);
	public static Messages consolem = new Messages(NiosIIConsoleFactory.class);

	public void openConsole() {
		IByteStreamService bss;
		try {
			bss = launcher.getByteStreamService(model);
		} catch (ByteStreamSelectionDialogLauncher.NoConnectionException e1) {
			openMessageDialog(MessageDialog.INFORMATION, m.getString(Message.NOCONNECTION_TITLE),
					m.getString(Message.NOCONNECTION_MESSAGE));
			return;
		}
		// A cancelled dialog or a choice that is not a stream returns null, and openConsole ends
		// quietly without showing a dialog.
		if (bss == null)
			return;
		myConsole = newConsole(bss.getNode().getPath());
		try {
			myConsole.startStreaming(bss);
		} catch (Exception e) {
			// The exception text is appended to the prompt when it is present, for example the
			// BYTESTREAM_ISOPEN message thrown by startStreaming.
			if(e.getMessage() != null)
				openMessageDialog(MessageDialog.INFORMATION, consolem.getString(ConsoleMessage.FAIL_OPEN_STREAM_TITLE), consolem.getString(ConsoleMessage.FAIL_OPEN_STREAM_MESSAGE) + e.getMessage());
			else
				openMessageDialog(MessageDialog.INFORMATION, consolem.getString(ConsoleMessage.FAIL_OPEN_STREAM_TITLE), consolem.getString(ConsoleMessage.FAIL_OPEN_STREAM_MESSAGE));
			return;
		}
		addConsole(new NiosIIIOConsole[] { myConsole });
	}

	
	NiosIIIOConsole newConsole(String title) {
		return new NiosIIIOConsole(consolem.getString(ConsoleMessage.CONSOLE_TITLE) + " " + title, null);
	}
}
