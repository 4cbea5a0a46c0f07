package com.torrazo.embeddedsw.flash.model;

import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IByteStreamService;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The connection to the board through the System Console: the processor to download to, the byte
 * stream (JTAG UART) the Nios II console shows, the download options and the system ID checks.
 * A processor and a byte stream are named by cable, device index and JTAG instance.
 */
public interface ISystemConsoleConnectionModel {

	/** Looks for the processors and byte streams of the connected boards again. */
	void refreshConnections();

	/** @return the nodes of the byte streams found at the last refresh */
	List<ISystemNode> getByteStreamDevices();

	/** @return the chosen byte stream's node, or null */
	ISystemNode getByteStreamDevice();

	/** @return the chosen byte stream, or null */
	IByteStreamService getByteStreamService();

	/**
	 * In SystemConsoleConnectionModel closed is simply not open, so no chosen byte stream counts
	 * as closed.
	 */
	boolean isByteStreamServiceOpen();

	boolean isByteStreamServiceClosed();

	/** Closes the chosen byte stream. @return true when it is closed afterwards */
	boolean closeByteStreamService();

	/**
	 * Chooses the processor and the byte stream; a processor device index of "-1" or "" chooses
	 * none.
	 */
	void setConnectionChoice(String processorCable, String processorDeviceIndex, String processorInstanceId,
			String byteStreamCable, String byteStreamDeviceId, String byteStreamInstanceId);

	/**
	 * These return the names last chosen, whether or not a matching node was found.
	 */
	String getProcessorCableName();

	String getProcessorDeviceIndex();

	String getProcessorInstanceId();

	String getByteStreamDeviceCableName();

	String getByteStreamDeviceDeviceID();

	String getByteStreamDeviceInstanceID();

	/**
	 * Accepting both a bad system ID and a bad timestamp skips the system ID check entirely.
	 */
	Boolean getAcceptBadSysId();

	void setAcceptBadSysId(boolean accept);

	Boolean getAcceptBadTimestamp();

	void setAcceptBadTimestamp(boolean accept);

	Boolean getRunProgram();

	void setRunProgram(boolean run);

	Boolean getDownloadProgram();

	void setDownloadProgram(boolean download);

	Boolean getResetHardware();

	void setResetHardware(boolean reset);

	/**
	 * When set, a missing byte stream is not warned about on validation.
	 */
	Boolean getDisableNios2ConsoleView();

	void setDisableNios2ConsoleView(boolean disable);

	/**
	 * Makes {@link #setCurrentConnectedSysId()} read the system ID before it returns, instead of
	 * in the background.
	 */
	void setBlockForSysIdQuery(boolean block);

	/** Reads the system ID of the board the chosen processor is on. */
	void setCurrentConnectedSysId();

	/**
	 * Waits for a system ID read in progress.
	 *
	 * @return true when the board's system ID matches the expected one or a mismatch is accepted
	 */
	boolean blockForValidSysId();

	/**
	 * Reports the problems of the connection choice to the status model.
	 *
	 * @return true when there is no error
	 */
	boolean validate();

	/**
	 * Checks that the chosen processor is still there and the connection choice is valid.
	 *
	 * @throws Exception telling the problems
	 */
	void validateConnectionSettings() throws Exception;

	/**
	 * Events may come from a background thread, such as the one reading the system ID.
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
