package com.torrazo.embeddedsw.flash.model;

import java.beans.PropertyChangeListener;

/**
 * The system ID a download compares the board's system ID peripheral with: its base address, its
 * ID and its timestamp, as the ELF in use was built for them.
 */
public interface IConnectionModel {

	/** @return the base address of the system ID peripheral, "" or "Not Found" when unknown */
	String getCompareSystemIdBase();

	/** @return the expected system ID, "" or "Not Found" when unknown */
	String getCompareSystemIdHash();

	/** @return the expected system timestamp, "" or "Not Found" when unknown */
	String getCompareTimestamp();

	/**
	 * In ConnectionModel, listeners only hear changes whose property names start with "elfSysId".
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
