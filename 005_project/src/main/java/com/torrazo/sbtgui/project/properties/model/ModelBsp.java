/*
 * Holds the HAL BSP settings that the page edits as observable values and copies them between
 * those values and a Nios2BspMakefile. syncUIWithModel reads each setting from the makefile into
 * the observables, turning "1" into a checked box and flag strings into combo indexes.
 * syncModelWithUI does the reverse and writes every value back. Both go through getMakefile, which
 * builds the makefile on first use and then reuses it. Both also work on the inherited debug and
 * optimisation maps and lists, which grow when the makefile holds a flag the lists lack.
 */
package com.torrazo.sbtgui.project.properties.model;

import com.torrazo.sbtgui.core.commandline.model.ICommandLine;
import com.torrazo.sbtgui.core.commandline.model.Nios2BspMakefile;

import java.io.File;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;

/**
 * The MODEL for a HAL BSP, mapping the UI values to the BSP settings.
 */
public class ModelBsp extends ModelLwHalBsp implements IModelBsp  {
	
	@Override
	public IObservableValue getReducedDriver() {
		return reducedDriver;
	}

	@Override
	public IObservableValue getAltSimOptimized() {
		return alt_sim_optimized;
	}

	@Override
	public IObservableValue getCppSupport() {
		return cppSupport;
	}

	@Override
	public IObservableValue getEnableGProf() {
		return enableGProf;
	}

	@Override
	public IObservableValue getSmallCLib() {
		return smallCLib;
	}
	
	/**
	 * Only passes both files to the base class; the makefile is not built until getMakefile is
	 * first called.
	 */
	public ModelBsp(File bspSettings, File projectDir) {
		super(bspSettings, projectDir);
	}

	/**
	 * syncUIWithModel fills each of these five from one hal.enable_* key, and syncModelWithUI
	 * writes it back as "1" or "0".
	 */
	IObservableValue reducedDriver = new WritableValue(realm, Boolean.class);
	IObservableValue alt_sim_optimized = new WritableValue(realm, Boolean.class);
	IObservableValue cppSupport = new WritableValue(realm, Boolean.class);
	IObservableValue enableGProf = new WritableValue(realm, Boolean.class);
	IObservableValue smallCLib = new WritableValue(realm, Boolean.class);

	/**{@inheritDoc}**/
	@Override
	protected ICommandLine getMakefile() {
		// Built from the project directory and the settings file path on the first call, so every
		// later read and write uses the same makefile object.
		if (bspMakefile == null) {
			bspMakefile = new Nios2BspMakefile(projectDir, settings.getPath());
		}
		return bspMakefile;
	}

	/**{@inheritDoc}**/
	@Override
	protected void syncUIWithModel() {
		// A setting counts as enabled only when the makefile holds exactly "1"; any other text,
		// such as "0" or "true", leaves the box unchecked.
		getAltSimOptimized().setValue(getMakefile().getValue(
				"hal.enable_sim_optimize").equals("1"));
		getCppSupport().setValue(
				getMakefile().getValue("hal.enable_c_plus_plus").equals("1"));
		getEnableGProf().setValue(
				getMakefile().getValue("hal.enable_gprof").equals("1"));
		getSmallCLib().setValue(
				getMakefile().getValue("hal.enable_small_c_library").equals("1"));
		getReducedDriver().setValue(
				getMakefile().getValue("hal.enable_reduced_device_drivers").equals("1"));

		// The text flags are copied as they stand, with no mapping.
		getASFlags().setValue(getMakefile().getValue("hal.make.bsp_asflags"));
		getDefinedSymbol().setValue(
				getMakefile().getValue(
						"hal.make.bsp_cflags_defined_symbols"));
		getUndefinedSymbol().setValue(
				getMakefile().getValue(
						"hal.make.bsp_cflags_undefined_symbols"));
		getWarning().setValue(
				getMakefile().getValue("hal.make.bsp_cflags_warnings"));
		getUser().setValue(
				getMakefile().getValue("hal.make.bsp_cflags_user_flags"));

		// An optimisation flag not in the map is added at its list index in both directions, so the
		// combo shows it and saving writes it back unchanged.
		String optimization = getMakefile().getValue("hal.make.bsp_cflags_optimization");
		if (!optimizationMap.containsKey(optimization)) {
			// For example, if the list holds six entries, an unknown "-O4" is appended at position
			// 6 and stored as both "-O4"→"6" and "6"→"-O4", so the combo selects position 6.
			getOptimizationLevelList().add(optimization);
			String index = String.valueOf(getOptimizationLevelList().size() - 1);
			optimizationMap.put(optimization, index);
			optimizationMap.put(index, optimization);
		}
		// For a flag added just above, the stored value is its decimal list index, which parseInt
		// reads back as the combo selection.
		optimizationLevel.setValue(Integer.parseInt(optimizationMap
				.get(optimization)));

		String debug = getMakefile().getValue("hal.make.bsp_cflags_debug");
		// "none" is treated like an empty flag, so it is looked up, and added if needed, under the
		// empty-string key.
		if (debug.equals("none")) {
			debug = "";
		}
		// An unknown debug flag also takes its list index, after the five built-in choices 0 to 4.
		if (! debugMap.containsKey(debug)) {
			getDebugLevelList().add(debug);
			String index = String.valueOf(getDebugLevelList().size() - 1);
			debugMap.put(debug, index);
			debugMap.put(index, debug);
		}
		debugLevel.setValue(Integer.parseInt(debugMap.get(debug)));

		// Set only after every field above has been copied.
		setSynced(true);
	}

