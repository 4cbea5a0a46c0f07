/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

/**
 * One setting value (an include path, a macro, a source folder).
 */
public interface ICSettingEntry {

	/** Include directory. */
	int INCLUDE_PATH = 1;
	/** Preprocessor macro. */
	int MACRO = 1 << 1;
	/** Include file. */
	int INCLUDE_FILE = 1 << 4;
	/** Source folder. */
	int SOURCE_PATH = 1 << 6;

	/**
	 * @return the kind of the entry (INCLUDE_PATH, MACRO, ...)
	 */
	int getKind();

	/**
	 * @return the entry's name (a path or the macro name)
	 */
	String getName();

	/**
	 * @return the macro value, or the name for other kinds
	 */
	String getValue();
}
