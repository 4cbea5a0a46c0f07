/*
 * Lets callers get a byte-stream service through a user-facing chooser without depending on the
 * dialog class. In ByteStreamSelectionDialogLauncher a null return means nothing usable was
 * chosen.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.systemconsole.core.services.IByteStreamService;

public interface IByteStreamSelectionDialogLauncher {

	public IByteStreamService getByteStreamService(ISystemConsoleConnectionModel model) throws ByteStreamSelectionDialogLauncher.NoConnectionException;
	
}
