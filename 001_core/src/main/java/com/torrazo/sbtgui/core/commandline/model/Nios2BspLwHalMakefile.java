/*
 * Reads and writes the compiler and assembler flag settings of a lightweight-HAL BSP through two
 * tools: nios2-bsp-query-settings for load and nios2-bsp-update-settings for save. load asks for
 * seven named settings, parses the "name value" lines of stdout into the current map, and copies
 * that map into the initial snapshot. save does nothing when no change is reported. Otherwise it
 * lets calculateDelta add --set options from the snapshot and a copy of the current values, then
 * runs the update tool against the settings path given to the constructor. On success the current
 * values become the new snapshot.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.core.commandline.builder.Nios2BspLwHalMakefileBuilder;
import com.torrazo.sbtgui.core.helper.SBTGUIProjectHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to query/update settings for SBT(Nios II Tool)
 * This is only used by LW HAL.
 */
@SuppressWarnings("nls")
public class Nios2BspLwHalMakefile extends AbstractCommandLine implements ICommandLine {

	/**
	 * These setting names go to the tools unchanged: after --get in load and as keys and values in
	 * the option map.
	 */
	public final static String CFLAGS_DEBUG_LEVEL = "lwhal.make.bsp_cflags_debug"; //$NON-NLS-1$
	public final static String CFLAGS_DEFINED_SYMBOLS = "lwhal.make.bsp_cflags_defined_symbols"; //$NON-NLS-1$
	public final static String CFLAGS_UNDEFINED_SYMBOLS = "lwhal.make.bsp_cflags_undefined_symbols"; //$NON-NLS-1$
	public final static String CFLAGS_OPTIMIZATION = "lwhal.make.bsp_cflags_optimization"; //$NON-NLS-1$
	public final static String CFLAGS_WARNINGS = "lwhal.make.bsp_cflags_warnings"; //$NON-NLS-1$
	public final static String CFLAGS_USER_FLAGS = "lwhal.make.bsp_cflags_user_flags"; //$NON-NLS-1$
	public final static String ASFLAGS = "lwhal.make.bsp_asflags"; //$NON-NLS-1$

	private IExecutor executor = new Executor();

	private File appDir;
	/**
	 * Settings path used only by save; load builds its --settings argument from appDir instead.
	 */
	private String settings;
	/**
	 * Separator used to break the query tool's stdout into lines in load.
	 */
	private final static String NL = System.getProperty("line.separator"); //$NON-NLS-1$
	private boolean consoleLog;

	/**
	 * Modify Nios II BSP settings.
	 * @param appDir
	 * @param settings
	 */
	public Nios2BspLwHalMakefile(File appDir, String settings) {
		this(appDir, settings, true);
	}

	/**
	 * Modify Nios II BSP settings.
	 * @param appDir
	 * @param settings
	 */
	public Nios2BspLwHalMakefile(File appDir, String settings, boolean consoleLog) {
		this.settings = settings;
		this.appDir = appDir;
		this.consoleLog = consoleLog;
	}

	@Override
	protected void initializeOptionMap() {
		setOptionMap = new LinkedHashMap<String, String>();
		// Each key maps to itself, so the setting name is also the option text.
		setOptionMap.put(CFLAGS_DEFINED_SYMBOLS, CFLAGS_DEFINED_SYMBOLS);
		setOptionMap.put(CFLAGS_UNDEFINED_SYMBOLS, CFLAGS_UNDEFINED_SYMBOLS);
		setOptionMap.put(CFLAGS_OPTIMIZATION, CFLAGS_OPTIMIZATION);
		setOptionMap.put(CFLAGS_DEBUG_LEVEL, CFLAGS_DEBUG_LEVEL);
		setOptionMap.put(CFLAGS_WARNINGS, CFLAGS_WARNINGS);
		setOptionMap.put(CFLAGS_USER_FLAGS, CFLAGS_USER_FLAGS);
		setOptionMap.put(ASFLAGS, ASFLAGS);
	}

	@Override
	protected IExecutor getExecutor() {
		return executor;
	}

