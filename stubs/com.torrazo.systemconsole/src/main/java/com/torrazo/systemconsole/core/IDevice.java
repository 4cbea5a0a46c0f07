package com.torrazo.systemconsole.core;

/**
 * Stand-in for the System Console API's marker of a device node (a JTAG device on a cable).
 */
public interface IDevice {

	/** @return the name of the cable the device is on */
	String getCableName();

	/** @return the device's index on its cable, from 1 */
	int getDeviceIndex();
}
