/*
 * Builds a Swing panel that lists the processors and byte-stream devices the connection model
 * finds, lets the user pick one of each, and edits the system ID and download options. Data flows
 * one way per direction: user actions write to the model (table choices through choose on a new
 * thread, checkboxes through the shared options listener), and each property change of either
 * model is posted to the event thread, where update rebuilds every widget from the model. The
 * updating flag, set only inside update, keeps those rebuilds from being written back to the
 * model.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.ConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.flash.model.internal.utils.SystemConsoleModel;
import com.torrazo.systemconsole.core.ISystemNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The Target Connection panel: tables of the connected processors and byte-stream devices, the
 * system ID checks and the download options, all bound to the shared connection model.
 */
public class ConnectionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The panel both reads and writes this model: it supplies the found nodes, the current choice
	 * and the options, and receives the user's choice and option changes.
	 */
	private final SystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
	/**
	 * Only read, for the expected system ID label, and listened to so that the label follows its
	 * changes.
	 */
	private final IConnectionModel expected = ConnectionModel.getInstance();
	/**
	 * Kept as a field so that enableByteStreamDeviceTable can show or hide the whole titled block,
	 * not just the table.
	 */
	private JPanel byteStreamPanel;

	/**
	 * One row per node with the columns name, cable, device and instance; row i always stands for
	 * element i of the matching node list, which choose relies on.
	 */
	private final DefaultTableModel processorRows = newRows();
	private final DefaultTableModel byteStreamRows = newRows();
	private final JTable processorTable = newTable(processorRows);
	private final JTable byteStreamTable = newTable(byteStreamRows);
	private final JCheckBox ignoreSysId = new JCheckBox(MessageStrings.getString("IGNORE_SYSTEMID")); //$NON-NLS-1$
	private final JCheckBox ignoreTimestamp = new JCheckBox(MessageStrings.getString("IGNORE_TIMESTAMP")); //$NON-NLS-1$
	private final JLabel expectedSysId = new JLabel();
	private final JLabel connectedSysId = new JLabel();
	private final JCheckBox downloadProgram = new JCheckBox(MessageStrings.getString("DOWNLOAD_PROGRAM")); //$NON-NLS-1$
	private final JCheckBox runProgram = new JCheckBox(MessageStrings.getString("RUN_PROGRAM")); //$NON-NLS-1$
	private final JCheckBox resetHardware = new JCheckBox(MessageStrings.getString("RESET_HARDWARE")); //$NON-NLS-1$
	private final JCheckBox disableConsole = new JCheckBox(MessageStrings.getString("DISABLE_CONSOLE")); //$NON-NLS-1$

	/** The nodes in the table rows, in order. */
	private List<ISystemNode> processors;
	/**
	 * Both lists are replaced on each update; row() treats a null list as empty.
	 */
	private List<ISystemNode> byteStreams;
	/** Set while the widgets are filled from the model, so that they do not write it back. */
	private boolean updating;

	/**
	 * @param frame the frame that hosts the panel (the panel opens no windows of its own)
	 */
	public ConnectionPanel(Frame frame) {
		// Stacks the button bar and the titled blocks top to bottom in the order they are added.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JButton refresh = new JButton(MessageStrings.getString("REFRESH_CONNECTIONS")); //$NON-NLS-1$
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshConnections();
			}
		});
		JPanel top = new JPanel(new BorderLayout());
		top.add(refresh, BorderLayout.EAST);
		add(top);
		// The first argument of titled is a message key, so the titles come from MessageStrings.
		add(titled("PROCESSORS", new JScrollPane(processorTable))); //$NON-NLS-1$
		byteStreamPanel = titled("BYTESTREAM_DEVICES", new JScrollPane(byteStreamTable)); //$NON-NLS-1$
		add(byteStreamPanel);

		// GridLayout(0, 1) gives a single column with as many rows as components.
		JPanel sysId = new JPanel(new GridLayout(0, 1));
		sysId.add(ignoreSysId);
		sysId.add(ignoreTimestamp);
		sysId.add(expectedSysId);
		sysId.add(connectedSysId);
		add(titled("SYSTEMID_CHECKS", sysId)); //$NON-NLS-1$

		JPanel download = new JPanel(new GridLayout(0, 1));
		download.add(downloadProgram);
		download.add(runProgram);
		download.add(resetHardware);
		download.add(disableConsole);
		add(titled("DOWNLOAD", download)); //$NON-NLS-1$

		// One listener serves both tables, and choose reads both selections, so a change in either
		// table sends the full pair to the model. Events while the selection is still adjusting (a
		// drag) and those caused by fill during update are skipped.
		ListSelectionListener choice = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!updating && !e.getValueIsAdjusting())
					choose();
			}
		};
		processorTable.getSelectionModel().addListSelectionListener(choice);
		byteStreamTable.getSelectionModel().addListSelectionListener(choice);
		// Any one checkbox writes all six options, so the model always gets the whole option state
		// of the panel, not just the box that changed.
		ActionListener options = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updating)
					return;
				model.setAcceptBadSysId(ignoreSysId.isSelected());
				model.setAcceptBadTimestamp(ignoreTimestamp.isSelected());
				model.setDownloadProgram(downloadProgram.isSelected());
				model.setRunProgram(runProgram.isSelected());
				model.setResetHardware(resetHardware.isSelected());
				model.setDisableNios2ConsoleView(disableConsole.isSelected());
			}
		};
		for (JCheckBox box : new JCheckBox[] { ignoreSysId, ignoreTimestamp, downloadProgram, runProgram,
				resetHardware, disableConsole })
			box.addActionListener(options);

		// Change events may come from the threads started by refreshConnections and choose, so
		// update is posted to the event thread instead of running where the event fires.
		final PropertyChangeListener listener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						update();
					}
				});
			}
		};
		model.addPropertyChangeListener(listener);
		expected.addPropertyChangeListener(listener);
		// update runs first so the widgets show the model's current state at once; the refresh
		// then runs in the background and its results return through the listener.
		update();
		refreshConnections();
	}

	/** Shows or hides the table of byte-stream devices, and makes its choice part of the model. */
	public void enableByteStreamDeviceTable(boolean enable) {
		// Telling the model as well lets it treat the byte-stream choice as part of the connection
		// only while the table is shown.
		byteStreamPanel.setVisible(enable);
		model.enableByteStreamDeviceModel(enable);
	}

	private static DefaultTableModel newRows() {
		return new DefaultTableModel(new String[] { MessageStrings.getString("COLUMN_NAME"), //$NON-NLS-1$
				MessageStrings.getString("COLUMN_CABLE"), MessageStrings.getString("COLUMN_DEVICE"), //$NON-NLS-1$ //$NON-NLS-2$
				MessageStrings.getString("COLUMN_INSTANCE") }, 0) { //$NON-NLS-1$
			// The anonymous subclass needs its own serial version because DefaultTableModel is
			// serializable.
			private static final long serialVersionUID = 1L;

			// Returning false for every cell makes both tables read-only, so rows can only be
			// selected.
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
	}

	private static JTable newTable(DefaultTableModel rows) {
		JTable table = new JTable(rows);
		// Single selection matches the model, which holds one processor and one byte-stream
		// device.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preferred viewport of 500 by 60 pixels, about three rows, so neither table takes over
		// the panel height.
		table.setPreferredScrollableViewportSize(new Dimension(500, 60));
		return table;
	}

	private static JPanel titled(String key, java.awt.Component content) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(MessageStrings.getString(key)));
		panel.add(content, BorderLayout.CENTER);
		return panel;
	}

	/** Looks for the connections in the background; the model's change event updates the tables. */
	private void refreshConnections() {
		// Each click starts a new thread, and the panel waits for none of them.
		new Thread("Refresh connections") { //$NON-NLS-1$
			@Override
			public void run() {
				model.refreshConnections();
			}
		}.start();
	}

	/** Writes the chosen rows to the model. */
	private void choose() {
		// The selected row index is mapped back to its node through the list captured by the last
		// update.
		ISystemNode cpu = row(processors, processorTable.getSelectedRow());
		ISystemNode stream = row(byteStreams, byteStreamTable.getSelectedRow());
		// Six strings: the processor's cable, device index and instance, then the same for the
		// byte stream. With no processor chosen the device index is "-1" while every other missing
		// field is "". For example a processor with device 1 and instance 0 on cable "USB-Blaster
		// [1-1]", and no stream, gives {"USB-Blaster [1-1]", "1", "0", "", "", ""}. The values are
		// read here on the event thread so that the thread only has to pass them on.
		final String[] choice = { cpu == null ? "" : SystemConsoleModel.getCableName(cpu), //$NON-NLS-1$
				cpu == null ? "-1" : SystemConsoleModel.getDeviceIndex(cpu), //$NON-NLS-1$
				cpu == null ? "" : SystemConsoleModel.getInstanceId(cpu), //$NON-NLS-1$
				stream == null ? "" : SystemConsoleModel.getCableName(stream), //$NON-NLS-1$
				stream == null ? "" : SystemConsoleModel.getDeviceIndex(stream), //$NON-NLS-1$
				stream == null ? "" : SystemConsoleModel.getInstanceId(stream) }; //$NON-NLS-1$
		// the choice reads the board's system ID: not on the AWT thread
		new Thread("Connection choice") { //$NON-NLS-1$
			@Override
			public void run() {
				model.setConnectionChoice(choice[0], choice[1], choice[2], choice[3], choice[4], choice[5]);
			}
		}.start();
	}

	/**
	 * Gives null for -1 (no selection) and for any index outside the list, so a selection left
	 * over from an older list never throws.
	 */
	private static ISystemNode row(List<ISystemNode> nodes, int row) {
		return nodes == null || row < 0 || row >= nodes.size() ? null : nodes.get(row);
	}

	/** Fills the widgets from the model. */
	private void update() {
		// Set before any widget is touched and cleared in finally, so an exception in a model
		// getter still re-enables the listeners.
		updating = true;
		try {
			processors = model.getProcessors();
			byteStreams = model.getByteStreamDevices();
			// The lists are read before fill, so the rows and the node lists used by choose always
			// match.
			fill(processorRows, processorTable, processors, model.getProcessor());
			fill(byteStreamRows, byteStreamTable, byteStreams, model.getByteStreamDevice());
			// booleanValue assumes the model gives a non-null Boolean for each option.
			ignoreSysId.setSelected(model.getAcceptBadSysId().booleanValue());
			ignoreTimestamp.setSelected(model.getAcceptBadTimestamp().booleanValue());
			downloadProgram.setSelected(model.getDownloadProgram().booleanValue());
			runProgram.setSelected(model.getRunProgram().booleanValue());
			resetHardware.setSelected(model.getResetHardware().booleanValue());
			disableConsole.setSelected(model.getDisableNios2ConsoleView().booleanValue());
			// MessageFormat fills the text's placeholders {0}, {1} and {2} with the expected hash,
			// timestamp and base, in that order.
			expectedSysId.setText(MessageFormat.format(MessageStrings.getString("EXPECTED_SYSTEMID"), //$NON-NLS-1$
					expected.getCompareSystemIdHash(), expected.getCompareTimestamp(), expected.getCompareSystemIdBase()));
			connectedSysId.setText(MessageFormat.format(MessageStrings.getString("CONNECTED_SYSTEMID"), //$NON-NLS-1$
					model.getConnectedSysIdHash(), model.getConnectedTimestamp()));
		} finally {
			updating = false;
		}
	}

	/**
	 * Rebuilds the rows from the nodes and selects the row of the chosen node, found by equals. If
	 * chosen is null or not among the nodes, indexOf gives -1 and the selection is cleared. The
	 * selection change fires the table listener, which update's flag makes it ignore.
	 */
	private static void fill(DefaultTableModel rows, JTable table, List<ISystemNode> nodes, ISystemNode chosen) {
		// Setting the row count to zero drops all old rows before the new ones are added.
		rows.setRowCount(0);
		for (ISystemNode node : nodes) {
			rows.addRow(new Object[] { node.getName(), SystemConsoleModel.getCableName(node),
					SystemConsoleModel.getDeviceIndex(node), SystemConsoleModel.getInstanceId(node) });
		}
		int index = nodes.indexOf(chosen);
		if (index >= 0)
			table.setRowSelectionInterval(index, index);
		else
			table.clearSelection();
	}
}
