package com.torrazo.embeddedsw.launch.ui;

import com.torrazo.embeddedsw.launch.model.IModelSimModel;
import com.torrazo.embeddedsw.launch.model.internal.ModelSimModel;

import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Edits the {@link ModelSimModel}: the ModelSim folder and the SPD file of a simulation launch.
 */
public class ModelSimPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final IModelSimModel model = ModelSimModel.getInstance();

	private final PathField modelSimPath;
	private final PathField spdPath;

	private final PropertyChangeListener listener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	public ModelSimPanel() {
		super(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder("ModelSim")); //$NON-NLS-1$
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

	private void refresh() {
		modelSimPath.setPath(model.getModelSimPath());
		spdPath.setPath(model.getSpdPath());
	}

	@Override
	public void addNotify() {
		super.addNotify();
		model.addPropertyChangeListener(listener);
		refresh();
	}

	@Override
	public void removeNotify() {
		model.removePropertyChangeListener(listener);
		super.removeNotify();
	}
}
