package com.torrazo.systemconsole.core.services;

import com.torrazo.systemconsole.core.IRegister;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the System Console API's processor debug service.
 */
public interface IProcessorService extends IChannelService {

	/** Why the processor stopped. */
	enum StopReason {
		/** it runs */
		NOT_STOPPED,
		/** stopped by the debugger */
		STOP_REQUESTED,
		/** the program ended */
		STOP_FINISHED
	}

	/** Told when the processor starts and stops. */
	interface IProcessorListener {
		void started(IProcessorService cpu);

		void stopped(IProcessorService cpu);
	}

	void addProcessorListener(IProcessorListener listener);

	/** @return true while the processor is halted in its debug mode */
	boolean inDebugMode();

	StopReason getStopReason();

	List<IRegister> getRegisters() throws IOException;
}