	@Override
	protected ICommandBuilder getCommandBuilder() {
		// The update and query builders come from the same class and differ only in the tool name;
		// each call returns a new builder.
		return new Nios2BspLwHalMakefileBuilder("nios2-bsp-update-settings"); //$NON-NLS-1$
	}

	protected ICommandBuilder getQueryCommandBuilder() {
		return new Nios2BspLwHalMakefileBuilder("nios2-bsp-query-settings"); //$NON-NLS-1$
	}

	@Override
	public String getOption(String variable)
	{
		// Returns null for every variable; the option map is not consulted here.
		return null;
	}

	@Override
	public boolean load() {
		// Both maps are emptied first, so after a reload they hold only what this query returns.
		getCurrent().clear();
		getInitial().clear();
		ICommandBuilder command = getQueryCommandBuilder();
		
		//get the bsp name
		try {
			SBTGUIProjectHelper helper = new SBTGUIProjectHelper();
			// The --settings value is the BSP name SBTGUIProjectHelper derives from appDir. If
			// that lookup throws IOException, the stack trace is printed and load returns false
			// before any tool runs, leaving both maps empty.
			command.addOption("--settings", SBTGUIProjectHelper.getBspName(appDir)); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		// The parser below takes the first word of each output line as the setting name.
		command.addOption("--show-names"); //$NON-NLS-1$
		// Each --get and its setting name go in as one option string.
		command.addOption("--get " + CFLAGS_DEBUG_LEVEL); //$NON-NLS-1$
		command.addOption("--get " + CFLAGS_DEFINED_SYMBOLS); //$NON-NLS-1$
		command.addOption("--get " + CFLAGS_OPTIMIZATION); //$NON-NLS-1$
		command.addOption("--get " + CFLAGS_UNDEFINED_SYMBOLS); //$NON-NLS-1$
		command.addOption("--get " + CFLAGS_WARNINGS); //$NON-NLS-1$
		command.addOption("--get " + CFLAGS_USER_FLAGS); //$NON-NLS-1$
		command.addOption("--get " + ASFLAGS); //$NON-NLS-1$
		IExecutable executable = command.toExecutable(appDir);
		IResult result = getExecutor().exec(executable, consoleLog);
		// A nonzero return code leaves both maps empty, since they were cleared above.
		if (result.getReturnCode() != 0) {
			return false;
		}
		// Each line is cut at its first space. For example, "lwhal.make.bsp_asflags -g" gives key
		// "lwhal.make.bsp_asflags" and value "-g", and a value may itself contain spaces. A line
		// with no space gives index -1, and one starting with a space gives 0; both are skipped.
		for (String line : result.getStdout().split(NL)) {
			int index = line.indexOf(" "); //$NON-NLS-1$
			if (index > 0) {
				String key = line.substring(0, index);
				String value = line.substring(index + 1);
				// A name seen again is appended to its existing list instead of replacing it.
				List<String> strings = getValues(key);
				if (strings != null) {
					strings.add(value);
				} else {
					strings = new ArrayList<String>();
					strings.add(value);
					getCurrent().put(key, strings);
				}
			}
		}
		// The snapshot is taken only after the whole output is parsed, so it matches what the tool
		// reported.
		getInitial().putAll(getCurrent());
		return true;
	}

	@Override
	public boolean save() {
		if (isDirty() == false) {
			return true;
		}
		// calculateDelta gets its own map, so adding or removing entries in it does not touch
		// getCurrent().
		Map<String, List<String>> saveMap = new HashMap<String, List<String>>();
		saveMap.putAll(getCurrent());
		ICommandBuilder command = getCommandBuilder();
		
		command.addOption("--settings", settings); //$NON-NLS-1$
		calculateDelta(command, "--set", getInitial(), saveMap); //$NON-NLS-1$

		IExecutable executable = command.toExecutable(appDir);
		IResult result = getExecutor().exec(executable, consoleLog);
		if (result.getReturnCode() != 0) {
			return false;
		}
		// The snapshot moves forward only after a zero return code, and clearing first drops keys
		// that are no longer current.
		getInitial().clear();
		getInitial().putAll(getCurrent());
		return true;
	}
}
