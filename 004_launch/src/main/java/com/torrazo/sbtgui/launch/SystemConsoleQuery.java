/*
 * Runs system-console queries through one Tcl interpreter that lives on its own thread.
 * getServicePaths sends the query over a SystemConsoleClient and wraps the pending reply in a
 * GetServicePathsHandler. It then queues a ResponseEvent on the interpreter's notifier and blocks
 * until that event is processed. The interpreter thread evaluates the reply and fills the
 * handler's list, so every Tcl evaluation happens on that thread.
 */
package com.torrazo.sbtgui.launch;

import com.torrazo.sbtgui.launch.console.SystemConsoleClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import tcl.lang.Interp;
import tcl.lang.Notifier;
import tcl.lang.TCL;
import tcl.lang.TclEvent;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;

public class SystemConsoleQuery {

	public enum Service {
		BYTESTREAM("bytestream"), PROCESSOR("processor");

		private final String text;

		private Service(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	static SystemConsoleQuery instance = null;
	static final int timeout = 60;

	private Interp interp;
	private final boolean debug = false;

	/**
	 * The first call creates the instance, and with it the interpreter thread; later calls return
	 * the same object.
	 */
	public static SystemConsoleQuery getInstance() {
		if (instance == null) 
			instance = new SystemConsoleQuery();
		return instance;
	}

	/**
	 * The interpreter is built in the thread's constructor, so interp can take queued events
	 * before the thread starts pumping them.
	 */
	private SystemConsoleQuery() {
		InterpThread interpThread = new InterpThread();
		interp = interpThread.getInterp();
		interpThread.setName("Interpreter Thread for SystemConsoleQuery");
		interpThread.start();
	}

	class InterpThread extends Thread {

		private Interp interp;

		public Interp getInterp() {
			return interp;
		}

		public InterpThread() {
			interp = new Interp();
		}

		@Override
		public void run() {
			Notifier notifier = interp.getNotifier();
			while (true) {
				notifier.doOneEvent(TCL.ALL_EVENTS);
			}
		}
	}

	/**
	 * List service paths
	 * 
	 * @param service
	 *            The service requested
	 * @return List of path
	 * @throws SystemConsoleQueryException 
	 */
	public List<String> getServicePaths(Service service) throws SystemConsoleQueryException {
		SystemConsoleClient client = new SystemConsoleClient();
		return getServicePaths(service, client);
	}

	/**
	 * The client is a parameter so a caller can supply its own; the public overload passes a new
	 * one. For BYTESTREAM the command text is "get_service_paths bytestream" followed by a
	 * newline.
	 */
	List<String> getServicePaths(Service service, SystemConsoleClient client) throws SystemConsoleQueryException {
		client.connect();

		StringBuffer command = new StringBuffer();
		command.append("get_service_paths ");
		command.append(service.toString());
		command.append("\n");

		Future<String> futureResponse;
		try {
			futureResponse = client.sendCommand(command.toString());
		} catch (IOException e) {
			throw new SystemConsoleQueryException("Exception occured while sending data", e);
		}

		ITclEventHandler handler = new GetServicePathsHandler(futureResponse);
		ResponseEvent evt = new ResponseEvent(handler);
		interp.getNotifier().queueEvent(evt, TCL.QUEUE_TAIL);
		// Blocks this thread until the interpreter thread has run the event's processEvent, so the
		// handler's list is filled before it is returned.
		evt.sync();
		
		try {
			client.close();
		} catch (IOException e) {
		}

		return handler.getList();
	}

	class GetServicePathsHandler implements ITclEventHandler {

		final Future<String> response;
		List<String> results = new ArrayList<String>();

		GetServicePathsHandler(Future<String> response) {
			this.response = response;
		}

		@Override
		public void eval() {
			try {
				// Waits with no time limit for the reply, evaluates the reply text as a Tcl
				// script, and splits the interpreter result as a Tcl list, one string per element.
				String cmd = response.get();

				interp.eval(cmd);
				TclObject evalResult = interp.getResult();
				evalResult.preserve();
				TclObject[] evalResults = TclList.getElements(interp, evalResult);
				for (TclObject result : evalResults) {
					results.add(result.toString());
				}
				evalResult.release();

			} catch (TclException e) {
				// Errors are only logged; results then stays empty or keeps what was added before
				// the failure, and the caller receives that list.
				int code = e.getCompletionCode();
				logInfo("TclException code = " + code);
				switch (code) {
				case TCL.ERROR:
					break;
				}
			} catch (InterruptedException e) {
				logError(e.getMessage());
				return;
			} catch (ExecutionException e) {
				logError(e.getMessage());
				return;
			}
		}

		@Override
		public List<String> getList() {
			return results;
		}

		@Override
		public String getString() {
			if (results.isEmpty())
				return null;
			return results.get(0);
		}

	}

	interface ITclEventHandler {
		void eval();

		List<String> getList();

		String getString();
	}

	class ResponseEvent extends TclEvent {

		private ITclEventHandler handler;

		ResponseEvent(ITclEventHandler handler) {
			this.handler = handler;
		}

		@Override
		public int processEvent(int flags) {
			// Runs the handler on the interpreter thread; returning 1 tells the notifier the event
			// was handled, so it leaves the queue.
			handler.eval();
			return 1;
		}
	}

	private void logInfo(String message) {
		if (debug)
			System.out.println("LogInfo : " + message);
	}

	private void logError(String message) {
		if (debug)
			System.out.println("LogError : " + message);
	}
}
