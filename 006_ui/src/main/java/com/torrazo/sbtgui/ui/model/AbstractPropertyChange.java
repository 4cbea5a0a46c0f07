package com.torrazo.sbtgui.ui.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the wizard models: keeps the registered listeners and tells them of property changes.
 */
public abstract class AbstractPropertyChange implements IPropertyChange {

	/**
	 * Events carry this model as their source.
	 */
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	/**
	 * Tells the listeners that a property changed; nothing is sent when both values are equal and
	 * not null.
	 * @param propertyName - name of the changed property
	 * @param oldValue - value before the change
	 * @param newValue - value after the change
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// When either value is null the event is always sent, even for null to null.
		support.firePropertyChange(propertyName, oldValue, newValue);
	}
}
