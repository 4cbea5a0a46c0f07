/*
 * Edits the two paths of the shared ModelSim model: the folder that holds vsim and the system's
 * SPD file. Each path field writes its value into the model when the user commits it. refresh()
 * shows the model's values through setPath, which does not hand them on, so refreshing never
 * writes back to the model.
 */
package com.torrazo.embeddedsw.launch.ui;

import com.torrazo.embeddedsw.launch.model.IModelSimModel;
import com.torrazo.embeddedsw.launch.model.internal.ModelSimModel;

import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JLabel;

/**
 * Edits the {@link ModelSimModel}: the ModelSim folder and the SPD file of a simulation launch.
 */
public class ModelSimPanel extends ModelPanel {

	private static final long serialVersionUID = 1L;

	private final IModelSimModel model = ModelSimModel.getInstance();

	private final PathField modelSimPath;
	private final PathField spdPath;

	public ModelSimPanel() {
		super("ModelSim"); //$NON-NLS-1$
		// A null extension makes the chooser offer folders only. The panel itself is the chooser's
		// parent.
		modelSimPath = new PathField(this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void pathChosen(File file) {
				model.setModelSimPath(file);
			}
		};
		spdPath = new PathField(this, "spd") { //$NON-NLS-1$
			private static final long serialVersionUID = 1L;

			@Override
			protected void pathChosen(File file) {
				model.setSpdPath(file);
			}
		};
		PathField.addRow(this, 0, new JLabel("ModelSim folder:"), modelSimPath); //$NON-NLS-1$
		PathField.addRow(this, 1, new JLabel("SPD file:"), spdPath); //$NON-NLS-1$
		refresh();
	}

	@Override
	protected void refresh() {
		// setPath leaves the text alone when it already matches, so a refresh caused by this
		// field's own commit keeps what the user typed.
		modelSimPath.setPath(model.getModelSimPath());
		spdPath.setPath(model.getSpdPath());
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
