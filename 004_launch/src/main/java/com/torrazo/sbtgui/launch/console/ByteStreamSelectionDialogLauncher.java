/*
 * Shows a single-choice dialog of the connection model's byte-stream devices and returns the
 * chosen node or its IByteStreamService. getByteStreamService calls setupModel, which refreshes
 * the model's connections and then runs launchByteStreamSelectionDialog. That method builds a
 * fresh dialog through initDialog on each call and configures it before opening it. A cancelled
 * dialog or a choice that is not a node yields null up the whole chain.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IByteStreamService;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

public class ByteStreamSelectionDialogLauncher implements IByteStreamSelectionDialogLauncher{
	public enum Message{
		BYTESTREAM_SELECTION_TITLE
	}
	
	public static Messages m = new Messages(ByteStreamSelectionDialogLauncher.class);
	
	public class NoConnectionException extends Exception{

		
	}
	
	public ISystemNode setupModel(ISystemConsoleConnectionModel model) throws NoConnectionException{
		model.refreshConnections();
		ISystemNode bytestreamDevice = launchByteStreamSelectionDialog(model);
		return bytestreamDevice;
	}
	
	protected void initDialog(ISystemConsoleConnectionModel model){
		// The dialog is rebuilt on each launch, so its element list is the device list as it
		// stands right after the refresh in setupModel. It is parented to the workbench's active
		// shell.
		byteStreamDeviceSelectionDialog = new SystemConsoleSelectionDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), new ByteStreamConsoleLabelProvider(), model.getByteStreamDevices().toArray());
	}
	
	public ISystemNode launchByteStreamSelectionDialog(ISystemConsoleConnectionModel model){
		initDialog(model);
		byteStreamDeviceSelectionDialog.addFilter(new ConsoleFilter(IByteStreamService.class));
		// With the SystemConsoleSelectionDialog built by initDialog, this call, the filter call
		// and the multi-select call have no effect.
		byteStreamDeviceSelectionDialog.setInput("dummy");
		byteStreamDeviceSelectionDialog.setAllowMultiple(false);
		byteStreamDeviceSelectionDialog.setValidator(new ByteStreamSelectionValidator());
		byteStreamDeviceSelectionDialog.setTitle(m.getString(Message.BYTESTREAM_SELECTION_TITLE));
		int result = byteStreamDeviceSelectionDialog.open();
		if(result != Window.OK) return null;
		Object obj = byteStreamDeviceSelectionDialog.getFirstResult();
		if(obj instanceof ISystemNode) return (ISystemNode)(obj);
		else return null;
	}

	
	public IByteStreamService getByteStreamService(ISystemConsoleConnectionModel model) throws NoConnectionException{
		ISystemNode bss = setupModel(model);
		if(bss == null) return null;
		return (IByteStreamService) bss.getInterface(IByteStreamService.class);
	}

	ISystemConsoleSelectionDialog byteStreamDeviceSelectionDialog;
}
