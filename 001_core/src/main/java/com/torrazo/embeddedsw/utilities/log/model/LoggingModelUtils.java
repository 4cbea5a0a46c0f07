package com.torrazo.embeddedsw.utilities.log.model;

import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;

import java.util.logging.Level;

/**
 * Switches the collection of status messages off and on, and clears them.
 */
public class LoggingModelUtils {

	/**
	 * Stops collecting status messages.
	 *
	 * @return the level that was in force, to be given back to {@link #enableStatus(Level)}
	 */
	public static Level disableStatus() {
		// Read before switching off so enableStatus can restore it; a second disableStatus in a
		// row returns OFF.
		Level level = StatusModel.getInstance().getLevel();
		StatusModel.getInstance().setLevel(Level.OFF);
		return level;
	}

	/**
	 * Collects status messages of the given level and above again.
	 */
	public static void enableStatus(Level level) {
		StatusModel.getInstance().setLevel(level);
	}

	/**
	 * Drops the collected status messages.
	 */
	public static void clearStatus() {
		StatusModel.getInstance().clear();
	}

	/**
	 * Drops the collected status messages and flushes the console they were printed on.
	 */
	public static void clearStatusAndConsole() {
		clearStatus();
		// Flushing only flushes standard error; it prints nothing, and the messages are already
		// gone.
		StatusModel.getInstance().flush();
	}
}
