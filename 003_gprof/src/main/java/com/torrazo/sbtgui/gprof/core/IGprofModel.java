package com.torrazo.sbtgui.gprof.core;

import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * Interface for Gprof model objects.
 */
public interface IGprofModel {
	
	/**
	 * @return User oriented error message or null if model contains data.
	 */
	String getMessage();
	
	/**
	 * @return true if data source is currently in progress
	 */
	boolean isLoading();	
    
	/**
	 * Registers for notifications on the Display thread.
	 */
	void addListener(IPropertyChangeListener l);

	/**
	 * Deregisters for notifications on the Display thread.
	 */
	void removeListener(IPropertyChangeListener l);
}
