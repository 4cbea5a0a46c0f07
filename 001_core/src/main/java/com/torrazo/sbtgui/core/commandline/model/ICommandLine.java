package com.torrazo.sbtgui.core.commandline.model;

import java.util.List;

/**
 * Access to variables of a makefile, each held as a list of strings.
 */
public interface ICommandLine {

	/**
	 * Load the app's or BSP's makefile, parse its content, and store it.
	 * 
	 * @return {@code true} if the load operation succeeded, {@code false} if
	 *         the load operation failed
	 */
	public boolean load();

	/**
	 * Save the changed values to the makefile.
	 * 
	 * @return {@code true} if the save operation succeeded, {@code false} if
	 *         the save operation failed
	 */
	public boolean save();

	/**
	 * Retrieve the first value for the variable.
	 * 
	 * @param name The name of the variable
	 * @return The first value of the specified variable, or {@code null}.
	 */
	public String getValue(String name);

	/**
	 * Retrieve the value(s) for the variable.
	 * 
	 * @param name The name of the variable
	 * @return List with the values of the specified variable, or {@code null}.
	 */
	public List<String> getValues(String name);

	/**
	 * Replace the values of the specified variable.
	 * 
	 * @param name The name of the variable
	 * @param values The values to set
	 */
	public void setValues(String name, List<String> values);

	/**
	 * Replaces all values of the variable with this one value.
	 */
	public void setValue(String name, String value);

	/**
	 * Fetch the current value of the makefile options dirty flag.
	 * 
	 * @return The value of the dirty flag.
	 */
	public boolean isDirty();

}