	/**{@inheritDoc}**/
	@Override
	protected void syncModelWithUI() {
		// Each Boolean becomes "1" or "0", the form syncUIWithModel reads back as checked or
		// unchecked.
		String enableReducedDeviceDrivers = reducedDriver.getValue().equals(
				true) ? "1" : "0";
		String altSimOptimized = alt_sim_optimized.getValue().equals(true) ? "1"
				: "0";
		String CPPSupport = cppSupport.getValue().equals(true) ? "1"
				: "0";
		String smallCLib = this.smallCLib.getValue().equals(true) ? "1" : "0";
		String enableGProf = this.enableGProf.getValue().equals(true) ? "1"
				: "0";
		// The selected combo index is turned back into a flag through the same two-way map, so a
		// custom entry yields the exact text that was read.
		String debug = debugMap.get(debugLevel.getValue().toString());
		String none = "";
		// Null and empty text both become the empty string, so the makefile never receives null
		// for any of the free-text flags.
		String asFlags = asFLAGS.getValue() == null ? none
				: asFLAGS.getValue().toString().equals("") ? none : asFLAGS
						.getValue().toString();
		String defSym = definedSymbol.getValue() == null ? none
				: definedSymbol.getValue().toString().equals("") ? none
						: definedSymbol.getValue().toString();
		String undefSym = undefinedSymbol.getValue() == null ? none
				: undefinedSymbol.getValue().toString().equals("") ? none
						: undefinedSymbol.getValue().toString();
		String optimization = optimizationMap
				.get(optimizationLevel.getValue().toString());
		String userFlag = user.getValue() == null ? none
				: user.getValue().toString().equals("") ? none : user.getValue()
						.toString();
		String warningFlag = warning.getValue() == null ? none
				: warning.getValue().toString().equals("") ? none : warning
						.getValue().toString();

		// Each of the twelve keys read by syncUIWithModel is written back here.
		getMakefile().setValue("hal.make.bsp_cflags_debug", debug);
		getMakefile().setValue("hal.make.bsp_cflags_defined_symbols", defSym);
		getMakefile().setValue("hal.make.bsp_cflags_undefined_symbols",
				undefSym);
		getMakefile()
				.setValue("hal.make.bsp_cflags_optimization", optimization);
		getMakefile().setValue("hal.make.bsp_cflags_user_flags", userFlag);
		getMakefile().setValue("hal.make.bsp_cflags_warnings", warningFlag);

		getMakefile().setValue("hal.enable_c_plus_plus", CPPSupport);
		getMakefile().setValue("hal.enable_gprof", enableGProf);
		getMakefile().setValue("hal.enable_reduced_device_drivers",
				enableReducedDeviceDrivers);
		getMakefile().setValue("hal.enable_sim_optimize", altSimOptimized);
		getMakefile().setValue("hal.enable_small_c_library", smallCLib);

		getMakefile().setValue("hal.make.bsp_asflags", asFlags);
		setSynced(true);
	}
	
}
