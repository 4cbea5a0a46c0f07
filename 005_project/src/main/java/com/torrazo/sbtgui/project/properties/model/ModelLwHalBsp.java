package com.torrazo.sbtgui.project.properties.model;

import com.torrazo.sbtgui.core.commandline.Executable;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.core.commandline.model.ICommandLine;
import com.torrazo.sbtgui.core.commandline.model.Nios2BspLwHalMakefile;
import com.torrazo.sbtgui.core.process.CommandExecutor;
import com.torrazo.sbtgui.core.process.ICommandExecutor;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.exception.SBTGUIException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;

/**
 * Lightweight BSP Settings model
 * 
 */
public class ModelLwHalBsp implements IModelBsp {

	protected enum Message {GENERATE_DEBUG_SYMBOL,
							DONT_GENERATE_DEBUG_SYMBOL,
							NO_OPT,
							LVL_2_OPT,
							LVL_1_OPT,
							LVL_3_OPT,
							SIZE_OPT,
							LVL1_DEB,
							LVL2_DEB,
							LVL3_DEB,
							ON_OPT
	};

	protected Messages m = new Messages(ModelBsp.class);
	protected String NL = System.getProperty("line.separator");

	/**
	 * Returns the project directory
	 */
	public String getProjectDirectory() {
		return projectDirectory;
	}
	/**
	 * Sets the project directory
	 */
	public void setProjectDirectory(String projectDir) {
		projectDirectory = projectDir;
	}

	/**
	 * @return the macro defined symbol property
	 */
	public IObservableValue getDefinedSymbol() {
		return definedSymbol;
	}

	/**
	 * @return the Undefined symbol property
	 */
	public IObservableValue getUndefinedSymbol() {
		return undefinedSymbol;
	}

	/**
	 * @return the optimization property
	 */
	public IObservableValue getOptimizationLevel() {
		return optimizationLevel;
	}

	/**
	 * @return the debug property
	 */
	public IObservableValue getDebugLevel() {
		return debugLevel;
	}

	/**
	 * @return the warning property
	 */
	public IObservableValue getWarning() {
		return warning;
	}


	/**
	 * @return the user property
	 */
	public IObservableValue getUser() {
		return user;
	}

	/**
	 * @return the ASFlags property
	 */
	public IObservableValue getASFlags() {
		return asFLAGS;
	}

	/**
	 * @return the Error Messages property
	 */
	public IObservableList getErrorMessages() {
		return errorMessagesList;
	}

	/**
	 * This BSP type has no reduced-driver setting, so it returns null. The same applies to the
	 * following getters, and callers must handle null.
	 */
	@Override
	public IObservableValue getReducedDriver() {
		// no Reduced Driver settings
		return null;
	}

	@Override
	public IObservableValue getAltSimOptimized() {
		// no Altsim optimization flag
		return null;
	}

	@Override
	public IObservableValue getCppSupport() {
		// no C++ support flag
		return null;
	}

	@Override
	public IObservableValue getEnableGProf() {
		// no gprof flag
		return null;
	}
	
	@Override
	public IObservableValue getSmallCLib() {
		// no small C library flag
		return null;
	}
	
	public IObservableList getDebugLevelList() {
		return debugLevelList;
	}

	public IObservableList getOptimizationLevelList() {
		return optimizationLevelList;
	}

	public void setCommandExecutor(ICommandExecutor executor) {
		this.executor = executor;

	}

	// Observable for model data
	protected Realm realm = Realm.getDefault();
	/**
	 * Set by the realm thread and polled by the caller in load and save.
	 */
	boolean synced = false;
	IObservableValue definedSymbol = new WritableValue(realm, String.class);
	IObservableValue undefinedSymbol = new WritableValue(realm, String.class);
	IObservableValue optimizationLevel = new WritableValue(realm, int.class);
	IObservableValue debugLevel = new WritableValue(realm, int.class);
	IObservableValue warning = new WritableValue(realm, String.class);
	IObservableValue user = new WritableValue(realm, String.class);
	IObservableValue asFLAGS = new WritableValue(realm, String.class);
	IObservableValue sopcInfo = new WritableValue(realm, String.class);
	IObservableList errorMessagesList = new WritableList(realm, new ArrayList<String>(), String.class);
	IObservableList debugLevelList = new WritableList(realm, new ArrayList<String>(), String.class);
	IObservableList optimizationLevelList = new WritableList(realm, new ArrayList<String>(), String.class);


	// executor used to run the commands from
	ICommandExecutor executor = new CommandExecutor();

	// List of lib paths defined by source files
	ArrayList<String> initialLibPaths = new ArrayList<String>();

	
	HashMap<String,String> debugMap = new HashMap<String,String>();
	HashMap<String,String> optimizationMap = new HashMap<String,String>();

