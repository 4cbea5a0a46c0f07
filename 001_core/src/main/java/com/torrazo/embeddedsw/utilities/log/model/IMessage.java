package com.torrazo.embeddedsw.utilities.log.model;

import java.util.logging.Level;

/**
 * One status message: its level and text.
 */
public interface IMessage {

	/**
	 * A java.util.logging level; a higher int value means more severe.
	 */
	Level getLevel();

	String getMessage();
}
