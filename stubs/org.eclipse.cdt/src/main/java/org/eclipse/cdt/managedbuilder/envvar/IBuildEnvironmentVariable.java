/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.envvar;

/**
 * A variable a tool-chain adds to the build environment, with how it combines with the value
 * already there.
 */
public interface IBuildEnvironmentVariable {

	/** The value replaces the current one. */
	int ENVVAR_REPLACE = 1;
	/** The variable is removed. */
	int ENVVAR_REMOVE = 2;
	/** The value is put before the current one. */
	int ENVVAR_PREPEND = 3;
	/** The value is put after the current one. */
	int ENVVAR_APPEND = 4;

	/**
	 * @return the variable name
	 */
	String getName();

	/**
	 * @return the value
	 */
	String getValue();

	/**
	 * @return one of the ENVVAR_* operations
	 */
	int getOperation();

	/**
	 * @return the list delimiter used when prepending or appending, or null
	 */
	String getDelimiter();
}
