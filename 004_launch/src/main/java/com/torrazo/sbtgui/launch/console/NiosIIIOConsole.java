/*
 * An Eclipse I/O console bound to one byte-stream service. startStreaming wires an
 * IOPollingListener between the service and the console's streams and then opens the service.
 * Disposing the console closes the service.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.project.Messages;
import com.torrazo.systemconsole.core.services.IByteStreamService;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;

public class NiosIIIOConsole extends IOConsole implements INiosIIIOConsole {

	public static enum Message {
		BYTESTREAM_ISOPEN
	}
	
	public static Messages m = new Messages(NiosIIIOConsole.class);

	IOPollingListener listener;
	IByteStreamService bs;
	IOConsoleOutputStream outstream;

	public NiosIIIOConsole(String name, ImageDescriptor imageDescriptor) {
		super(name, imageDescriptor);
	}


	public void startStreaming(IByteStreamService bss) throws Exception{
		this.outstream = this.newOutputStream();
		this.bs = bss;
		this.listener = new IOPollingListener(bs, outstream, this.getInputStream());
		// A service that is already open is refused before any listener is registered. The
		// listener is added before open so that its channelOpened can start the poll timer.
		if(bs.isOpen()){
			throw new Exception(m.getString(Message.BYTESTREAM_ISOPEN));
		}
		bs.addChannelListener(listener);
		try {
			bs.open();
		} catch(Exception e){
			this.bs.close();
			throw e;
		}
	}

	protected void dispose(){
		super.dispose();
		this.disconnect();
	}

	@Override
	public void disconnect() {
		this.bs.close();
	}
	
	
}