	// Associated project directory
	protected File projectDir;
	File settings;
	String projectDirectory = null;

	protected ICommandLine bspMakefile = null;

	/**
	 * Returns BSP makefile model
	 * 
	 * @return
	 */
	protected ICommandLine getMakefile() {
		// Created on first use, so settings must be non-null by then.
		if (bspMakefile == null) {
			bspMakefile = new Nios2BspLwHalMakefile(projectDir, settings.getPath());
		}
		return bspMakefile;
	}

	/**
	 * @param bspSettings
	 * @param eclipseProject
	 */
	public ModelLwHalBsp(File bspSettings, File eclipseProject) {
		projectDir = eclipseProject;
		settings = bspSettings;
		// The list order must match the index keys in debugMap and optimizationMap below, because
		// combo indices are looked up by position.
		getDebugLevelList().add(m.getString(Message.DONT_GENERATE_DEBUG_SYMBOL));
		getDebugLevelList().add(m.getString(Message.GENERATE_DEBUG_SYMBOL));
		getDebugLevelList().add(m.getString(Message.LVL1_DEB));
		getDebugLevelList().add(m.getString(Message.LVL2_DEB));
		getDebugLevelList().add(m.getString(Message.LVL3_DEB));
		getOptimizationLevelList().add(m.getString(Message.NO_OPT));
		getOptimizationLevelList().add(m.getString(Message.ON_OPT));
		getOptimizationLevelList().add(m.getString(Message.LVL_1_OPT));
		getOptimizationLevelList().add(m.getString(Message.LVL_2_OPT));
		getOptimizationLevelList().add(m.getString(Message.LVL_3_OPT));
		getOptimizationLevelList().add(m.getString(Message.SIZE_OPT));

		// Each map holds both directions in one table: index string to compiler flag, and compiler
		// flag back to index. Keys never collide because indices are digits and flags start with
		// "-" or are empty.
		debugMap.put("0","");
		debugMap.put("1", "-g");
		debugMap.put("2", "-g1");
		debugMap.put("3", "-g2");
		debugMap.put("4", "-g3");
		debugMap.put("", "0");
		debugMap.put("-g", "1");
		debugMap.put("-g1", "2");
		debugMap.put("-g2", "3");
		debugMap.put("-g3", "4");
		optimizationMap.put("0", "-O0");
		optimizationMap.put("1", "-O");
		optimizationMap.put("2", "-O1");
		optimizationMap.put("3", "-O2");
		optimizationMap.put("4", "-O3");
		optimizationMap.put("5", "-Os");
		optimizationMap.put("-O0", "0");
		optimizationMap.put("-O", "1");
		optimizationMap.put("-O1", "2");
		optimizationMap.put("-O2", "3");
		optimizationMap.put("-O3", "4");
		optimizationMap.put("-Os", "5");
	}
	
	public boolean isWindows = System.getProperty("os.name").startsWith("Windows");
	public IExecutor e = new Executor();
	public IResult getSopcInfoFromFile(){
		IResult iresult = null;
		// On Windows the inner quotes around the Tcl command need an extra backslash escape. Both
		// branches run the same query in projectDir with settings.bsp.
		if(isWindows)
			iresult = e.exec(new Executable("nios2-bsp-query-settings --settings settings.bsp --cmd \\\"puts [ get_sopcinfo_file ]\\\"", projectDir, isWindows), true);
		else
			iresult = e.exec(new Executable("nios2-bsp-query-settings --settings settings.bsp --cmd \"puts [ get_sopcinfo_file ]\"", projectDir, isWindows), true);
			
		return iresult;
	}

	public void load() throws SBTGUIException {
		if (!getMakefile().load()){
			throw new SBTGUIException("Unable to load BSP settings");
		}		
		
		/** get the sopcinfo filepath from the settings file and 
		 *  process the result
		 */
		final IResult result = getSopcInfoFromFile();
		// Clear the flag before scheduling the sync, so the wait below cannot see a true left over
		// from an earlier run.
		setSynced(false);
		// Observables may only be set inside their realm, so the sync runs through realm.exec.
		realm.exec(new Runnable() {
			public void run() {
				syncUIWithModel();
				// set sopc parameters
				getSopcInfo().setValue(result.getStdout().trim());

			}
		});

		// This blocks the calling thread until syncUIWithModel sets synced. If realm.exec defers
		// the runnable and this runs on the realm's own thread, the loop never ends.
		while (!synced)
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

	}

	/**
	 * Sync flag
	 * 
	 * @param synced
	 */
	protected void setSynced(boolean synced) {
		this.synced = synced;
	}

