package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads and saves one makefile through the command-line tool, optionally for a named build
 * configuration.
 */
public abstract class AbstractMakefileCommandLine extends AbstractCommandLine implements ICommandLine {
	/**
	 * The directory the makefile commands are run in.
	 */
	protected File makefileDir;
	/**
	 * The name of a build configuration, or {@code null} for none.
	 */
	protected String config;

	/**
	 * Flag passed to the executor to control console logging of the
	 * load and save commands.
	 */
	protected boolean consoleLog;
	
	/**
	 * A map of makefile {@link String} variable names to
	 * {@code --add-xxx} option names. This map covers the append, via
	 * {@code add}, operation.
	 */
	protected Map<String,String> addOptionMap;

	/**
	 * A map of makefile {@link String} variable names to
	 * {@code --remove-xxx} option names. This map covers the remove
	 * operation.
	 */
	protected Map<String,String> removeOptionMap;

	protected AbstractMakefileCommandLine(File makefileDir) {
		this(makefileDir, null, true);
	}

	protected AbstractMakefileCommandLine(File makefileDir, String config) {
		this(makefileDir, config, true);
	}

	protected AbstractMakefileCommandLine(File makefileDir, String config, boolean consoleLog) {
		this.makefileDir = makefileDir;
		this.config = config;
		this.consoleLog = consoleLog;
	}

	@Override
	public boolean load() {
		/* Clear old values */
		getCurrent().clear();
		getInitial().clear();
		/* Read the Makefile */
		ICommandBuilder command = getCommandBuilder();
		command.addOption("--get-all");
		command.addOption("--show-names");
		IResult result = getExecutor().exec(command.toExecutable(makefileDir),consoleLog);
		if (result.getReturnCode() != 0) return false;
		/* Parse the values */
		for (String s : result.getStdout().split(NL)) {
			int spaceIndex = s.indexOf(" ");
			if (spaceIndex > 0) {
				String variable = s.substring(0,spaceIndex);
				String value = s.substring(spaceIndex+1);
				// The list returned is the stored one, so appending here extends the variable in
				// place.
				List<String> list = getValues(variable);
				if (list != null) {
					list.add(value);
				} else {
					list = new ArrayList<String>();
					list.add(value);
					getCurrent().put(variable,list);
				}
			}
		}
		// Only the map entries are copied, not the lists, so the initial and current maps share
		// the same list objects until setValues replaces one.
		getInitial().putAll(getCurrent());
		return true;
	}

	@Override
	public boolean save() {
		// Nothing runs when values are unchanged.
		if (!isDirty()) return true;
		// Make a copy of the current values to allow deletion
		Map<String,List<String>> saveMap = new HashMap<String,List<String>>();
		saveMap.putAll(getCurrent());

		ICommandBuilder command = getCommandBuilder();
		// First handle add/remove variables using delta with old values
		for (String variable : addOptionMap.keySet()) {
			// A missing list is treated as empty.
			calculateAddRemoveDelta2(command, variable, getInitial(), saveMap);
			// Remove the processed entry
			saveMap.remove(variable);
		}

		calculateDelta(command, "--set", getInitial(), saveMap);

		IExecutable e = command.toExecutable(makefileDir);
		IResult result = getExecutor().exec(e,consoleLog);
		if (result.getReturnCode() != 0) return false;
		// The baseline moves to the saved values only after the tool succeeds; on failure the
		// edits stay dirty.
		getInitial().clear();
		getInitial().putAll(getCurrent());
		return true;
	}

	protected void calculateAddRemoveDelta(ICommandBuilder builder, String addOptionName, String removeOptionName, List<String> oldList, List<String> newList) {
		if (newList.equals(oldList)) return;
		// Remove the old list items
		for (String entry : oldList) {
			builder.addOption(removeOptionName, entry);
		}
		// Add the new list items
		for (String entry : newList) {
			builder.addOption(addOptionName, entry);
		}
	}

	/**
	 * Replaces the whole list instead of computing a minimal delta: for old [a, b] and new [b, c],
	 * it removes a and b, then adds b and c.
	 */
	protected void calculateAddRemoveDelta2(ICommandBuilder builder, String variable, Map<String,List<String>> oldMap, Map<String,List<String>> newMap) {
		List<String> oldList = oldMap.get(variable);
		if (oldList == null) oldList = new ArrayList<String>();
		List<String> newList = newMap.get(variable);
		if (newList == null) newList = new ArrayList<String>();
		// Check if both lists are equal which by definition means no change
		if (newList.equals(oldList)) return;
		// Remove the old list items
		for (String entry : oldList) {
			builder.addOption(removeOptionMap.get(variable), entry);
		}
		// Add the new list items
		for (String entry : newList) {
			builder.addOption(addOptionMap.get(variable), entry);
		}
	}
}
