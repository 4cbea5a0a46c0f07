package com.torrazo.embeddedsw.utilities.log.model.internal;

import com.torrazo.embeddedsw.utilities.log.model.IMessage;
import com.torrazo.embeddedsw.utilities.log.model.IStatusModel;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Collects the records logged to the <tt>com.torrazo.embeddedsw</tt> logger (and the loggers
 * below it, e.g. <tt>com.torrazo.embeddedsw.flash.model</tt>) as status messages. Its handler level
 * decides which records are kept; {@link Level#OFF} keeps none.
 */
public class StatusModel extends Handler implements IStatusModel {

	/** The logger the models log to; held here so that it is not collected with its handler */
	private static final Logger LOGGER = Logger.getLogger("com.torrazo.embeddedsw");

	private static StatusModel instance;

	private final List<IMessage> messages = new ArrayList<IMessage>();

	/**
	 * The stream is taken at construction; a later System.setErr does not redirect it.
	 */
	private final PrintStream console = System.err;

	/**
	 * A status message made from a log record.
	 */
	private static class Message implements IMessage {
		private final Level level;
		private final String message;

		Message(Level level, String message) {
			this.level = level;
			this.message = message;
		}

		public Level getLevel() {
			return level;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return level.getName() + ": " + message;
		}
	}

	private StatusModel() {
		// Only formatMessage is used, which fills in the record's parameters; no time or level
		// prefix is added.
		setFormatter(new SimpleFormatter());
	}

	/**
	 * @return the status model, added as a handler to the <tt>com.torrazo.embeddedsw</tt> logger
	 */
	public static synchronized StatusModel getInstance() {
		if (instance == null) {
			instance = new StatusModel();
			LOGGER.addHandler(instance);
		}
		return instance;
	}

	@Override
	public synchronized void publish(LogRecord record) {
		// The handler level decides here, so with Level.OFF nothing is kept.
		if (isLoggable(record))
			messages.add(new Message(record.getLevel(), getFormatter().formatMessage(record)));
	}

	/**
	 * Compared by int value: asking for WARNING also returns SEVERE messages.
	 */
	public synchronized List<IMessage> getMessages(Level level) {
		List<IMessage> found = new ArrayList<IMessage>();
		for (IMessage message : messages)
			if (message.getLevel().intValue() >= level.intValue())
				found.add(message);
		return found;
	}

	public synchronized List<IMessage> getMessages(Level[] levels) {
		List<IMessage> found = new ArrayList<IMessage>();
		// Matched by equality, so only the listed levels count; an empty array finds nothing.
		List<Level> wanted = Arrays.asList(levels);
		for (IMessage message : messages)
			if (wanted.contains(message.getLevel()))
				found.add(message);
		return found;
	}

	/**
	 * Prints the collected messages on the console (standard error), one a line.
	 */
	public synchronized void printMessages() {
		for (IMessage message : messages)
			console.println(message);
	}

	/**
	 * Drops the collected messages.
	 */
	public synchronized void clear() {
		messages.clear();
	}

	@Override
	public void flush() {
		console.flush();
	}

	@Override
	public void close() {
		// Closing only drops the messages; the handler stays on the logger and standard error
		// stays open.
		clear();
	}
}
