/*
 * Maps the library makefile's variables to options of nios2-lib-update-makefile, in three groups:
 * set, add and remove. It builds commands tied to one build configuration when one is given. Only
 * the option maps and the command builder are defined here; loading, dirty tracking and saving
 * come from AbstractMakefileCommandLine.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.builder.Nios2LibUpdateMakefileBuilder;

import java.io.File;
import java.util.LinkedHashMap;

/**
 *  Modify Nios II Alt_Lib Makefile Using nios2-lib-update-makefile(Nios II EDS)
 */
@SuppressWarnings("nls")
public class Nios2LibMakefile extends AbstractMakefileCommandLine implements ICommandLine {
	/**
	 * Makefile variable names; only those placed in the option maps below are given a tool option
	 * by this class.
	 */
	public final static String LIB_NAME = "LIB_NAME"; //$NON-NLS-1$
	public final static String LIB_CFLAGS_DEFINED_SYMBOLS = "LIB_CFLAGS_DEFINED_SYMBOLS"; //$NON-NLS-1$
	public final static String LIB_CFLAGS_UNDEFINED_SYMBOLS = "LIB_CFLAGS_UNDEFINED_SYMBOLS"; //$NON-NLS-1$
	public final static String LIB_CFLAGS_OPTIMIZATION = "LIB_CFLAGS_OPTIMIZATION"; //$NON-NLS-1$
	public final static String LIB_CFLAGS_DEBUG_LEVEL = "LIB_CFLAGS_DEBUG_LEVEL"; //$NON-NLS-1$
	public final static String LIB_CFLAGS_WARNINGS = "LIB_CFLAGS_WARNINGS"; //$NON-NLS-1$
	public final static String LIB_CFLAGS_USER_FLAGS = "LIB_CFLAGS_USER_FLAGS"; //$NON-NLS-1$
	public final static String BSP_ROOT_DIR = "BSP_ROOT_DIR"; //$NON-NLS-1$
	public final static String ALT_LIBRARY_ROOT_DIR = "ALT_LIBRARY_ROOT_DIR"; //$NON-NLS-1$
	public final static String LIB_ASFLAGS_USER = "LIB_ASFLAGS_USER"; //$NON-NLS-1$
	public final static String LIB_INCLUDE_DIRS = "LIB_INCLUDE_DIRS"; //$NON-NLS-1$
	public final static String ALT_INCLUDE_DIRS = "ALT_INCLUDE_DIRS"; //$NON-NLS-1$
	public final static String ADD_SRC_FILES = "ADD_SRC_FILES"; //$NON-NLS-1$
	public final static String ADD_SRC_DIR = "ADD_SRC_DIR"; //$NON-NLS-1$
	public final static String NO_SRC = "NO_SRC"; //$NON-NLS-1$
	public final static String REMOVE_SRC_FILES = "REMOVE_SRC_FILES"; //$NON-NLS-1$
	public final static String REMOVE_SRC_DIR = "REMOVE_SRC_DIR"; //$NON-NLS-1$
	public final static String REMOVE_SRC_RDIR = "REMOVE_SRC_RDIR"; //$NON-NLS-1$

	/**
	 * @param makefileDir
	 */
	public Nios2LibMakefile(File makefileDir) {
			super(makefileDir);
	}

	/**
	 * @param makefileDir
	 * @param selectedBuildConfiguration
	 */
	public Nios2LibMakefile(File makefileDir, String selectedBuildConfiguration) {
		super(makefileDir, selectedBuildConfiguration);
	}	

	/**
	 * @param makefileDir
	 * @param selectedBuildConfiguration
	 * @param consoleLog
	 */
	public Nios2LibMakefile(File makefileDir, String selectedBuildConfiguration, boolean consoleLog) {
		super(makefileDir, selectedBuildConfiguration, consoleLog);
		
	}	

	@Override
	protected void initializeOptionMap() {
		// set options
		setOptionMap = new LinkedHashMap<String, String>();
		// Single-value variables each map to one --set- option of the tool.
		setOptionMap.put(LIB_NAME, "--set-lib-name");
		setOptionMap.put(BSP_ROOT_DIR, "--set-bsp-dir");
		setOptionMap.put(LIB_CFLAGS_DEFINED_SYMBOLS, "--set-defined-symbols");
		setOptionMap.put(LIB_CFLAGS_UNDEFINED_SYMBOLS, "--set-undefined-symbols");
		setOptionMap.put(LIB_CFLAGS_OPTIMIZATION, "--set-optimization");
		setOptionMap.put(LIB_CFLAGS_DEBUG_LEVEL, "--set-debug-level");
		setOptionMap.put(LIB_CFLAGS_WARNINGS, "--set-warnings");
		setOptionMap.put(LIB_CFLAGS_USER_FLAGS, "--set-user-flags");
		setOptionMap.put(LIB_ASFLAGS_USER,"--set-asflags");
		// add option
		addOptionMap = new LinkedHashMap<String, String>();
		addOptionMap.put(ALT_INCLUDE_DIRS, "--add-public-inc-dir");
		addOptionMap.put(ALT_LIBRARY_ROOT_DIR, "--add-lib");
		addOptionMap.put(LIB_INCLUDE_DIRS, "--add-inc-dir");
		// remove option
		removeOptionMap = new LinkedHashMap<String, String>();
		removeOptionMap.put(ALT_INCLUDE_DIRS, "--remove-public-inc-dir");
		removeOptionMap.put(ALT_LIBRARY_ROOT_DIR, "--remove-lib");
		removeOptionMap.put(LIB_INCLUDE_DIRS, "--remove-inc-dir");
	}

	@Override
	protected ICommandBuilder getCommandBuilder() {
		ICommandBuilder builder = new Nios2LibUpdateMakefileBuilder();
		// Every command from this builder starts with the library directory given as ".".
		builder.addOption("--lib-dir", "."); //$NON-NLS-1$; //$NON-NLS-1$
		// When config is null, the --build-config option is left out altogether rather than passed
		// empty.
		if(config != null) {
			builder.addOption("--build-config", config); //$NON-NLS-1$; //$NON-NLS-1$
		}
		return builder;
	}	

}
