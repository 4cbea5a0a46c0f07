package com.torrazo.embeddedsw.launch.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A path text field with a Browse button. The path is handed on when the user presses Enter,
 * leaves the field or picks a file.
 */
abstract class PathField extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField text = new JTextField(30);
	private final JButton browse = new JButton("Browse..."); //$NON-NLS-1$

	/**
	 * @param parent the parent of the file chooser
	 * @param extension the file name extension to offer, or null to choose folders
	 */
	PathField(final Component parent, final String extension) {
		super(new BorderLayout(4, 0));
		add(text, BorderLayout.CENTER);
		add(browse, BorderLayout.EAST);
		text.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				commit();
			}
		});
		// Leaving the field commits too, so a typed path is not lost. Enter followed by focus loss
		// passes the same path twice.
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
		browse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser(text.getText());
				if (extension == null) {
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				} else {
					chooser.setFileFilter(new FileNameExtensionFilter("*." + extension, extension)); //$NON-NLS-1$
				}
				if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
					// The text is set before commit, so the shown and passed paths always match.
					text.setText(chooser.getSelectedFile().getPath());
					commit();
				}
			}
		});
	}

	/**
	 * Adds a row of a label and a field to a panel with a GridBagLayout.
	 */
	static void addRow(JPanel panel, int row, JLabel label, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		// gridx stays RELATIVE, so the label and field fill the row left to right.
		c.gridy = row;
		c.insets = new Insets(2, 4, 2, 4);
		// Constraints are copied on add, so the label keeps WEST and no stretch. The field alone
		// gets fill and weight.
		c.anchor = GridBagConstraints.WEST;
		panel.add(label, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(field, c);
	}

	private void commit() {
		String path = text.getText().trim();
		// Blank or whitespace-only text is passed as null.
		pathChosen(path.length() == 0 ? null : new File(path));
	}

	/**
	 * Shows a path without handing it on.
	 */
	void setPath(File file) {
		String path = file == null ? "" : file.getPath(); //$NON-NLS-1$
		// Leaves matching text alone, so a refresh does not replace the text the user is editing
		// or move the caret.
		if (!path.equals(text.getText())) {
			text.setText(path);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// JPanel does not pass enabling on to its children, so the text field and button are set
		// by hand.
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		browse.setEnabled(enabled);
	}

	/**
	 * Receives the path the user entered or chose.
	 * 
	 * @param file the path, or null when the field is empty
	 */
	protected abstract void pathChosen(File file);
}
