package com.torrazo.embeddedsw.launch.model.internal;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bound properties and status messages of the launch models.
 */
abstract class AbstractModel {

	private static final Logger LOGGER = Logger.getLogger("com.torrazo.embeddedsw.launch.model"); //$NON-NLS-1$

	/**
	 * Events name this model as their source.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		return changeSupport.getPropertyChangeListeners();
	}

	/**
	 * Tells the listeners of a changed property; nothing is fired when both values are equal.
	 */
	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		// Values are compared with equals. An event is still fired when both values are null.
		changeSupport.firePropertyChange(property, oldValue, newValue);
	}

	/**
	 * Reports a problem found by a validation to the status model.
	 */
	protected void report(Level level, String message) {
		// The message goes to the logger of the launch model package, and its handlers decide
		// where it appears.
		LOGGER.log(level, message);
	}
}
