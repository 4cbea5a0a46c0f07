package com.torrazo.sbtgui.project.properties.model;

import com.torrazo.sbtgui.project.exception.SBTGUIException;

/**
 * A generic interface for Nios2Project types.
 */
public interface INios2Project { 
	/**
	 * Populates the project with the contents of the makefile
	 * @throws SBTGUIException if an error is thrown reading the makefile
	 */
	void load() throws SBTGUIException;

	/**
	 * Saves the project to the makefile
	 * @throws SBTGUIException if an error is thrown writing the makefile
     * @return true if the objects were saved, false if save was interrupted
	 */
	boolean save() throws SBTGUIException;
}
