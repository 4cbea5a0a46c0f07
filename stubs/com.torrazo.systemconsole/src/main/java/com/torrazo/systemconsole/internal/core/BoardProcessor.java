package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.IRegister;
import com.torrazo.systemconsole.core.services.IProcessorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the System Console API stand-in: the processor of the simulated board, whose state the
 * System Console reads from the program that <tt>nios2-download</tt> runs for it.
 */
class BoardProcessor extends BoardService implements IProcessorService {

	private final List<IProcessorListener> listeners = new CopyOnWriteArrayList<IProcessorListener>();
	private Timer poll;

	BoardProcessor(SystemConsole console, SystemNode node) {
		super(console, node);
	}

	/** @return "running", "stopped" or "finished", as the System Console tells it */
	private String status() {
		try {
			return console.eval("processor_status {" + node.getPath() + "}");
		} catch (IOException e) {
			return "stopped";
		}
	}

	public boolean inDebugMode() {
		return !"running".equals(status());
	}

	public StopReason getStopReason() {
		String status = status();
		if ("running".equals(status))
			return StopReason.NOT_STOPPED;
		return "finished".equals(status) ? StopReason.STOP_FINISHED : StopReason.STOP_REQUESTED;
	}

	public List<IRegister> getRegisters() throws IOException {
		List<IRegister> registers = new ArrayList<IRegister>();
		String[] values = console.eval("processor_get_registers {" + node.getPath() + "}").trim().split("\\s+");
		for (int i = 0; i < values.length; i++) {
			final String name = "r" + i;
			final long value = Long.decode(values[i]);
			registers.add(new IRegister() {
				public String getName() {
					return name;
				}

				public long getValue() {
					return value;
				}
			});
		}
		return registers;
	}

	/** Adds the listener; the processor's state is polled twice a second while listeners exist. */
	public synchronized void addProcessorListener(IProcessorListener listener) {
		listeners.add(listener);
		if (poll != null)
			return;
		poll = new Timer("processor " + node.getName(), true);
		poll.schedule(new TimerTask() {
			private boolean running = "running".equals(status());

			@Override
			public void run() {
				boolean now = "running".equals(status());
				if (now != running) {
					running = now;
					for (IProcessorListener l : listeners) {
						if (now)
							l.started(BoardProcessor.this);
						else
							l.stopped(BoardProcessor.this);
					}
				}
			}
		}, 500, 500);
	}
}
