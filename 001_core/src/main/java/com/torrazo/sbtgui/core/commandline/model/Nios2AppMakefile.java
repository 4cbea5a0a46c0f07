/*
 * Describes the variables of a Nios II application makefile and the options that write each one
 * back. On save, a variable in the set map is sent with its own option carrying only its first
 * value. A variable in the add map is rewritten by removing every old entry and adding every new
 * one. Any other changed variable goes through a generic --set option with its name and value.
 * Every command targets the current directory, plus a build configuration when one is named.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.builder.Nios2AppUpdateMakefileBuilder;

import java.io.File;
import java.util.LinkedHashMap;

public class Nios2AppMakefile extends AbstractMakefileCommandLine implements ICommandLine {
	public static final String ELF_NAME = "ELF";
	public static final String APP_CFLAGS_DEFINED_SYMBOLS = "APP_CFLAGS_DEFINED_SYMBOLS";
	public static final String APP_CFLAGS_UNDEFINED_SYMBOLS = "APP_CFLAGS_UNDEFINED_SYMBOLS";
	public static final String APP_CFLAGS_OPTIMIZATION = "APP_CFLAGS_OPTIMIZATION";
	public static final String APP_CFLAGS_DEBUG_LEVEL = "APP_CFLAGS_DEBUG_LEVEL";
	public static final String APP_CFLAGS_WARNINGS = "APP_CFLAGS_WARNINGS";
	public static final String APP_CFLAGS_USER_FLAGS = "APP_CFLAGS_USER_FLAGS";
	public static final String BSP_ROOT_DIR = "BSP_ROOT_DIR";
	public static final String ADD_SRC_FILES = "ADD_SRC_FILES";
	public static final String ADD_SRC_DIR = "ADD_SRC_DIR";
	public static final String NO_SRC = "NO_SRC";
	public static final String REMOVE_SRC_FILES = "REMOVE_SRC_FILES";
	public static final String REMOVE_SRC_DIR = "REMOVE_SRC_DIR";
	public static final String CREATE_OBJDUMP = "CREATE_OBJDUMP";
	public static final String APP_ASFLAGS_USER = "APP_ASFLAGS_USER";
	public static final String APP_LDFLAGS_USER = "APP_LDFLAGS_USER";
	public static final String APP_INCLUDE_DIRS = "APP_INCLUDE_DIRS";
	public static final String APP_LIBRARY_DIRS = "APP_LIBRARY_DIRS";
	public static final String APP_LIBRARY_NAMES = "APP_LIBRARY_NAMES";
	public static final String REMOVE_APP_LIBRARY_DIRS = "REMOVE_APP_LIBRARY_DIRS";
	public static final String REMOVE_APP_INCLUDE_DIRS = "REMOVE_APP_INCLUDE_DIRS";
	public static final String REMOVE_APP_LIBRARY_NAMES = "REMOVE_APP_LIBRARY_NAMES";
	public static final String REMOVE_SRC_RDIR = "REMOVE_SRC_RDIR";
	public static final String ALT_LIBRARY_ROOT_DIR = "ALT_LIBRARY_ROOT_DIR";
	public static final String QUARTUS_PROJECT_DIR = "QUARTUS_PROJECT_DIR";

	public Nios2AppMakefile(File makefileDir) {
		super(makefileDir);
	}

	public Nios2AppMakefile(File makefileDir, String config) {
		super(makefileDir, config);
	}

	public Nios2AppMakefile(File makefileDir, String config, boolean consoleLog) {
		super(makefileDir, config, consoleLog);
	}

	/**
	 * This runs from the superclass constructor, before makefileDir, config and consoleLog are
	 * assigned, so it may only use constants.
	 */
	@Override
	protected void initializeOptionMap() {
		// Actual variables in a Nios II App makefile
		setOptionMap = new LinkedHashMap<String,String>();

		setOptionMap.put(ELF_NAME,	 				"--set-elf-name");
		// Because these source variables are in the set map, a save sends only the first value of
		// each with its option.
		setOptionMap.put(ADD_SRC_FILES, 			"--add-src-files");
		setOptionMap.put(ADD_SRC_DIR, 				"--add-src-dir");
		setOptionMap.put(REMOVE_SRC_FILES, 			"--remove-src-files");
		setOptionMap.put(REMOVE_SRC_DIR, 			"--remove-src-dir");

		setOptionMap.put(REMOVE_SRC_RDIR, 			"--remove-src-rdir");
		setOptionMap.put(BSP_ROOT_DIR, 				"--set-bsp-dir");
		setOptionMap.put(APP_CFLAGS_DEFINED_SYMBOLS, "--set-defined-symbols");
		setOptionMap.put(APP_CFLAGS_UNDEFINED_SYMBOLS,"--set-undefined-symbols");
		setOptionMap.put(APP_CFLAGS_OPTIMIZATION, 	"--set-optimization");
		setOptionMap.put(APP_CFLAGS_DEBUG_LEVEL,	 "--set-debug-level");
		setOptionMap.put(APP_CFLAGS_WARNINGS, 		"--set-warnings");
		setOptionMap.put(APP_CFLAGS_USER_FLAGS,		"--set-user-flags");
		setOptionMap.put(APP_ASFLAGS_USER, 			"--set-asflags");

		// Variables saved as add/remove deltas
		// Maps these variables to command-line option prefixes
		addOptionMap = new LinkedHashMap<String,String>();
		// Every key here needs a matching key in the remove map, because calculateAddRemoveDelta2
		// looks up both maps by variable name. For example, APP_INCLUDE_DIRS changing from [inc]
		// to [inc, lib] yields --remove-inc-dir inc, --add-inc-dir inc and --add-inc-dir lib.
		// LinkedHashMap keeps these variables in the insertion order during save.
		addOptionMap.put(ALT_LIBRARY_ROOT_DIR,		"--add-lib");
		addOptionMap.put(APP_INCLUDE_DIRS, 			"--add-inc-dir");
		addOptionMap.put(APP_LIBRARY_DIRS,			"--add-lib-dir");
		addOptionMap.put(APP_LIBRARY_NAMES,			"--add-lib-name");

		removeOptionMap = new LinkedHashMap<String,String>();
		removeOptionMap.put(ALT_LIBRARY_ROOT_DIR,	"--remove-lib");
		removeOptionMap.put(APP_INCLUDE_DIRS,		"--remove-inc-dir");
		removeOptionMap.put(APP_LIBRARY_DIRS,		"--remove-lib-dir");
		removeOptionMap.put(APP_LIBRARY_NAMES,		"--remove-lib-name");
	}

	@Override
	protected ICommandBuilder getCommandBuilder() {
		ICommandBuilder builder = new Nios2AppUpdateMakefileBuilder();
		builder.addOption("--app-dir",".");
		// Only a named configuration adds --build-config. A null config leaves the option out,
		// which is the case where the build configuration class reads the active name and the
		// list.
		if (this.config != null) builder.addOption("--build-config",this.config);
		return builder;
	}
	

}
