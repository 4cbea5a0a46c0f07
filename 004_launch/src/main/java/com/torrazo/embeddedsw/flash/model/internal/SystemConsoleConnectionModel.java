/*
 * Tracks the System Console processor and byte stream the user chose, finds their nodes among the
 * nodes the System Console reports, and checks the board's system ID against the one the ELF
 * expects. setConnectionChoice stores two cable, device and instance triples. Either
 * refreshConnections or select then turns those triples into nodes. For a real processor choice,
 * setCurrentConnectedSysId reads two words from the system ID peripheral, on its own thread or
 * inline. The read's results, its running flag and its generation counter are guarded by the
 * instance's monitor, which blockForValidSysId waits on before checkSysId compares the values.
 * Changes reach property change listeners, and a static switch can turn the look-up of connections
 * off.
 */
package com.torrazo.embeddedsw.flash.model.internal;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.flash.model.internal.utils.SystemConsoleModel;
import com.torrazo.systemconsole.core.ISystemConsole;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IByteStreamService;
import com.torrazo.systemconsole.core.services.IMemoryService;
import com.torrazo.systemconsole.core.services.IProcessorService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The connection to the board through the System Console of this workbench (see
 * {@link ISystemConsoleConnectionModel}). Problems are logged to the
 * <tt>com.torrazo.embeddedsw.flash.model</tt> logger, whose records the status model collects.
 */
public class SystemConsoleConnectionModel implements ISystemConsoleConnectionModel {

	private static final Logger LOGGER = Logger.getLogger("com.torrazo.embeddedsw.flash.model"); //$NON-NLS-1$

	/**
	 * known treats null, "" and this marker alike as an unknown value.
	 */
	private static final String NOT_FOUND = "Not Found"; //$NON-NLS-1$

	private static SystemConsoleConnectionModel instance;
	/**
	 * Static, so it applies to the shared instance; when false, refreshConnections returns at once
	 * and leaves the lists and nodes as they are.
	 */
	private static boolean modelEnabled = true;

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * Replaced as a whole under the monitor at each refresh and never changed in place; the
	 * getters hand out copies.
	 */
	private List<ISystemNode> processors = new ArrayList<ISystemNode>();
	private List<ISystemNode> byteStreamDevices = new ArrayList<ISystemNode>();
	/**
	 * The nodes that the chosen triples resolve to, or null when no found node matches all three
	 * parts.
	 */
	private ISystemNode processor;
	private ISystemNode byteStreamDevice;

	private String processorCableName;
	private String processorDeviceIndex;
	private String processorInstanceId;
	private String byteStreamDeviceCableName;
	private String byteStreamDeviceDeviceID;
	private String byteStreamDeviceInstanceID;

	/**
	 * Read only by validate, to decide whether a missing byte stream earns a warning.
	 */
	private boolean byteStreamDeviceModelEnabled;
	private boolean acceptBadSysId;
	private boolean acceptBadTimestamp;
	private boolean runProgram;
	private boolean downloadProgram;
	private boolean resetHardware;
	private boolean disableNios2ConsoleView;

	private boolean blockForSysIdQuery;
	/**
	 * True from the start of a system ID read until the newest read stores its results; checkSysId
	 * treats it as "not ready" and blockForValidSysId waits on it.
	 */
	private boolean sysIdQueryRunning;
	/**
	 * Bumped by each read; a finishing read stores its results only while its number is still the
	 * latest, so an older, slower read cannot overwrite a newer one.
	 */
	private int sysIdQueryGeneration;
	private String connectedSysIdHash;
	private String connectedTimestamp;
	/**
	 * The exception message of the last read, or null when it succeeded or read nothing.
	 */
	private String sysIdReadError;

	private SystemConsoleConnectionModel() {
		// reset passes device index "-1", so construction neither refreshes nor starts a system ID
		// read, and select finds nothing in the empty lists.
		reset();
	}

	/** @return the shared instance */
	public static synchronized SystemConsoleConnectionModel getInstance() {
		if (instance == null)
			instance = new SystemConsoleConnectionModel();
		return instance;
	}

	/** Turns the look-up of connections on or off (on at first). */
	public static void setModelEnabled(boolean enabled) {
		modelEnabled = enabled;
	}

