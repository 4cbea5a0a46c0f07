/*
 * Holds one library project's build settings as observable values and lists, and moves them
 * between those observables and a library makefile for a named build configuration. load runs
 * inside the realm. It reads the managed nature from the project, loads the configuration from the
 * makefile and fills each observable, mapping the optimisation and debug flags to combo indexes
 * through two-way maps. save does the reverse for a configuration the makefile already knows,
 * writes the makefile, and then adds or removes the managed nature. The constructor must fill the
 * choice lists and the maps in matching order, because a combo index is both a list position and a
 * map key.
 */
package com.torrazo.sbtgui.project.properties.model;

import com.torrazo.sbtgui.core.commandline.model.IBuildConfigurationMakefileCommandLine;
import com.torrazo.sbtgui.core.commandline.model.Nios2LibBuildConfigurationCommandLine;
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

/**
 * The MODEL for LIB
 */
@SuppressWarnings({ "rawtypes", "unchecked"})
public class ModelLib extends AbstractNios2MakefileProject implements IModelLib, INios2MakefileProject {

//Localisation
	private static enum Message {GENERATE_DEBUG_SYMBOL, DONT_GENERATE_DEBUG_SYMBOL, NO_OPT, LVL_2_OPT, 
		LVL_1_OPT, LVL_3_OPT, SIZE_OPT, LVL1_DEB, LVL2_DEB, LVL3_DEB, ON_OPT;
	}
	// Resolves the Message keys to the display text shown in the debug and optimisation combos.
	private Messages m = new Messages(ModelLib.class);
	
	//Getters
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
	
