package com.torrazo.embeddedsw.launch.model;

import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * The ModelSim settings of a simulation launch: the folder holding the vsim program and the
 * simulation package descriptor (.spd) of the system. The setters fire the property changes
 * "modelSimPath" and "spdPath".
 */
public interface IModelSimModel {

	/**
	 * Listeners hear modelSimPath and spdPath only when a setter changes the value.
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Sets the defaults: the ModelSim folder found on this host and the SPD file found in the
	 * Quartus project of the selected ELF.
	 */
	void reset();

	/**
	 * Checks the settings and reports each problem to the status model.
	 * 
	 * @return whether a simulation can be started with them
	 */
	boolean validate();

	File getModelSimPath();

	/**
	 * Takes the folder that holds vsim, not the program file itself.
	 */
	void setModelSimPath(File path);

	File getSpdPath();

	void setSpdPath(File path);
}