	/** Puts every choice and option back to its default; the connections found stay. */
	public void reset() {
		// "-1" makes chosen false inside setConnectionChoice: only select runs, with no refresh
		// and no system ID read.
		setConnectionChoice("", "-1", "", "", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		setAcceptBadSysId(false);
		setAcceptBadTimestamp(false);
		setRunProgram(true);
		setDownloadProgram(true);
		setResetHardware(false);
		setDisableNios2ConsoleView(false);
		enableByteStreamDeviceModel(false);
		synchronized (this) {
			// Forgets the last read's results, so checkSysId sees no hash or timestamp to compare.
			connectedSysIdHash = connectedTimestamp = sysIdReadError = null;
		}
	}

	/** Makes the choice of a byte stream part of the model (its validation checks it). */
	public void enableByteStreamDeviceModel(boolean enable) {
		boolean old = byteStreamDeviceModelEnabled;
		byteStreamDeviceModelEnabled = enable;
		changeSupport.firePropertyChange("byteStreamDeviceModelEnabled", old, enable); //$NON-NLS-1$
	}

	public void refreshConnections() {
		if (!modelEnabled)
			return;
		ISystemConsole console = SystemConsoleModel.getInstance().getSystemConsole();
		// Refreshed first so the walk below reflects boards connected or removed since the last
		// look.
		console.refresh();
		List<ISystemNode> foundProcessors = new ArrayList<ISystemNode>();
		List<ISystemNode> foundByteStreams = new ArrayList<ISystemNode>();
		// Only devices (children of the root) and their children are examined; a node offering
		// both services goes into both lists.
		for (ISystemNode device : console.getRoot().getChildren()) {
			for (ISystemNode node : device.getChildren()) {
				if (node.getInterface(IProcessorService.class) != null)
					foundProcessors.add(node);
				if (node.getInterface(IByteStreamService.class) != null)
					foundByteStreams.add(node);
			}
		}
		// Both lists are swapped together under the monitor, so a reader never sees the processors
		// of one refresh with the byte streams of another.
		synchronized (this) {
			processors = foundProcessors;
			byteStreamDevices = foundByteStreams;
		}
		select();
		// Old value null, so the event fires even when the same nodes were found.
		changeSupport.firePropertyChange("connections", null, foundProcessors); //$NON-NLS-1$
	}

	/** Finds the nodes of the chosen processor and byte stream among those found. */
	private void select() {
		ISystemNode oldProcessor, oldByteStream;
		synchronized (this) {
			oldProcessor = processor;
			oldByteStream = byteStreamDevice;
			processor = find(processors, processorCableName, processorDeviceIndex, processorInstanceId);
			byteStreamDevice = find(byteStreamDevices, byteStreamDeviceCableName, byteStreamDeviceDeviceID,
					byteStreamDeviceInstanceID);
		}
		// Fired after the monitor is released, so listeners run without holding it.
		changeSupport.firePropertyChange("processor", oldProcessor, processor); //$NON-NLS-1$
		changeSupport.firePropertyChange("byteStreamDevice", oldByteStream, byteStreamDevice); //$NON-NLS-1$
	}

	/**
	 * The first node whose cable name, device index and instance ID all equal the given strings
	 * wins; a null string never matches because equals returns false for it.
	 */
	private static ISystemNode find(List<ISystemNode> nodes, String cable, String device, String instance) {
		for (ISystemNode node : nodes) {
			if (SystemConsoleModel.getCableName(node).equals(cable)
					&& SystemConsoleModel.getDeviceIndex(node).equals(device)
					&& SystemConsoleModel.getInstanceId(node).equals(instance))
				return node;
		}
		return null;
	}

	/** @return the processor nodes found at the last refresh */
	public synchronized List<ISystemNode> getProcessors() {
		return new ArrayList<ISystemNode>(processors);
	}

	public synchronized List<ISystemNode> getByteStreamDevices() {
		return new ArrayList<ISystemNode>(byteStreamDevices);
	}

	/** @return the chosen processor's node, or null */
	public synchronized ISystemNode getProcessor() {
		return processor;
	}

	public synchronized ISystemNode getByteStreamDevice() {
		return byteStreamDevice;
	}

	/** @return the name of the node, or "" for none */
	public String getByteStreamDeviceName(ISystemNode node) {
		return node == null ? "" : node.getName(); //$NON-NLS-1$
	}

	public IByteStreamService getByteStreamService() {
		ISystemNode node = getByteStreamDevice();
		return node == null ? null : node.getInterface(IByteStreamService.class);
	}

	public boolean isByteStreamServiceOpen() {
		IByteStreamService service = getByteStreamService();
		return service != null && service.isOpen();
	}

	public boolean isByteStreamServiceClosed() {
		// Also true when no byte stream is chosen.
		return !isByteStreamServiceOpen();
	}

	public boolean closeByteStreamService() {
		IByteStreamService service = getByteStreamService();
		if (service != null)
			service.close();
		// Judged from the service's state after close; also true when nothing is chosen.
		return isByteStreamServiceClosed();
	}

	/**
	 * Chooses the only processor when exactly one is connected, and the byte stream on its device
	 * when that device has exactly one.
	 */
	public void selectIfSingleProcessorAvailable() {
		// Example: one processor on device A plus two byte streams on A leaves stream null, so the
		// byte stream triple is "" and select resolves no byte stream.
		refreshConnections();
		List<ISystemNode> found = getProcessors();
		if (found.size() != 1)
			return;
		ISystemNode cpu = found.get(0);
		List<ISystemNode> streams = new ArrayList<ISystemNode>();
		for (ISystemNode node : getByteStreamDevices()) {
			// Nodes on the same device share a parent node, compared by identity.
			if (node.getParent() == cpu.getParent())
				streams.add(node);
		}
		ISystemNode stream = streams.size() == 1 ? streams.get(0) : null;
		setConnectionChoice(SystemConsoleModel.getCableName(cpu), SystemConsoleModel.getDeviceIndex(cpu),
				SystemConsoleModel.getInstanceId(cpu), stream == null ? "" : SystemConsoleModel.getCableName(stream), //$NON-NLS-1$
				stream == null ? "" : SystemConsoleModel.getDeviceIndex(stream), //$NON-NLS-1$
				stream == null ? "" : SystemConsoleModel.getInstanceId(stream)); //$NON-NLS-1$
	}

	public void setConnectionChoice(String processorCable, String processorDeviceIndex, String processorInstanceId,
			String byteStreamCable, String byteStreamDeviceId, String byteStreamInstanceId) {
		// Example: "2" counts as chosen; null, "" and "-1" do not.
		boolean chosen = processorDeviceIndex != null && !processorDeviceIndex.isEmpty()
				&& !processorDeviceIndex.equals("-1"); //$NON-NLS-1$
		synchronized (this) {
			processorCableName = processorCable;
			this.processorDeviceIndex = processorDeviceIndex;
			this.processorInstanceId = processorInstanceId;
			byteStreamDeviceCableName = byteStreamCable;
			byteStreamDeviceDeviceID = byteStreamDeviceId;
			byteStreamDeviceInstanceID = byteStreamInstanceId;
		}
		// With no processors known yet, a refresh is needed to find the chosen one;
		// refreshConnections calls select itself.
		if (chosen && processors.isEmpty())
			refreshConnections();
		else
			select();
		// Old value null, so this fires on every call, even when the choice is unchanged.
		changeSupport.firePropertyChange("connectionChoice", null, processorCable); //$NON-NLS-1$
		// read on every choice, not only when the processor changes: the board may have been
		// configured since (a launch then checked the system ID read before)
		if (chosen)
			setCurrentConnectedSysId();
	}

	public synchronized String getProcessorCableName() {
		return processorCableName;
	}

	public synchronized String getProcessorDeviceIndex() {
		return processorDeviceIndex;
	}

	public synchronized String getProcessorInstanceId() {
		return processorInstanceId;
	}

	public synchronized String getByteStreamDeviceCableName() {
		return byteStreamDeviceCableName;
	}

	public synchronized String getByteStreamDeviceDeviceID() {
		return byteStreamDeviceDeviceID;
	}

	public synchronized String getByteStreamDeviceInstanceID() {
		return byteStreamDeviceInstanceID;
	}

	public Boolean getAcceptBadSysId() {
		return acceptBadSysId;
	}

	public void setAcceptBadSysId(boolean accept) {
		boolean old = acceptBadSysId;
		acceptBadSysId = accept;
		changeSupport.firePropertyChange("acceptBadSysId", old, accept); //$NON-NLS-1$
	}

	public Boolean getAcceptBadTimestamp() {
		return acceptBadTimestamp;
	}

	public void setAcceptBadTimestamp(boolean accept) {
		boolean old = acceptBadTimestamp;
		acceptBadTimestamp = accept;
		changeSupport.firePropertyChange("acceptBadTimestamp", old, accept); //$NON-NLS-1$
	}

	public Boolean getRunProgram() {
		return runProgram;
	}

	public void setRunProgram(boolean run) {
		boolean old = runProgram;
		runProgram = run;
		changeSupport.firePropertyChange("runProgram", old, run); //$NON-NLS-1$
	}

	public Boolean getDownloadProgram() {
		return downloadProgram;
	}

	public void setDownloadProgram(boolean download) {
		boolean old = downloadProgram;
		downloadProgram = download;
		changeSupport.firePropertyChange("downloadProgram", old, download); //$NON-NLS-1$
	}

	public Boolean getResetHardware() {
		return resetHardware;
	}

	public void setResetHardware(boolean reset) {
		boolean old = resetHardware;
		resetHardware = reset;
		changeSupport.firePropertyChange("resetHardware", old, reset); //$NON-NLS-1$
	}

	public Boolean getDisableNios2ConsoleView() {
		return disableNios2ConsoleView;
	}

	public void setDisableNios2ConsoleView(boolean disable) {
		boolean old = disableNios2ConsoleView;
		disableNios2ConsoleView = disable;
		changeSupport.firePropertyChange("disableNios2ConsoleView", old, disable); //$NON-NLS-1$
	}

	public synchronized void setBlockForSysIdQuery(boolean block) {
		blockForSysIdQuery = block;
	}

	/** @return the board's system ID read last, or null */
	public synchronized String getConnectedSysIdHash() {
		return connectedSysIdHash;
	}

	/** @return the board's system timestamp read last, or null */
	public synchronized String getConnectedTimestamp() {
		return connectedTimestamp;
	}

	/**
	 * Reads the ID and timestamp words of the system ID peripheral at the ELF's base address
	 * through the memory master of the chosen processor's device; in the background unless
	 * {@link #setBlockForSysIdQuery(boolean)} asked to block.
	 */
	public void setCurrentConnectedSysId() {
		// Captured before the read, so a background read uses this call's processor and base
		// address even if they change meanwhile.
		final ISystemNode cpu = getProcessor();
		final String base = ConnectionModel.getInstance().getCompareSystemIdBase();
		boolean block;
		final int generation;
		synchronized (this) {
			block = blockForSysIdQuery;
			sysIdQueryRunning = true;
			// The read keeps this number to tell at the end whether a later read has started
			// since.
			generation = ++sysIdQueryGeneration;
		}
		Runnable query = new Runnable() {
			public void run() {
				String hash = null, timestamp = null, error = null;
				try {
					// With no processor or an unknown base, nothing is read; null hash, timestamp
					// and error are stored, which still ends the running state.
					if (cpu != null && known(base)) {
						IMemoryService memory = null;
						// The first child of the processor's device that offers a memory service
						// is used.
						for (ISystemNode node : cpu.getParent().getChildren()) {
							if (memory == null)
								memory = node.getInterface(IMemoryService.class);
						}
						if (memory == null)
							throw new Exception("no memory master"); //$NON-NLS-1$
						// Two 32-bit little-endian words: the ID at offset 0 and the timestamp at
						// offset 4.
						ByteBuffer words = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
						// Long.decode accepts "0x" hex; a malformed base throws a
						// NumberFormatException, which is caught below and stored as the read
						// error.
						memory.readMemory(memory.createAddress(Long.decode(base)), words, 8);
						// Masked to an unsigned value: a word read as int -2 becomes 4294967294.
						hash = String.valueOf(words.getInt(0) & 0xffffffffL);
						timestamp = String.valueOf(words.getInt(4) & 0xffffffffL);
					}
				} catch (Exception e) {
					error = e.getMessage();
				}
				synchronized (SystemConsoleConnectionModel.this) {
					// A stale read drops its results and fires no event; the newer read will clear
					// the running flag.
					if (generation != sysIdQueryGeneration)
						return;
					connectedSysIdHash = hash;
					connectedTimestamp = timestamp;
					sysIdReadError = error;
					sysIdQueryRunning = false;
					// Wakes blockForValidSysId, which waits on this same monitor.
					SystemConsoleConnectionModel.this.notifyAll();
				}
				// Fired outside the monitor, with the hash read (null when nothing was read).
				changeSupport.firePropertyChange("connectedSysId", null, hash); //$NON-NLS-1$
			}
		};
		// When blocking, the read runs on the caller's thread, so its results are stored before
		// this method returns.
		if (block)
			query.run();
		else
			new Thread(query, "System ID query").start(); //$NON-NLS-1$
	}

	private static boolean known(String value) {
		return value != null && !value.isEmpty() && !value.equals(NOT_FOUND);
	}

	/** @return true when both values are numbers of the same value */
	private static boolean sameNumber(String a, String b) {
		try {
			// Example: "0x10" against "16" gives true; text that is not a number falls back to
			// comparing the trimmed strings. Callers pass a non-null hash and a known expected
			// value.
			return Long.decode(a.trim()).longValue() == Long.decode(b.trim()).longValue();
		} catch (NumberFormatException e) {
			return a.trim().equals(b.trim());
		}
	}

	public boolean blockForValidSysId() {
		synchronized (this) {
			// Waits about 30 seconds at most, waking every 200 ms or on notifyAll; if the read is
			// still running afterwards, checkSysId reports false.
			long end = System.currentTimeMillis() + 30000;
			while (sysIdQueryRunning && System.currentTimeMillis() < end) {
				try {
					wait(200);
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the caller and stops waiting.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		// report false: the check logs no messages.
		return checkSysId(false);
	}

	/**
	 * Compares the board's system ID with the expected one; with report, tells the problems.
	 *
	 * @return true when they match, a mismatch is accepted, or there is nothing to compare
	 */
	private boolean checkSysId(boolean report) {
		IConnectionModel expected = ConnectionModel.getInstance();
		String base = expected.getCompareSystemIdBase();
		String hash, timestamp, error;
		synchronized (this) {
			// A read in progress counts as a failed check.
			if (sysIdQueryRunning) {
				if (report)
					LOGGER.warning(MessageStrings.getString("SYSTEMID_WAIT_WHILE_GETTING")); //$NON-NLS-1$
				return false;
			}
			hash = connectedSysIdHash;
			timestamp = connectedTimestamp;
			error = sysIdReadError;
		}
		// No processor, no known base address, or both mismatches accepted leaves nothing to
		// check, so the check passes.
		if (getProcessor() == null || !known(base) || (acceptBadSysId && acceptBadTimestamp))
			return true;
		// A failed read is only warned about and does not fail the check.
		if (error != null) {
			if (report)
				LOGGER.warning(MessageFormat.format(MessageStrings.getString("SYSTEMID_NOT_READ"), base, error)); //$NON-NLS-1$
			return true;
		}
		boolean valid = true;
		String expectedHash = expected.getCompareSystemIdHash();
		// A null hash means nothing was read, and the check is skipped; the timestamp follows the
		// same rule below.
		if (hash != null && known(expectedHash) && !acceptBadSysId && !sameNumber(hash, expectedHash)) {
			if (report)
				LOGGER.severe(MessageFormat.format(MessageStrings.getString("SYSTEMID_MISMATCH"), hash, expectedHash)); //$NON-NLS-1$
			valid = false;
		}
		String expectedTimestamp = expected.getCompareTimestamp();
		if (timestamp != null && known(expectedTimestamp) && !acceptBadTimestamp
				&& !sameNumber(timestamp, expectedTimestamp)) {
			if (report)
				LOGGER.severe(MessageFormat.format(MessageStrings.getString("TIMESTAMP_MISMATCH"), timestamp, //$NON-NLS-1$
						expectedTimestamp));
			valid = false;
		}
		return valid;
	}

	public boolean validate() {
		boolean valid = true;
		// A missing or unresolved processor is logged as severe and fails validation.
		if (getProcessors().isEmpty()) {
			LOGGER.severe(MessageStrings.getString("NO_PROCESSOR")); //$NON-NLS-1$
			valid = false;
		} else if (getProcessor() == null) {
			LOGGER.severe(MessageStrings.getString("PROCESSOR_NOT_SELECTED")); //$NON-NLS-1$
			valid = false;
		}
		// A missing byte stream is only warned about and never changes the result.
		if (byteStreamDeviceModelEnabled && getByteStreamDevice() == null && !disableNios2ConsoleView)
			LOGGER.warning(MessageStrings.getString("NO_BYTESTREAM")); //$NON-NLS-1$
		// checkSysId runs first and on every call, so its messages are logged even when valid is
		// already false.
		return checkSysId(true) && valid;
	}

	public void validateConnectionSettings() throws Exception {
		// Refreshed first, so a processor that has disappeared resolves to null below.
		refreshConnections();
		// Separates a processor that was chosen but is gone from no processor chosen at all; the
		// latter is left to validate.
		if (getProcessor() == null && getProcessorDeviceIndex() != null && !getProcessorDeviceIndex().isEmpty()
				&& !getProcessorDeviceIndex().equals("-1")) //$NON-NLS-1$
			throw new Exception(MessageFormat.format(MessageStrings.getString("PROCESSOR_GONE"), //$NON-NLS-1$
					getProcessorCableName(), getProcessorDeviceIndex(), getProcessorInstanceId()));
		if (!validate())
			throw new Exception(MessageStrings.getString("INVALID_CONNECTION")); //$NON-NLS-1$
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/** @return the registered listeners */
	public PropertyChangeListener[] getPropertyChangeListeners() {
		return changeSupport.getPropertyChangeListeners();
	}
}
