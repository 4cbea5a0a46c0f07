/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core;

/**
 * Attribute names of C/C++ launch configurations.
 */
public interface ICDTLaunchConfigurationConstants {

	/** The project name. */
	String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
	/** The program, relative to the project. */
	String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$
	/** The program arguments. */
	String ATTR_PROGRAM_ARGUMENTS = "org.eclipse.cdt.launch.PROGRAM_ARGUMENTS"; //$NON-NLS-1$
	/** The working directory. */
	String ATTR_WORKING_DIRECTORY = "org.eclipse.cdt.launch.WORKING_DIRECTORY"; //$NON-NLS-1$
	/** The debugger id. */
	String ATTR_DEBUGGER_ID = "org.eclipse.cdt.launch.DEBUGGER_ID"; //$NON-NLS-1$
	/** The debugger start mode ("run" or "attach"). */
	String ATTR_DEBUGGER_START_MODE = "org.eclipse.cdt.launch.DEBUGGER_START_MODE"; //$NON-NLS-1$
	/** Whether the debugger stops at main. */
	String ATTR_DEBUGGER_STOP_AT_MAIN = "org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN"; //$NON-NLS-1$
	/** The GDB command (the GDB server launches). */
	String ATTR_DEBUG_NAME = "org.eclipse.cdt.dsf.gdb.DEBUG_NAME"; //$NON-NLS-1$
	/** The GDB server host. */
	String ATTR_HOST = "org.eclipse.cdt.dsf.gdb.HOST"; //$NON-NLS-1$
	/** The GDB server port. */
	String ATTR_PORT = "org.eclipse.cdt.dsf.gdb.PORT"; //$NON-NLS-1$
}
