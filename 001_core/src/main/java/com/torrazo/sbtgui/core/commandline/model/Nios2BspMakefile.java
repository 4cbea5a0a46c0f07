/*
 * Loads and saves HAL BSP settings by running nios2-bsp-query-settings and
 * nios2-bsp-update-settings. The settings cover compiler flags, assembler flags and five
 * hal.enable_* settings. load builds one query with a --get for each of the twelve setting names,
 * reads the tool's stdout line by line into the current map, and then copies that map into the
 * initial snapshot. save does nothing when no change is reported. Otherwise calculateDelta turns
 * the snapshot and a copy of the current values into --set options, and a successful run makes the
 * current values the new snapshot. This class does not override getExecutor and runs through the
 * inherited one.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.core.commandline.builder.Nios2BspMakefileBuilder;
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
 */
@SuppressWarnings("nls")
public class Nios2BspMakefile extends AbstractCommandLine implements
		ICommandLine {

	/**
	 * Each name is used verbatim, both in the --get options of load and as a key and value in the
	 * option map.
	 */
	public final static String ENABLE_SIM_OPTIMIZE = "hal.enable_sim_optimize";
	public final static String ENABLE_C_PLUS_PLUS = "hal.enable_c_plus_plus";
	public final static String ENABLE_REDUCED_DEVICE_DRIVERS = "hal.enable_reduced_device_drivers";
	public final static String ENABLE_GPROF = "hal.enable_gprof";
	public final static String CFLAGS_DEBUG_LEVEL = "hal.make.bsp_cflags_debug";
	public final static String CFLAGS_DEFINED_SYMBOLS = "hal.make.bsp_cflags_defined_symbols";
	public final static String CFLAGS_UNDEFINED_SYMBOLS = "hal.make.bsp_cflags_undefined_symbols";
	public final static String CFLAGS_OPTIMIZATION = "hal.make.bsp_cflags_optimization";
	public final static String CFLAGS_WARNINGS = "hal.make.bsp_cflags_warnings";
	public final static String CFLAGS_USER_FLAGS = "hal.make.bsp_cflags_user_flags";
	public final static String ENABLE_SMALL_C_LIB = "hal.enable_small_c_library";
	public final static String ASFLAGS = "hal.make.bsp_asflags";
	
	private File appDir;
	/**
	 * Path handed to --settings on save; load instead asks SBTGUIProjectHelper for the BSP name
	 * under appDir.
	 */
	private String settings;
	private final static String NL = System.getProperty("line.separator"); //$NON-NLS-1$
	/**
	 * Forwarded to every exec call; the two-argument constructor passes true.
	 */
	private boolean consoleLog;

	/**
	 * Modify Nios II BSP settings.
	 * 
	 * @param appDir
	 * @param settings
	 */
	public Nios2BspMakefile(File appDir, String settings) {
		this(appDir, settings, true);
	}

	/**
	 * Modify Nios II BSP settings.
	 * 
	 * @param appDir
	 * @param settings
	 * @param consoleLog
	 */
	public Nios2BspMakefile(File appDir, String settings, boolean consoleLog) {
		this.settings = settings;
		this.appDir = appDir;
		this.consoleLog = consoleLog;
	}

	@Override
	protected void initializeOptionMap() {
		setOptionMap = new LinkedHashMap<String, String>();
		// Identity mapping: the setting name doubles as the option text, and LinkedHashMap keeps
		// this put order.
		setOptionMap
				.put(CFLAGS_DEFINED_SYMBOLS, CFLAGS_DEFINED_SYMBOLS);
		setOptionMap
				.put(CFLAGS_UNDEFINED_SYMBOLS, CFLAGS_UNDEFINED_SYMBOLS);
		setOptionMap.put(CFLAGS_OPTIMIZATION,
				CFLAGS_OPTIMIZATION);
		setOptionMap
				.put(CFLAGS_DEBUG_LEVEL, CFLAGS_DEBUG_LEVEL);
		setOptionMap.put(CFLAGS_WARNINGS, CFLAGS_WARNINGS);
		setOptionMap.put(ENABLE_SIM_OPTIMIZE,
				ENABLE_SIM_OPTIMIZE);
		setOptionMap.put(ENABLE_REDUCED_DEVICE_DRIVERS,
				ENABLE_REDUCED_DEVICE_DRIVERS);
		setOptionMap.put(ENABLE_C_PLUS_PLUS,
				ENABLE_C_PLUS_PLUS);
		setOptionMap.put(ENABLE_GPROF, ENABLE_GPROF);
		setOptionMap.put(ENABLE_SMALL_C_LIB,
				ENABLE_SMALL_C_LIB);
		setOptionMap.put(CFLAGS_USER_FLAGS,
				CFLAGS_USER_FLAGS);
		setOptionMap.put(ASFLAGS, ASFLAGS);
	}

	@Override
	protected ICommandBuilder getCommandBuilder() {
		// A new builder is returned on each call, so no option from one save leaks into the next.
		return new Nios2BspMakefileBuilder("nios2-bsp-update-settings"); //$NON-NLS-1$
	}

	protected ICommandBuilder getQueryCommandBuilder() {
		return new Nios2BspMakefileBuilder("nios2-bsp-query-settings"); //$NON-NLS-1$
	}

	@Override
	public String getOption(String variable) {
		// Returns null whatever is asked; setOptionMap is not used by this method.
		return null;
	}

	@Override
	public boolean load() {
		// Both maps start empty, so a failed reload leaves nothing from the previous load behind.
		getCurrent().clear();
		getInitial().clear();
		ICommandBuilder command = getQueryCommandBuilder();

		//get the bsp name
		try {
			SBTGUIProjectHelper helper = new SBTGUIProjectHelper();
			// If reading the BSP name from appDir throws IOException, the trace is printed and
			// load returns false before any query runs.
			command.addOption("--settings", SBTGUIProjectHelper.getBspName(appDir)); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		// The parsing loop below treats the first word of each output line as the setting name.
		command.addOption("--show-names"); //$NON-NLS-1$
		// Each --get is added together with its name as a single option string, twelve in all.
		command.addOption("--get " + CFLAGS_DEBUG_LEVEL); //$NON-NLS-1$
		command.addOption("--get " + CFLAGS_DEFINED_SYMBOLS); //$NON-NLS-1$
		command.addOption("--get " + CFLAGS_OPTIMIZATION); //$NON-NLS-1$
		command.addOption("--get " + CFLAGS_UNDEFINED_SYMBOLS); //$NON-NLS-1$
		command.addOption("--get " + CFLAGS_WARNINGS); //$NON-NLS-1$
		command.addOption("--get " + CFLAGS_USER_FLAGS); //$NON-NLS-1$
		command.addOption("--get " + ENABLE_C_PLUS_PLUS); //$NON-NLS-1$
		command.addOption("--get " + ENABLE_GPROF); //$NON-NLS-1$
		command.addOption("--get " + ENABLE_REDUCED_DEVICE_DRIVERS); //$NON-NLS-1$
		command.addOption("--get " + ENABLE_SIM_OPTIMIZE); //$NON-NLS-1$
		command.addOption("--get " + ENABLE_SMALL_C_LIB); //$NON-NLS-1$
		command.addOption("--get " + ASFLAGS); //$NON-NLS-1$

		IExecutable executable = command.toExecutable(appDir);
		IResult result = getExecutor().exec(executable, consoleLog);
		// On a nonzero return code both maps stay empty, since they were cleared above.
		if (result.getReturnCode() != 0) {
			return false;
		}
		// Lines are split on the platform line separator and each is cut at its first space. For
		// example, "hal.enable_gprof false" gives key "hal.enable_gprof" and value "false". Lines
		// with no space (index -1) or a leading space (index 0) are dropped.
		for (String line : result.getStdout().split(NL)) {
			int index = line.indexOf(" "); //$NON-NLS-1$
			if (index > 0) {
				String key = line.substring(0, index);
				String value = line.substring(index + 1);
				// A repeated name adds its value to the list already stored for it, so multi-line
				// settings keep every value in output order.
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
		// The snapshot is copied from the freshly parsed values, so a later isDirty check starts
		// from what the tool reported.
		getInitial().putAll(getCurrent());
		return true;
	}

	@Override
	public boolean save() {
		if (isDirty() == false) {
			return true;
		}
		// A separate map goes to calculateDelta, so entries it adds or removes there do not alter
		// getCurrent().
		Map<String, List<String>> saveMap = new HashMap<String, List<String>>();
		saveMap.putAll(getCurrent());
		ICommandBuilder command = getCommandBuilder();

		// The --settings path comes from the constructor and is placed before every --set option.
		command.addOption("--settings", settings); //$NON-NLS-1$
		calculateDelta(command, "--set", getInitial(), //$NON-NLS-1$
				saveMap);

		IExecutable executable = command.toExecutable(appDir);
		IResult result = getExecutor().exec(executable, consoleLog);
		if (result.getReturnCode() != 0) {
			return false;
		}
		// Only a zero return code reaches here. The snapshot is cleared and refilled so keys
		// absent from current disappear.
		getInitial().clear();
		getInitial().putAll(getCurrent());
		return true;
	}
}
