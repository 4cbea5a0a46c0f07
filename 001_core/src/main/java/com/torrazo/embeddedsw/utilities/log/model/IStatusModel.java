package com.torrazo.embeddedsw.utilities.log.model;

import java.util.List;
import java.util.logging.Level;

/**
 * The status messages the models have logged since the status was last cleared.
 */
public interface IStatusModel {

	/**
	 * @return the messages of the given level or a more severe one, oldest first
	 */
	List<IMessage> getMessages(Level level);

	/**
	 * @return the messages whose level is one of the given ones, oldest first
	 */
	List<IMessage> getMessages(Level[] levels);
}
