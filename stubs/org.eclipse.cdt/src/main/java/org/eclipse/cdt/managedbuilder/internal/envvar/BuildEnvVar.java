/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.internal.envvar;

import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;

/**
 * A build-environment variable.
 */
public class BuildEnvVar implements IBuildEnvironmentVariable {

	private final String name;
	private final String value;
	private final int operation;
	private final String delimiter;

	/**
	 * @param name the variable name
	 * @param value the value
	 * @param operation one of the ENVVAR_* operations
	 * @param delimiter the list delimiter, or null
	 */
	public BuildEnvVar(String name, String value, int operation, String delimiter) {
		this.name = name;
		this.value = value;
		this.operation = operation;
		this.delimiter = delimiter;
	}

	/**
	 * A variable that replaces the current value.
	 */
	public BuildEnvVar(String name, String value) {
		this(name, value, ENVVAR_REPLACE, null);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public int getOperation() {
		return operation;
	}

	@Override
	public String getDelimiter() {
		return delimiter;
	}

	@Override
	public String toString() {
		return name + "=" + value; //$NON-NLS-1$
	}
}
