package com.torrazo.embeddedsw.launch.ui;

import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A titled panel that shows a launch model and refreshes itself, on the AWT thread, each time the
 * model changes while the panel is shown.
 */
abstract class ModelPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final PropertyChangeListener listener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Model events may arrive on any thread; the widgets are updated on the AWT thread.
			// Each event queues its own refresh.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	ModelPanel(String title) {
		super(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(title));
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Listens only while the panel is displayable, so the shared models drop the panel's
		// listener once it is removed.
		listen(listener, true);
		// Catches up with changes made while the panel was detached.
		refresh();
	}

	@Override
	public void removeNotify() {
		listen(listener, false);
		super.removeNotify();
	}

	/**
	 * Adds the listener to the model, or removes it.
	 */
	protected abstract void listen(PropertyChangeListener modelListener, boolean add);

	/**
	 * Shows the model's values in the widgets.
	 */
	protected abstract void refresh();
}
