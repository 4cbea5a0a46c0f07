/*
 * Holds pending source-file edits for a library project as named string lists, and on save turns
 * them into one run of the library makefile update command. load must run before any values are
 * read or written, because it puts an empty list under each of the six keys. save does nothing
 * when the model is not dirty. Otherwise it emits --lib-dir . followed by one option per list
 * entry. Only after the command exits with code 0 does it copy the current lists over the initial
 * ones, so a failed run leaves the edits pending.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.core.commandline.builder.Nios2LibUpdateMakefileBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Used to configure a library projects source files */
public class Nios2LibSrc extends AbstractCommandLine
		implements ICommandLine {

	/**
	 * Keys into the current-values map; each one names a list of strings that save turns into the
	 * matching command option.
	 */
	public static final String ADD_SRC_FILES = "ADD_SRC_FILES";
	public static final String ADD_SRC_DIR = "ADD_SRC_DIR";
	public static final String NO_SRC = "NO_SRC";

	public static final String REMOVE_SRC_FILES = "REMOVE_SRC_FILES";
	public static final String REMOVE_SRC_DIR = "REMOVE_SRC_DIR";
	public static final String REMOVE_SRC_RDIR = "REMOVE_SRC_RDIR";

	private IExecutor executor = new Executor();
	private File appDir;
	private static final String NL = System.getProperty("line.separator");
	private boolean consoleLog;

	public Nios2LibSrc(File appDir) {
	    // Defaults to passing true as the console flag on every executor call.
	    this(appDir, true);
	}

	public Nios2LibSrc(File appDir, boolean consoleLog) {
		this.appDir = appDir;
        this.consoleLog = consoleLog;
	}

	@Override
	protected IExecutor getExecutor() {
		return this.executor;
	}

	@Override
	protected ICommandBuilder getCommandBuilder() {
		return new Nios2LibUpdateMakefileBuilder();
	}

	@Override
	public String getOption(String variable) {
		return this.setOptionMap.get(variable);
	}

	public boolean load() {
        // Each key gets a fresh empty list, so any earlier edits are discarded and save later
        // loops over empty lists instead of missing entries.
        getCurrent().put(ADD_SRC_DIR, new ArrayList<String>());
        getCurrent().put(ADD_SRC_FILES, new ArrayList<String>());
        getCurrent().put(REMOVE_SRC_DIR, new ArrayList<String>());
        getCurrent().put(REMOVE_SRC_FILES, new ArrayList<String>());
        getCurrent().put(REMOVE_SRC_RDIR, new ArrayList<String>());
        getCurrent().put(NO_SRC, new ArrayList<String>());
		return true;
	}

	public boolean save() {
		if (!this.isDirty())
			return true;

		ICommandBuilder command = getCommandBuilder();
		command.addOption("--lib-dir", ".");

		// Only the first NO_SRC entry is checked: a non-empty string there adds the flag, while an
		// empty list or an empty first entry leaves it out.
		if (this.getValues(NO_SRC).size() > 0 && !this.getValues(NO_SRC).get(0).equals("")) {
			command.addOption("--no-src");
		}
		for (String value : this.getValues(ADD_SRC_DIR)) {
			command.addOption("--add-src-dir", value);
		}
		for (String value : this.getValues(ADD_SRC_FILES)) {
			command.addOption("--add-src-files", value);
		}
		for (String value : this.getValues(REMOVE_SRC_DIR)) {
			command.addOption("--remove-src-dir", value);
		}
		for (String value : this.getValues(REMOVE_SRC_FILES)) {
			command.addOption("--remove-src-files", value);
		}
		for (String value : this.getValues(REMOVE_SRC_RDIR)) {
			command.addOption("--remove-src-rdir", value);
		}

		final IExecutable executable = command.toExecutable(this.appDir);
		IResult result = getExecutor().exec(executable, consoleLog);
		if (result.getReturnCode() != 0) {
			return false;
		}
		
		// The current map is copied into the initial map only after success; putAll copies the
		// list references, so both maps then share the same list objects.
		this.getInitial().clear();
		this.getInitial().putAll(this.getCurrent());
		
		return true;
		
	}

	@Override
	protected void initializeOptionMap() {
		// Maps each key to its command-line flag in insertion order; getOption looks keys up here.
		this.setOptionMap = new LinkedHashMap<String, String>();
		this.setOptionMap
				.put(NO_SRC, "--no-src");
		this.setOptionMap.put(ADD_SRC_FILES,
				"--add-src-files");
		this.setOptionMap.put(ADD_SRC_DIR,
				"--add-src-dir");
		this.setOptionMap.put(REMOVE_SRC_FILES,
				"--remove-src-files");
		this.setOptionMap.put(REMOVE_SRC_DIR,
				"--remove-src-dir");

	}

	
}
