/*
 * Binds the widgets to the shared ELF query model in both directions. User actions on the combos,
 * checkbox, alternate-file field and Quartus folder field write straight into the model. refresh()
 * rebuilds every widget from the model and raises the refreshing flag while it does, so that combo
 * updates do not write back. ModelPanel calls refresh() on the AWT thread after each model change
 * while the panel is shown. The Quartus folder row is visible only while the model enables the
 * ModelSim controls.
 */
package com.torrazo.embeddedsw.launch.ui;

import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edits the {@link ElfQueryModel}: the project, its ELF file or an alternate one, and, for
 * simulation launches, the Quartus project folder. It also shows the system information read
 * from the ELF.
 */
public class ElfPanel extends ModelPanel {

	private static final long serialVersionUID = 1L;

	private final IElfQueryModel model = ElfQueryModel.getInstance();

	private final JComboBox<String> projects = new JComboBox<String>();
	private final JComboBox<File> elfFiles = new JComboBox<File>();
	private final JCheckBox enableUserFile = new JCheckBox("Use an alternate ELF file:"); //$NON-NLS-1$
	private final PathField userFile;
	private final JLabel systemInfo = new JLabel();
	private final JLabel quartusProjectLabel = new JLabel("Quartus project folder:"); //$NON-NLS-1$
	private final JTextField quartusProject = new JTextField(30);

	/** Set while the widgets are filled from the model, so that they do not write it back. */
	private boolean refreshing;

	/**
	 * @param parent the frame of the file choosers
	 */
	public ElfPanel(Frame parent) {
		super("ELF file"); //$NON-NLS-1$
		// The field is made here and not in its declaration because its anonymous subclass needs
		// the constructor's parent frame; an empty field hands on null, which clears the alternate
		// file.
		userFile = new PathField(parent, "elf") { //$NON-NLS-1$
			private static final long serialVersionUID = 1L;

			@Override
			protected void pathChosen(File file) {
				model.setElfUserFile(file);
			}
		};
		PathField.addRow(this, 0, new JLabel("Project name:"), projects); //$NON-NLS-1$
		PathField.addRow(this, 1, new JLabel("Project ELF file name:"), elfFiles); //$NON-NLS-1$
		PathField.addRow(this, 2, new JLabel(""), enableUserFile); //$NON-NLS-1$
		PathField.addRow(this, 3, new JLabel(""), userFile); //$NON-NLS-1$
		PathField.addRow(this, 4, new JLabel("System:"), systemInfo); //$NON-NLS-1$
		PathField.addRow(this, 5, quartusProjectLabel, quartusProject);
		projects.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Filling the combo in refresh() fires this listener, and the guard keeps it from
				// writing the model's own value back.
				if (!refreshing) {
					model.setProjectName((String) projects.getSelectedItem());
				}
			}
		});
		elfFiles.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!refreshing) {
					model.setElfFile((File) elfFiles.getSelectedItem());
				}
			}
		});
		enableUserFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// No refreshing guard is needed here, because setSelected in refresh() does not
				// fire action events.
				model.setEnableElfUserFile(Boolean.valueOf(enableUserFile.isSelected()));
			}
		});
		quartusProject.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This fires only on Enter, and blank or all-space text is stored as null.
				// ModelSimModel looks up an SPD file when this property changes while it has none
				// set.
				String dir = quartusProject.getText().trim();
				model.setElfQuartusProjectDir(dir.length() == 0 ? null : dir);
			}
		});
		refresh();
	}

	@Override
	protected void refresh() {
		refreshing = true;
		try {
			List<String> names = model.getProjectNames();
			// A fresh combo model is built on each refresh, so the list follows the model's
			// current project names.
			projects.setModel(new DefaultComboBoxModel<String>(names.toArray(new String[names.size()])));
			projects.setSelectedItem(model.getProjectName());
			List<File> files = model.getElfFiles();
			elfFiles.setModel(new DefaultComboBoxModel<File>(files.toArray(new File[files.size()])));
			elfFiles.setSelectedItem(model.getElfFile());
			// A null flag counts as unchecked.
			boolean user = Boolean.TRUE.equals(model.getEnableElfUserFile());
			enableUserFile.setSelected(user);
			userFile.setPath(model.getElfUserFile());
			// The alternate-file field and the project ELF combo are never enabled together, so
			// the checkbox decides which source the user edits.
			userFile.setEnabled(user);
			elfFiles.setEnabled(!user);
			// An empty defaults map means the ELF carries no system information. Otherwise the row
			// reads as name, processor, system id hash and base.
			systemInfo.setText(model.getElfDefaults().isEmpty() ? "(no system information in the ELF file)" //$NON-NLS-1$
					: model.getElfSystemName() + ", processor " + model.getElfCpuName() //$NON-NLS-1$
							+ ", system id " + model.getElfSysIdHash() + " at " + model.getElfSysIdBase()); //$NON-NLS-1$ //$NON-NLS-2$
			boolean sim = model.getModelSimControlsEnabled();
			quartusProjectLabel.setVisible(sim);
			quartusProject.setVisible(sim);
			String dir = model.getElfQuartusProjectDir();
			quartusProject.setText(dir == null ? "" : dir); //$NON-NLS-1$
		} finally {
			// The flag is cleared even if a model getter throws, or later user edits would be
			// ignored.
			refreshing = false;
		}
	}

	@Override
	protected void listen(PropertyChangeListener modelListener, boolean add) {
		if (add) {
			model.addPropertyChangeListener(modelListener);
		} else {
			model.removePropertyChangeListener(modelListener);
		}
	}
}
