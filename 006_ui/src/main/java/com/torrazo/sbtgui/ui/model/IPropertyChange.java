/*
 * Contract for adding and removing java.beans listeners that observe a model's property changes.
 */
package com.torrazo.sbtgui.ui.model;

import java.beans.PropertyChangeListener;

public interface IPropertyChange {

	void addPropertyChangeListener(PropertyChangeListener listener);
	void removePropertyChangeListener(PropertyChangeListener listener);
	
}
