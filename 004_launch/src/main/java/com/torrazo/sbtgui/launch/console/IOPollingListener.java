/*
 * Copies bytes both ways between a byte-stream service and a pair of console streams while the
 * service's channel is open. Opening the channel starts a timer that calls pollForIO right away
 * and then every 50 ms, and closing the channel cancels the timer. Each poll first moves what the
 * service has waiting to outStream, then moves what inStream has waiting to the service.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.systemconsole.core.services.IByteStreamService;
import com.torrazo.systemconsole.core.services.IChannelService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class IOPollingListener implements IChannelService.IChannelListener{

	protected IByteStreamService bs;
	private OutputStream outStream;
	private InputStream inStream;
	
	public IOPollingListener(IByteStreamService bs, OutputStream outStream,
			InputStream inStream) {
		this.bs = bs;
		this.outStream = outStream;
		this.inStream = inStream;
	}
	
	Timer outputPoll;
	
	
	public void channelOpened(IChannelService channel) {
		// The guard keeps repeated open events from starting more than one timer per listener.
		if(outputPoll == null){
			outputPoll = new Timer("bytestream console timer " + bs.getNode().getName());
			outputPoll.schedule(new TimerTask() {
				
				@Override
				public void run() {
					pollForIO();
				}
			}, 0, 50);
		}
	}

	
	public void channelClosed(IChannelService channel) {
		if (outputPoll != null)
			outputPoll.cancel();

	}
	
	/**
	 * One buffer serves both directions, and synchronized serialises pollForIO calls. Each pass
	 * moves at most 256 bytes per direction, so 1000 waiting bytes take four polls (256, 256, 256,
	 * 232), about 200 ms.
	 */
	byte[] buff = new byte[256];
	protected synchronized void pollForIO(){
		if(bs != null && bs.isOpen()){
			try {
				InputStream in = bs.getInput();
				int avail = in.available();
				if(avail > 0){
					int n  = in.read(buff);
					outStream.write(buff, 0, n);
					outStream.flush();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		InputStream in = inStream;
		try {
			int avail = in.available();
			if(avail>0){
				int n = in.read(buff);
				bs.getOutput().write(buff, 0, n);
				bs.getOutput().flush();
			}
		} catch(IOException e){
			// I/O errors on the console input are ignored
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
