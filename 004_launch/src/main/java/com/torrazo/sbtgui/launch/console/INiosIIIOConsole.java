/*
 * Contract for a console that streams a byte-stream service's data and can later close that
 * connection.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.systemconsole.core.services.IByteStreamService;

public interface INiosIIIOConsole {
	public void startStreaming(IByteStreamService bss) throws Exception;
	public void disconnect();
}