	protected void syncUIWithModel() {
		getASFlags().setValue(getMakefile().getValue("lwhal.make.bsp_asflags"));
		getDefinedSymbol().setValue(getMakefile().getValue("lwhal.make.bsp_cflags_defined_symbols"));
		getUndefinedSymbol().setValue(getMakefile().getValue("lwhal.make.bsp_cflags_undefined_symbols"));
		getWarning().setValue(getMakefile().getValue("lwhal.make.bsp_cflags_warnings"));
		getUser().setValue(getMakefile().getValue("lwhal.make.bsp_cflags_user_flags"));

		/**
		 * check if the input string is any of them from the hashmap if not, add
		 * the string to the hashmap with a proper pointer value
		 */
		String optimization = getMakefile().getValue("lwhal.make.bsp_cflags_optimization");
		// A flag that none of the six choices covers, such as "-O3 -funroll-loops", is added as a
		// combo entry and mapped both ways under the index it takes in the list, so "-Os" keeps its
		// "5" entry.
		if (!optimizationMap.containsKey(optimization)) {
			getOptimizationLevelList().add(optimization);
			String index = String.valueOf(getOptimizationLevelList().size() - 1);
			optimizationMap.put(optimization, index);
			optimizationMap.put(index, optimization);
		}
		// Combo selections are stored as indices, so the flag is looked up to its index string and
		// parsed, e.g. "-O2" maps to "3" and becomes 3.
		optimizationLevel.setValue(Integer.parseInt(optimizationMap.get(optimization)));
		String debug = getMakefile().getValue("lwhal.make.bsp_cflags_debug");
		// The settings use "none" for no debug flags, which maps to the empty string at index 0.
		if (debug != null && debug.equals("none"))
			debug = "";
		// As with optimization, an unknown debug flag is appended to the list and mapped both ways
		// under its list index, after the five standard debug choices at indices 0 to 4.
		if (!debugMap.containsKey(debug)) {
			getDebugLevelList().add(debug);
			String index = String.valueOf(getDebugLevelList().size() - 1);
			debugMap.put(debug, index);
			debugMap.put(index, debug);
		}
		debugLevel.setValue(Integer.parseInt(debugMap.get(debug)));

		setSynced(true);
	}

	protected void syncModelWithUI() {
		// change all the radio indices to the corresponding strings using hashmap and store
		String debug = debugMap.get(debugLevel.getValue().toString());
		String defSym = "";
		String undefSym = "";
		String optimization = "";
		String userFlag = "";
		String warningFlag = "";
		String asFlags = "";
		// A null or empty value is written as "", so the makefile never receives null for these
		// text properties.
		asFlags = asFLAGS.getValue() == null ? "" : asFLAGS.getValue().toString().equals("") ? "" : asFLAGS.getValue().toString();
		defSym = definedSymbol.getValue() == null ? "" : definedSymbol.getValue().toString().equals("") ? "" : definedSymbol.getValue().toString();
		undefSym = undefinedSymbol.getValue() == null ? "" : undefinedSymbol.getValue().toString().equals("") ? "" : undefinedSymbol.getValue().toString();
		optimization = optimizationMap.get(optimizationLevel.getValue().toString());
		userFlag = user.getValue() == null ? "" : user.getValue().toString().equals("") ? "" : user.getValue().toString();
		warningFlag = warning.getValue() == null ? "" : warning.getValue().toString().equals("") ? "" : warning.getValue().toString();
		getMakefile().setValue("lwhal.make.bsp_cflags_debug", debug);
		getMakefile().setValue("lwhal.make.bsp_cflags_defined_symbols", defSym);
		getMakefile().setValue("lwhal.make.bsp_cflags_undefined_symbols", undefSym);
		getMakefile().setValue("lwhal.make.bsp_cflags_optimization", optimization);
		getMakefile().setValue("lwhal.make.bsp_cflags_user_flags", userFlag);
		getMakefile().setValue("lwhal.make.bsp_cflags_warnings", warningFlag);
		getMakefile().setValue("lwhal.make.bsp_asflags", asFlags);
		setSynced(true);
	}

	public boolean save() throws SBTGUIException {
		setSynced(false);
		realm.exec(new Runnable() {
			public void run() {
				syncModelWithUI();
			}
		});
		// Same wait as in load, so the dirty check below sees the values written by
		// syncModelWithUI.
		while (!synced)
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

		// A false return means nothing changed and nothing was written. An exception means the
		// write failed.
		if (!getMakefile().isDirty())
			return false;

		if (!getMakefile().save()) {
			throw new SBTGUIException("Unable to save BSP settings");
		}

		return true;
	}

	public IObservableValue getSopcInfo() {
		return sopcInfo;
	}

}