	// load sets this from the project's nature, and save applies it back to the project.
	@Override
	public IObservableValue getManaged() {
		return managed;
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
	public IObservableList getErrorMessages() {
		return errorMessagesList;
	}

	@Override
	public IObservableValue getLibName() {
		return libName;
	}

	@Override
	public IObservableValue getASFlags() {
		return asFlags;
	}

	@Override
	public IObservableList getPublicIncludeDirs() {
		return publicIncludeDirs;
	}

	@Override
	public IObservableList getDebugLevelList() {
		return debugLevelList;
	}

	@Override
	public IObservableList getOptimizationLevelList() {
		return optimizationLevelList;
	}
	
	@Override
	public IObservableList getLibDirsList() {
		return libDirsList;
	}


	//Fields
	String EMPTY_STRING = "";

	// Every observable below is created in this realm, and load changes them through realm.exec.
	Realm realm = Realm.getDefault();
	//TODO Why do we have both?
	IObservableValue buildConfigIndex = new WritableValue(realm, -1, int.class);
	IObservableValue buildConfig = new WritableValue(realm, null, BuildConfiguration.class);
	// setBuildConfigurations replaces its whole content through a single set call.
	AtomicWritableList buildConfigs = new AtomicWritableList(realm,  new ArrayList<BuildConfiguration>(), BuildConfiguration.class);
	
	IObservableValue managed = new WritableValue(realm, null, Boolean.class);
	
	IObservableValue libName = new WritableValue(realm, EMPTY_STRING, String.class);
	IObservableValue definedSymbol = new WritableValue(realm, EMPTY_STRING, String.class);
	IObservableValue undefinedSymbol = new WritableValue(realm, EMPTY_STRING, String.class);
	// optimizationLevel and debugLevel hold combo indexes, not flags; the maps below convert
	// between the two.
	IObservableValue optimizationLevel = new WritableValue(realm, null, int.class);
	IObservableValue debugLevel = new WritableValue(realm, null, int.class);
	IObservableValue warning = new WritableValue(realm, EMPTY_STRING, String.class);
	IObservableValue user = new WritableValue(realm, EMPTY_STRING, String.class);
	IObservableValue asFlags = new WritableValue(realm, EMPTY_STRING, String.class);
	IObservableList errorMessagesList = new WritableList(realm, new ArrayList(), String.class);
	// The debug and optimisation choice lists start with the constructor's entries and grow when
	// load meets an unknown flag.
	IObservableList debugLevelList = new WritableList(realm, new ArrayList(), String.class);
	IObservableList optimizationLevelList = new WritableList(realm, new ArrayList(), String.class);
	IObservableList libDirsList = new WritableList(realm, new ArrayList(), String.class);

	IObservableList libraryPaths = new WritableList(realm,  new ArrayList(), String.class);
	IObservableList publicIncludeDirs = new WritableList(realm,  new ArrayList(), String.class);
	IObservableValue bspPath = new WritableValue(realm, EMPTY_STRING, String.class);

	// Each map is two-way in one table: index strings lead to flags and flags lead back to index
	// strings, for example "3"→"-O2" and "-O2"→"3". This works because no built-in flag text
	// equals an index string.
	HashMap<String, String> debugMap = new HashMap<String, String>();
	HashMap<String, String> optimizationMap = new HashMap<String, String>();

	ArrayList<String> initialLibPaths = new ArrayList<String>();
	ArrayList<String> initialPublicIncludeDirs = new ArrayList<String>();

	// Filled by the constructor and returned by getObservables.
	ArrayList<IObservable> observables = new ArrayList<IObservable>();

	protected File projectDir;
	IProject project;

	
	// Built on first use by getMakefile and kept afterwards, so load and save work on the same
	// object.
	private IBuildConfigurationMakefileCommandLine libMakefile;

	@Override
	public ArrayList<IObservable> getObservables() {
		return observables;
	}

	/**
	 * Constructor for the MODEL
	 */
	public ModelLib(File projectDir, IProject project){
		this.project = project;

		this.projectDir = projectDir;
		
		// List positions must line up with the map keys below. Position 0, no debug symbols, maps
		// to the empty flag, and position 5 of the optimisation list, the size option, maps to
		// -Os.
		getDebugLevelList().add(
				m.getString(Message.DONT_GENERATE_DEBUG_SYMBOL));
		getDebugLevelList().add(m.getString(Message.GENERATE_DEBUG_SYMBOL));
		getDebugLevelList().add(m.getString(Message.LVL1_DEB));
		getDebugLevelList().add(m.getString(Message.LVL2_DEB));
		getDebugLevelList().add(m.getString(Message.LVL3_DEB));
		getOptimizationLevelList().add(m.getString(Message.NO_OPT));
		getOptimizationLevelList().add( m.getString(Message.ON_OPT));
		getOptimizationLevelList().add(m.getString(Message.LVL_1_OPT));
		getOptimizationLevelList().add(m.getString(Message.LVL_2_OPT));
		getOptimizationLevelList().add(m.getString(Message.LVL_3_OPT));
		getOptimizationLevelList().add( m.getString(Message.SIZE_OPT));
		
		// Debug index 0 maps to the empty string, so no debug flag is written; an empty flag read
		// from the makefile selects index 0.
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
		
		// Index 1 is bare -O, so -O1 sits at index 2. For example, a makefile value of -O2 selects
		// index 3.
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

		// register the observables that make up the model state
		observables.add(libName);

		// managed, the build-configuration values, the error list and the two choice lists are not
		// registered here.
		observables.add(definedSymbol);
		observables.add(undefinedSymbol);
		observables.add(optimizationLevel);
		observables.add(debugLevel);
		observables.add(warning);
		observables.add(user);
		observables.add(bspPath);
		observables.add(libraryPaths);
		observables.add(publicIncludeDirs);
		observables.add(asFlags);
		observables.add(libDirsList);
	}

	@Override
	protected IBuildConfigurationMakefileCommandLine getMakefile() {
		// Built from the project directory alone on the first call.
		if (libMakefile == null) {
			libMakefile = new Nios2LibBuildConfigurationCommandLine(projectDir);
		}
		return libMakefile;
	}
	
	/**{@inheritDoc}**/
	@Override
	public synchronized void load(final String config) throws SBTGUIException {
		// Every failure inside run is thrown as an unchecked exception. After realm.exec returns,
		// load checks getException and rethrows anything found there as SBTGUIException.
		ThrowableLoggerRunnable logger = new ThrowableLoggerRunnable() {

			/**{@inheritDoc}**/
			@Override
			public synchronized void run() {
				// Get the project managed attribute
				try {
					// Without a project, managed keeps its previous value.
					if (project!= null) {
						getManaged().setValue(project.hasNature("com.torrazo.sbtgui.project.SBTGUIManagedNature"));
					}
				} catch (CoreException e) {
					// run cannot throw checked exceptions, so the CoreException is wrapped.
					throw new RuntimeException(e);
				}
				// A failed makefile load stops here, before any observable other than managed has
				// been changed.
				if (! getMakefile().load(config)) {
					throw new RuntimeException();
				}								
				// The plain-text settings are copied as they stand.
				libName.setValue(getMakefile().getValue("LIB_NAME"));
				definedSymbol.setValue(getMakefile().getValue("LIB_CFLAGS_DEFINED_SYMBOLS"));
				undefinedSymbol.setValue(getMakefile().getValue("LIB_CFLAGS_UNDEFINED_SYMBOLS"));
				warning.setValue(getMakefile().getValue("LIB_CFLAGS_WARNINGS"));
				user.setValue(getMakefile().getValue("LIB_CFLAGS_USER_FLAGS"));
				bspPath.setValue(getMakefile().getValue("BSP_ROOT_DIR"));
				asFlags.setValue(getMakefile().getValue("LIB_ASFLAGS_USER"));
				
				String optimization = getMakefile().getValue("LIB_CFLAGS_OPTIMIZATION");
				// An optimisation flag not in the map becomes a custom entry at its list index,
				// after the six known ones.
				if (! optimizationMap.containsKey(optimization)) {
					// With the six built-in entries, the first unknown flag such as "-O4" goes to
					// position 6, giving "-O4"→"6" and "6"→"-O4". The map is never reset, so a
					// later load that meets the same flag reuses that index.
					getOptimizationLevelList().add(optimization);
					String index = String.valueOf(getOptimizationLevelList().size() - 1);
					optimizationMap.put(optimization, index);
					optimizationMap.put(index, optimization);
				}
				optimizationLevel.setValue(Integer.parseInt(optimizationMap.get(optimization)));

				loadMakefileBuildConfiguration();
				// This uses the same scheme as the optimisation flag, but with five built-in
				// entries, so the first unknown debug flag gets index 5.
				String debug = getMakefile().getValue("LIB_CFLAGS_DEBUG_LEVEL");
				if (! debugMap.containsKey(debug)) {
					getDebugLevelList().add(debug);
					String index = String.valueOf(getDebugLevelList().size() - 1);
					debugMap.put(debug, index);
					debugMap.put(index, debug);
				}
				debugLevel.setValue(Integer.parseInt(debugMap.get(debug)));

				// List.remove(Object) drops only the first empty string, so a list with two blank
				// entries keeps one of them.
				List<String> libPaths = getMakefile().getValues("ALT_LIBRARY_ROOT_DIR");
				libPaths.remove("");
				// Clearing before addAll replaces what an earlier load left instead of appending
				// to it.
				libraryPaths.clear();
                libraryPaths.addAll(libPaths);

				List<String> pubIncDirs = getMakefile().getValues("ALT_INCLUDE_DIRS");
				pubIncDirs.remove("");
				publicIncludeDirs.clear();
                publicIncludeDirs.addAll(pubIncDirs);

                List<String> libDirs = getMakefile().getValues("LIB_INCLUDE_DIRS");
            	libDirs.remove("");
            	libDirsList.clear();
                libDirsList.addAll(libDirs);
			}};
		realm.exec(logger);
		if (logger.getException() != null) {
			throw new SBTGUIException("Unable to read project settings", logger.getException());
		}			
	}

	/**{@inheritDoc}**/
	@Override
	public synchronized void save(String config) {
		// An unknown configuration is skipped silently: nothing is written and the nature stays as
		// it is.
		if (! getMakefile().getBuildConfigurations().contains(config)) {
			return;
		}
		// The casts rely on the text observables holding Strings, the value type they were created
		// with.
		getMakefile().setValue("LIB_NAME", (String)libName.getValue());
		getMakefile().setValue("LIB_CFLAGS_DEFINED_SYMBOLS", (String)definedSymbol.getValue());
		getMakefile().setValue("LIB_CFLAGS_UNDEFINED_SYMBOLS", (String)undefinedSymbol.getValue());
		getMakefile().setValue("LIB_CFLAGS_WARNINGS", (String)warning.getValue());
		getMakefile().setValue("LIB_CFLAGS_USER_FLAGS", (String)user.getValue());
		getMakefile().setValue("BSP_ROOT_DIR", (String)bspPath.getValue());
		getMakefile().setValue("LIB_ASFLAGS_USER", (String)asFlags.getValue());
		
		// Indexes are turned back into flags, so a custom entry added by load is written with its
		// original text, and debug index 0 writes the empty string.
		getMakefile().setValue("LIB_CFLAGS_OPTIMIZATION", optimizationMap.get(optimizationLevel.getValue().toString()));
		getMakefile().setValue("LIB_CFLAGS_DEBUG_LEVEL", debugMap.get(debugLevel.getValue().toString()));

		// Each observable list is copied into a plain String list before being passed to
		// setValues.
		List<String> libDir = new ArrayList<String>();
        for (int i = 0; i < libraryPaths.size(); i++) {
        	libDir.add((String)libraryPaths.get(i));
	}
		getMakefile().setValues("ALT_LIBRARY_ROOT_DIR", libDir);
		
		List<String> pubIncDirs = new ArrayList<String>();
        for (int i = 0; i < publicIncludeDirs.size(); i++) {
        	pubIncDirs.add((String)publicIncludeDirs.get(i));
	}  
		getMakefile().setValues("ALT_INCLUDE_DIRS", pubIncDirs);

		List<String> incDirs = new ArrayList<String>();
        for (int i = 0; i < libDirsList.size(); i++) {
        	incDirs.add((String)libDirsList.get(i));
	}  
		getMakefile().setValues("LIB_INCLUDE_DIRS", incDirs);

		// The file is saved under the chosen configuration before the project nature is changed.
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

	/**{@inheritDoc}**/
	@Override
	protected void setBuildConfigurations(
			List<BuildConfiguration> buildConfigurations) {
		buildConfigs.set(this.buildConfigurations);
	}

	/**{@inheritDoc}**/
	@Override
	protected BuildConfiguration getBuildConfiguration() {
		// Returns the selected configuration, or null while none has been set.
		return (BuildConfiguration) buildConfig.getValue();
	}	

}
