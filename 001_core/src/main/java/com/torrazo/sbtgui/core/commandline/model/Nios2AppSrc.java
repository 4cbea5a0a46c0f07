/*
 * Drives the application makefile update tool for the source-file lists of one application
 * directory. load only seeds empty lists in the current map for the six source-list keys, and
 * callers fill those lists before calling save. save reads the lists without null checks, so it
 * relies on load having run first. save turns the lists into one command and runs it through this
 * instance's executor. When the tool returns zero, the current values become the new initial
 * snapshot.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.core.commandline.builder.Nios2AppUpdateMakefileBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

@SuppressWarnings("nls")
public class Nios2AppSrc extends AbstractCommandLine implements ICommandLine {

	public final static String ELF_NAME = "ELF"; //$NON-NLS-1$
	public final static String APP_CFLAGS_DEFINED_SYMBOLS = "APP_CFLAGS_DEFINED_SYMBOLS"; //$NON-NLS-1$
	public final static String APP_CFLAGS_UNDEFINED_SYMBOLS = "APP_CFLAGS_UNDEFINED_SYMBOLS"; //$NON-NLS-1$
	public final static String APP_CFLAGS_OPTIMIZATION = "APP_CFLAGS_OPTIMIZATION"; //$NON-NLS-1$
	public final static String APP_CFLAGS_DEBUG_LEVEL = "APP_CFLAGS_DEBUG_LEVEL"; //$NON-NLS-1$
	public final static String APP_CFLAGS_WARNINGS = "APP_CFLAGS_WARNINGS"; //$NON-NLS-1$
	public final static String APP_CFLAGS_USER_FLAGS = "APP_CFLAGS_USER_FLAGS"; //$NON-NLS-1$
	public final static String BSP_ROOT_DIR = "BSP_ROOT_DIR"; //$NON-NLS-1$
	public final static String ADD_SRC_FILES = "ADD_SRC_FILES"; //$NON-NLS-1$
	public final static String ADD_SRC_DIR = "ADD_SRC_DIR"; //$NON-NLS-1$
	public final static String NO_SRC = "NO_SRC"; //$NON-NLS-1$
	public final static String REMOVE_SRC_FILES = "REMOVE_SRC_FILES"; //$NON-NLS-1$
	public final static String REMOVE_SRC_DIR = "REMOVE_SRC_DIR"; //$NON-NLS-1$
	public final static String REMOVE_SRC_RDIR = "REMOVE_SRC_RDIR"; //$NON-NLS-1$
	public final static String ALT_LIBRARY_ROOT_DIR = "ALT_LIBRARY_ROOT_DIR"; //$NON-NLS-1$

	/**
	 * Each instance owns its own executor, and getExecutor hands this one to save.
	 */
	private IExecutor executor = new Executor();

	private File appDir;
	private final static String NL = System.getProperty("line.separator"); //$NON-NLS-1$
	/**
	 * Passed to every exec call; the one-argument constructor sets it to true.
	 */
	private boolean consoleLog;

	/**
	 * Modify Nios II Application Makefile.
	 * @param appDir
	 */
	public Nios2AppSrc(File appDir) {
		this(appDir, true);
	}

	/**
	 * Modify Nios II Application Makefile.
	 * @param appDir
	 */
	public Nios2AppSrc(File appDir, boolean consoleLog) {
		this.appDir = appDir;
		this.consoleLog = consoleLog;
	}

	@Override
	protected IExecutor getExecutor() {
		return executor;
	}

	@Override
	protected ICommandBuilder getCommandBuilder() {
		// A fresh builder is returned on each call, so options from an earlier save never carry
		// over into the next command.
		return new Nios2AppUpdateMakefileBuilder();
	}
	
	@Override
	public String getOption(String variable)
	{
		// Maps a model key to its tool flag, for example ADD_SRC_DIR gives "--add-src-dir"; a key
		// with no entry in the map gives null.
		return setOptionMap.get(variable);
	}

	@Override
	/**
	 * Loading is not the responsibility of this class.
	 */
	public boolean load() {
		// Only the current side is filled. Each list starts empty, so if nothing is added, save
		// builds a command holding only --app-dir.
		getCurrent().put(ADD_SRC_DIR, new ArrayList<String>());
		getCurrent().put(ADD_SRC_FILES, new ArrayList<String>());
		getCurrent().put(REMOVE_SRC_DIR, new ArrayList<String>());
		getCurrent().put(REMOVE_SRC_FILES, new ArrayList<String>());
		getCurrent().put(REMOVE_SRC_RDIR, new ArrayList<String>());
		getCurrent().put(NO_SRC, new ArrayList<String>());
		return true;
	}

	@Override
	public boolean save() {
		// When isDirty reports no change, no tool is run and the call still counts as success.
		if (isDirty() == false) {
			return true;
		}
		ICommandBuilder command = getCommandBuilder();
		// The directory is passed as "." while the executable below is built for appDir.
		command.addOption("--app-dir", "."); //$NON-NLS-1$; //$NON-NLS-2$
		
        // --no-src is a plain switch with no value. It is added only when NO_SRC has at least one
        // entry and its first entry is not the empty string, so an empty list or [""] leaves it
        // out.
        if ((getValues(NO_SRC).size() > 0) && 
				(!getValues(NO_SRC).get(0).equals(""))) //$NON-NLS-1$
		{
			command.addOption("--no-src"); //$NON-NLS-1$
		}

		// Add to property first
		for (String str : getValues(ADD_SRC_DIR)) {
			command.addOption("--add-src-dir", str); //$NON-NLS-1$
		}
		for (String str : getValues(ADD_SRC_FILES)) {
			command.addOption("--add-src-files", str); //$NON-NLS-1$
		}

		// Remove from property later
		for (String str : getValues(REMOVE_SRC_DIR)) {
			command.addOption("--remove-src-dir", str); //$NON-NLS-1$
		}
		for (String str : getValues(REMOVE_SRC_FILES)) {
			command.addOption("--remove-src-files", str); //$NON-NLS-1$
		}
		for (String str : getValues(REMOVE_SRC_RDIR)) {
			command.addOption("--remove-src-rdir", str); //$NON-NLS-1$
		}

		// All collected options go into a single run. A nonzero return code makes save return
		// false and leaves the initial snapshot unchanged.
		IExecutable executable = command.toExecutable(appDir);
		IResult result = getExecutor().exec(executable, consoleLog);
		if (result.getReturnCode() != 0) {
			return false;
		}
		// Clearing before copying drops snapshot keys that are no longer in the current map.
		getInitial().clear();
		getInitial().putAll(getCurrent());
		return true;
	}

	@Override
	protected void initializeOptionMap() {
		// LinkedHashMap keeps this put order, and each value is the flag save writes for that key.
		setOptionMap = new LinkedHashMap<String, String>();
		setOptionMap.put(NO_SRC, "--no-src"); //$NON-NLS-1$
		setOptionMap.put(ADD_SRC_FILES, "--add-src-files"); //$NON-NLS-1$
		setOptionMap.put(ADD_SRC_DIR, "--add-src-dir"); //$NON-NLS-1$
		setOptionMap.put(REMOVE_SRC_FILES, "--remove-src-files"); //$NON-NLS-1$
		setOptionMap.put(REMOVE_SRC_DIR, "--remove-src-dir"); //$NON-NLS-1$
	}
}
