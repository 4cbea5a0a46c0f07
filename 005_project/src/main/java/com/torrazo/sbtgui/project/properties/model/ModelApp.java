/*
 * Exposes the settings of a Nios II application makefile as Eclipse data-binding observable values
 * and lists, all created in the default realm, so they can be bound and edited. load(config) runs
 * inside realm.exec and copies makefile keys into the observables, and reads the managed flag from
 * the project nature. save(config) writes the observables back under the same keys, saves the
 * makefile, and then adds or removes the managed nature. Optimization and debug levels are held as
 * integer positions in two label lists and are translated to and from compiler flags through
 * two-way string maps. Those lists and maps are shared state that grows when a makefile holds a
 * flag outside the predefined set.
 */
package com.torrazo.sbtgui.project.properties.model;

import com.torrazo.sbtgui.core.commandline.model.IBuildConfigurationMakefileCommandLine;
import com.torrazo.sbtgui.core.commandline.model.Nios2AppBuildConfigurationCommandLine;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.exception.SBTGUIException;
import com.torrazo.sbtgui.project.nature.SBTGUIManagedNature;
import com.torrazo.sbtgui.project.properties.ThrowableLoggerRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ModelApp extends AbstractNios2MakefileProject implements IModelApp, INios2MakefileProject {
	
	/**
	 * Keys for the localized level labels. Their declaration order has no effect, because the
	 * constructor adds the labels in its own order, and that order fixes the integer value of each
	 * level.
	 */
	private enum Message {
	     GENERATE_DEBUG_SYMBOL,
         DONT_GENERATE_DEBUG_SYMBOL,
         NO_OPT,
         LVL_2_OPT,
         LVL_1_OPT,
         LVL_3_OPT,
         SIZE_OPT,
         LVL1_DEB,
         LVL2_DEB,
         LVL3_DEB,
         ON_OPT;
	}
	
	private Messages messages = new Messages(ModelApp.class);
	
	@Override
	public Realm getRealm() {
		return realm;
	}

	@Override
	public IObservableValue getBuildConfig() {
		return buildConfig;
	}
	
	@Override
	public IObservableValue getBuildConfigIndex() {
		return buildConfigIndex;
	}
	
	@Override
	public IObservableList getBuildConfigs() {
		return buildConfigs;
	}

	@Override
	public IObservableValue getLDFlags() {
		return ldFlags;
	}
	
	@Override
	public IObservableValue getDefinedSymbol() {
		return definedSymbol;
	}

	@Override
	public IObservableValue getUndefinedSymbol() {
		return undefinedSymbol;
	}

	@Override
	public IObservableValue getOptimizationLevel() {
		return optimizationLevel;
	}

	@Override
	public IObservableValue getDebugLevel() {
		return debugLevel;
	}

	@Override
	public IObservableValue getWarning() {
		return warning;
	}

	@Override
	public IObservableValue getUser() {
		return user;
	}

	@Override
	public IObservableList getLibraryPaths() {
		return libraryPaths;
	}
	
	@Override
	public IObservableValue getBspPath() {
		return bspPath;
	}
	
	@Override
	public IObservableValue getElfName() {
		return elfName;
	}

	@Override
	public IObservableValue getCreateDump() {
		return createDump;
	}
	
	@Override
	public IObservableValue getASFlags() {
		return asFlags;
	}
	
	@Override
	public IObservableList getAppIncDir() {
		return appIncDir;
	}

	@Override
	public IObservableList getAppLibDir() {
		return appLibDir;
	}

	@Override
	public IObservableList getAppLibName() {
		return appLibName;
	}
	
	@Override
	public IObservableValue getManaged() {
		return managed;
	}
	
	@Override
	public IObservableList getDebugLevelList() {
		return debugLevelList;
	}
	
	@Override
	public IObservableList getOptimizationLevelList() {
		return optimizationLevelList;
	}
	
	/**
	 * Returns the live list built in the constructor, not a copy. It holds sixteen observables,
	 * and leaves out buildConfig, buildConfigIndex, buildConfigs and the two level-label lists.
	 */
	@Override
	public ArrayList<IObservable> getObservables() {
		return observables;
	}

	/**
	 * Captured once, when the field is initialized, so every observable below and the realm.exec
	 * call in load use the default realm that is current when the model is constructed.
	 */
	Realm                   realm                   = Realm.getDefault();
	IObservableValue        buildConfigIndex        = new WritableValue(realm, Integer.valueOf(-1), int.class);
	IObservableValue        buildConfig             = new WritableValue(realm, null, BuildConfiguration.class);
	AtomicWritableList      buildConfigs            = new AtomicWritableList(realm, new ArrayList<BuildConfiguration>(), BuildConfiguration.class);
	IObservableValue        managed                 = new WritableValue(realm, null, Boolean.class);
	IObservableValue        elfName                 = new WritableValue(realm, null, String.class);
	IObservableValue        definedSymbol           = new WritableValue(realm, null, String.class);
	IObservableValue        undefinedSymbol         = new WritableValue(realm, null, String.class);
	/**
	 * Both levels are positions in their label lists, and not flag strings; the maps below turn a
	 * position into the makefile flag.
	 */
	IObservableValue        optimizationLevel       = new WritableValue(realm, null, Integer.TYPE);
	IObservableValue        debugLevel              = new WritableValue(realm, null, Integer.TYPE);
	IObservableValue        warning                 = new WritableValue(realm, null, String.class);
	IObservableValue        user                    = new WritableValue(realm, null, String.class);
	/**
	 * Starts as an empty string, while the other string values start as null until load sets them.
	 */
	IObservableValue        bspPath                 = new WritableValue(realm, "", String.class);
	IObservableValue        createDump              = new WritableValue(realm, null, Boolean.TYPE);
	IObservableValue        asFlags                 = new WritableValue(realm, null, String.class);
	IObservableValue        ldFlags                 = new WritableValue(realm, null, String.class);
	IObservableList         libraryPaths            = new WritableList(realm, new ArrayList(), String.class);
	IObservableList         debugLevelList          = new WritableList(realm, new ArrayList(), String.class);
	IObservableList         optimizationLevelList   = new WritableList(realm, new ArrayList(), String.class);
	IObservableList         appIncDir               = new WritableList(realm, new ArrayList(), String.class);
	IObservableList         appLibDir               = new WritableList(realm, new ArrayList(), String.class);
	IObservableList         appLibName              = new WritableList(realm, new ArrayList(), String.class);
	ArrayList<IObservable>  observables             = new ArrayList<IObservable>();
	/**
	 * Holds both directions in one map, position string to flag and flag to position string. A
	 * custom flag therefore needs two puts to stay reversible.
	 */
	HashMap<String,String>  debugMap                = new HashMap<String,String>();
	HashMap<String,String>  optimizationMap         = new HashMap<String,String>();

	protected File projectDir;
	IProject project;

	private IBuildConfigurationMakefileCommandLine appMakefile;

	@Override
	protected IBuildConfigurationMakefileCommandLine getMakefile() {
		// Created on first use, so projectDir must already be assigned; the constructor assigns it
		// before anything calls this method.
		if (appMakefile == null) {
			appMakefile = new Nios2AppBuildConfigurationCommandLine(projectDir);
		}
		return appMakefile;
	}

	/**
	 * Field initializers have already created every observable by the time this body runs. The
	 * order in which labels are added makes the list position equal to the level number used by
	 * the maps.
	 */
	public ModelApp(File projectDir, IProject project) {
		this.projectDir = projectDir;
		this.project = project;
		
		// Populate the debug level strings
		getDebugLevelList().add(messages.getString(Message.DONT_GENERATE_DEBUG_SYMBOL));
		getDebugLevelList().add(messages.getString(Message.GENERATE_DEBUG_SYMBOL));
		getDebugLevelList().add(messages.getString(Message.LVL1_DEB));
		getDebugLevelList().add(messages.getString(Message.LVL2_DEB));
		getDebugLevelList().add(messages.getString(Message.LVL3_DEB));

		// Populate the optimization level strings
		getOptimizationLevelList().add(messages.getString(Message.NO_OPT));
		getOptimizationLevelList().add(messages.getString(Message.ON_OPT));
		getOptimizationLevelList().add(messages.getString(Message.LVL_1_OPT));
		getOptimizationLevelList().add(messages.getString(Message.LVL_2_OPT));
		getOptimizationLevelList().add(messages.getString(Message.LVL_3_OPT));
		getOptimizationLevelList().add(messages.getString(Message.SIZE_OPT));
		
		// Maps are bidirectional between the general values and what is used in the Makefile
		debugMap.put("0", "");
		// Example: level 2 is saved as -g1, and -g1 loads back as 2. Level 0 is saved as an empty
		// value, and an empty value loads as 0.
		debugMap.put("1", "-g");
		debugMap.put("2", "-g1");
		debugMap.put("3", "-g2");
		debugMap.put("4", "-g3");		
		debugMap.put("", "0");
		debugMap.put("-g", "1");
		debugMap.put("-g1", "2");
		debugMap.put("-g2", "3");
		debugMap.put("-g3", "4");		
		
		// Six predefined levels, 0 to 5, line up with the six optimization labels. Example: -O2
		// loads as 3, and 3 saves as -O2.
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
		
		
		// Add all the observables to observables list
		observables.add(elfName);
		observables.add(definedSymbol);
		observables.add(undefinedSymbol);
		observables.add(optimizationLevel);
		observables.add(debugLevel);
		observables.add(warning);
		observables.add(user);
		observables.add(bspPath);
		observables.add(libraryPaths);
		observables.add(createDump);
		observables.add(asFlags);
		observables.add(ldFlags);
		observables.add(appLibDir);
		observables.add(appIncDir);
		observables.add(appLibName);
		observables.add(managed);
	}

	
	/**
	 * Both this method and the runnable's run are synchronized. All observable updates happen
	 * inside realm.exec, which runs the runnable in the model's realm.
	 */
	@Override
	public synchronized void load(final String config) throws SBTGUIException {
		ThrowableLoggerRunnable logger = new ThrowableLoggerRunnable() {
			@Override
			public synchronized void run() {
				// A failed makefile load stops the runnable before any observable changes, so the
				// previous values stay in place.
				if(!getMakefile().load(config)) {
					throw new RuntimeException("Unable to load from Makefile");
				}
				if (project != null) {
					//If they gave us a project, check the project nature to set the managed value
					try {
						// When no project was given, managed keeps whatever value it had before,
						// null on a fresh model.
						managed.setValue(project.hasNature("com.torrazo.sbtgui.project.SBTGUIManagedNature"));
					} catch (CoreException e) {
						throw new RuntimeException("Unable to determine project nature", e);
					}
				}
				
				elfName.setValue(getMakefile().getValue("ELF"));				
				definedSymbol.setValue(getMakefile().getValue("APP_CFLAGS_DEFINED_SYMBOLS"));
				undefinedSymbol.setValue(getMakefile().getValue("APP_CFLAGS_UNDEFINED_SYMBOLS"));
				warning.setValue(getMakefile().getValue("APP_CFLAGS_WARNINGS"));
				user.setValue(getMakefile().getValue("APP_CFLAGS_USER_FLAGS"));
				bspPath.setValue(getMakefile().getValue("BSP_ROOT_DIR"));
				String value=getMakefile().getValue("CREATE_OBJDUMP");
				// Only the exact string "1" gives true, and any other text gives false. A missing
				// key leaves createDump unchanged.
				if (value!=null) createDump.setValue(value.equals("1")?true:false);
				asFlags.setValue(getMakefile().getValue("APP_ASFLAGS_USER"));
				ldFlags.setValue(getMakefile().getValue("APP_LDFLAGS_USER"));
		
				//optimization level
				String optimization = getMakefile().getValue("APP_CFLAGS_OPTIMIZATION");
				// Added entries remain in the list and the map for the model's lifetime. Loading
				// the same custom flag again finds it and reuses its index, while different custom
				// flags accumulate. Example: -Ofast gets index 6, and a later -Ofoo gets index 7.
				if(!optimizationMap.containsKey(optimization)) {
					//custom value (e.g. -Ofast), appended after the six predefined levels
					getOptimizationLevelList().add(optimization);
					String index = String.valueOf(getOptimizationLevelList().size() - 1);
					optimizationMap.put(optimization, index);
					optimizationMap.put(index, optimization);
				}
				// The index always resolves here, because unknown values were just added under
				// their list index. An empty-string value is not a key in this map, so an empty
				// APP_CFLAGS_OPTIMIZATION becomes a custom entry, unlike the debug map.
				optimizationLevel.setValue(Integer.parseInt(optimizationMap.get(optimization)));

				loadMakefileBuildConfiguration();

				// Debug level
				String debug = getMakefile().getValue("APP_CFLAGS_DEBUG_LEVEL");
				// Unlike the optimization list, the debug list holds five entries (0-4), so the
				// first custom value lands at index 5.
				if(!debugMap.containsKey(debug)) {
					//custom value (e.g. -gundefined-value)
					getDebugLevelList().add(debug);
					String index = String.valueOf(getDebugLevelList().size() - 1);
					debugMap.put(debug, index);
					debugMap.put(index, debug);
				}
				// Example: a makefile value of -g2 maps to "3", so debugLevel becomes 3, the
				// position of the LVL2_DEB label. An unknown -gfoo would get index 5 instead.
				debugLevel.setValue(Integer.parseInt(debugMap.get(debug)));
			
				
				List<String> list = getMakefile().getValues("ALT_LIBRARY_ROOT_DIR");
				// Remove any empty entries
				list.remove("");
				// Clearing first makes each load replace the list contents instead of appending to
				// what an earlier configuration left behind.
				libraryPaths.clear();
				libraryPaths.addAll(list);

				List<String> appIncDirsList = getMakefile().getValues("APP_INCLUDE_DIRS");
				List<String> appLibDirsList = getMakefile().getValues("APP_LIBRARY_DIRS");
				List<String> appLibNamesList = getMakefile().getValues("APP_LIBRARY_NAMES");
				
				appIncDirsList.remove("");
				appLibDirsList.remove("");
				appLibNamesList.remove("");
				
				appIncDir.clear();
				appLibDir.clear();
				appLibName.clear();
				
				appIncDir.addAll(appIncDirsList);
				appLibDir.addAll(appLibDirsList);
				appLibName.addAll(appLibNamesList);
			}
		};
		realm.exec(logger);
		// Failures inside run reach the caller only through the runnable's recorded exception,
		// which is rethrown here wrapped in SBTGUIException.
		if (logger.getException() != null) {
			throw new SBTGUIException("Unable to load application settings", logger.getException());
		}
	}
	
	/**
	 * Unlike load, this method neither uses realm.exec nor reports failures. An unknown
	 * configuration is silently skipped.
	 */
	@Override
	public synchronized void save(final String config) {
		/* Protect against someone trying to save from a config that no longer exists */
		if(!getMakefile().getBuildConfigurations().contains(config)) {
			return;
		}

		// A null or false value both write "0", so an unset checkbox is saved as off.
		String createDumpBool = Boolean.TRUE.equals(createDump.getValue()) ? "1" : "0";

		getMakefile().setValue("ELF", (String)elfName.getValue());
		getMakefile().setValue("APP_CFLAGS_DEFINED_SYMBOLS", (String)definedSymbol.getValue());
		getMakefile().setValue("APP_CFLAGS_UNDEFINED_SYMBOLS", (String)undefinedSymbol.getValue());
		getMakefile().setValue("APP_CFLAGS_WARNINGS", (String)warning.getValue());
		getMakefile().setValue("APP_CFLAGS_USER_FLAGS", (String)user.getValue());
		getMakefile().setValue("BSP_ROOT_DIR", (String)bspPath.getValue());
		getMakefile().setValue("CREATE_OBJDUMP", createDumpBool);
		getMakefile().setValue("APP_ASFLAGS_USER", (String)asFlags.getValue());
		getMakefile().setValue("APP_LDFLAGS_USER", (String)ldFlags.getValue());		
		// The index is turned back into a map key, for example 3 to "3" to -O2. Custom indexes
		// resolve because load stored both directions.
		getMakefile().setValue("APP_CFLAGS_OPTIMIZATION", optimizationMap.get(optimizationLevel.getValue().toString()));
		getMakefile().setValue("APP_CFLAGS_DEBUG_LEVEL", debugMap.get(debugLevel.getValue().toString()));

		// Copies the untyped observable list into a List<String> for setValues. The same pattern
		// repeats for the three APP_ lists below.
		List<String> list = new ArrayList<String>();
		for(int i = 0;i < libraryPaths.size(); i++) {
			list.add((String)libraryPaths.get(i));
		}
		getMakefile().setValues("ALT_LIBRARY_ROOT_DIR", list);
		
		List<String> incdirlist = new ArrayList<String>();
		for(int i = 0; i < appIncDir.size(); i++)
			incdirlist.add((String)appIncDir.get(i));
		getMakefile().setValues("APP_INCLUDE_DIRS", incdirlist);
		
		List<String> libdirlist = new ArrayList<String>();
		for(int i = 0; i < appLibDir.size(); i++)
			libdirlist.add((String)appLibDir.get(i));
		getMakefile().setValues("APP_LIBRARY_DIRS", libdirlist);
		
		List<String> libnamelist = new ArrayList<String>();
		for(int i = 0; i < appLibName.size(); i++)
			libnamelist.add((String)appLibName.get(i));
		getMakefile().setValues("APP_LIBRARY_NAMES", libnamelist);
		
		// Called only after every key has been set, so the save for config includes all the values
		// above. The nature update that follows runs after the makefile is saved.
		getMakefile().save(config);

		// Without a project there is no nature to update; an unset managed value counts as false.
		if (project == null) {
			// nothing to update
		} else if (Boolean.TRUE.equals(getManaged().getValue())) {
			SBTGUIManagedNature.addNature(project);
		} else {
			SBTGUIManagedNature.removeNature(project);
		}
	}

	@Override
	protected void setBuildConfigurations(List<BuildConfiguration> buildConfigurations) {
		buildConfigs.set(this.buildConfigurations);
	}

	/**
	 * Returns the selection held in buildConfig, which is null until something sets it.
	 */
	@Override
	protected BuildConfiguration getBuildConfiguration() {
		return (BuildConfiguration) buildConfig.getValue();
	}
}
