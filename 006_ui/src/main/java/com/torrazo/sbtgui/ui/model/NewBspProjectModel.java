/*
 * Holds the state of a form that creates a new BSP, and keeps derived values consistent through
 * one property-change listener registered in the constructor. Each setter stores its value and
 * fires a change event. The listener then recomputes dependent properties through the same
 * setters, so one change can cascade: a new BSP type list yields new display names, which reset
 * the selected index, which in turn rebuilds the command. The command text and the executable list
 * are built from the default location, the sopcinfo path, the selected BSP type, CPU and type
 * version, the path mode and the extra arguments. refresh re-fires the main properties so the
 * listener and observers can resync.
 */
package com.torrazo.sbtgui.ui.model;

import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.builder.Nios2BspBuilder;
import com.torrazo.sbtgui.core.commandline.model.BspType;
import com.torrazo.sbtgui.core.utils.PathUtils;
import com.torrazo.sbtgui.ui.wizards.Utils;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NewBspProjectModel extends AbstractProjectModel
{
	private boolean initialized = false;
	private String name = "";
	private String sopcinfoFile = "";
	private boolean useDefaultLocation = true;
	private String defaultLocation = "";
	private List<String> bspTypeNames = new ArrayList<String>();
	/**
	 * Index into both bspTypeList and bspTypeNames, which the listener builds in the same order;
	 * -1 means nothing is selected.
	 */
	private int bspTypeIndex = -1;
	
	private List<BspType> bspTypeList = new ArrayList<BspType>();
	private List<String> bspTypeVersions = new ArrayList<String>();
	/**
	 * Index into bspTypeVersions; -1 means no version is chosen, and the entry "default" adds no
	 * version option to the command.
	 */
	private int bspTypeVersionIndex = -1;

	private List<String> cpuList = new ArrayList<String>();
	/**
	 * -1 means no CPU is selected; the command is only built when this is a valid index into
	 * cpuList.
	 */
	private int cpuIndex = -1;
	
	private String command = "";
	private boolean useRelativePath = true;
	private String extraArguments = "";
	/**
	 * Stays null until the first command rebuild; afterwards it holds one executable when the
	 * inputs are valid and is empty otherwise.
	 */
	private List<IExecutable> sbtCommands = null;
	private String bspDescription = "";
	
	public static final String PROPERTY_NAME_INITIALIZED = "initialized";
	public static final String PROPERTY_NAME_NAME = "name";
	public static final String PROPERTY_NAME_SOPCINFO_FILE = "sopcinfoFile";
	public static final String PROPERTY_NAME_USE_DEFAULT_LOCATION = "useDefaultLocation";
	public static final String PROPERTY_NAME_DEFAULT_LOCATION = "defaultLocation";
	public static final String PROPERTY_NAME_BSP_NAMES = "bspTypeNames";
	public static final String PROPERTY_NAME_BSP_INDEX = "bspTypeIndex";
	public static final String PROPERTY_NAME_BSP_LIST = "bspTypeList";
	public static final String PROPERTY_NAME_BSP_VERSIONS = "bspTypeVersions";
	public static final String PROPERTY_NAME_BSP_VERSION_INDEX = "bspTypeVersionIndex";
	public static final String PROPERTY_NAME_CPU_LIST = "cpuList";
	public static final String PROPERTY_NAME_CPU_INDEX = "cpuIndex";
	public static final String PROPERTY_NAME_COMMAND = "command";
	public static final String PROPERTY_NAME_USE_RELATIVE_PATH = "useRelativePath";
	public static final String PROPERTY_NAME_EXTRA_ARGUMENTS = "extraArguments";
	public static final String PROPERTY_NAME_SBT_COMMANDS = "sbtCommands";
	public static final String PROPERTY_NAME_BSP_DESCRIPTION = "bspDescription";

	/**
	 * The listener below is the only place derived properties are computed; it re-enters itself
	 * whenever it calls a setter, so each block can run again for every nested event.
	 */
	public NewBspProjectModel() {
		super();
		
		this.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange (PropertyChangeEvent evt)
			{
				String propertyName = evt.getPropertyName();
				// A change to any of these inputs rebuilds the command; COMMAND and SBT_COMMANDS
				// are not in the list, so setting them at the end does not loop.
				List<String> commandDepends = Arrays.asList(
						PROPERTY_NAME_DEFAULT_LOCATION, 
						PROPERTY_NAME_SOPCINFO_FILE, 
						PROPERTY_NAME_BSP_NAMES,
						PROPERTY_NAME_BSP_INDEX,
						PROPERTY_NAME_BSP_VERSIONS,
						PROPERTY_NAME_BSP_VERSION_INDEX,
						PROPERTY_NAME_CPU_LIST,
						PROPERTY_NAME_CPU_INDEX,
						PROPERTY_NAME_USE_RELATIVE_PATH,
						PROPERTY_NAME_EXTRA_ARGUMENTS
						);
				if( commandDepends.contains(evt.getPropertyName())) {
					String cmd = "";
					List<IExecutable> cmdList = new ArrayList<IExecutable>();
					// Both the BSP and CPU selections must be in range, otherwise the command is
					// cleared to an empty string and an empty list.
					if( getBspIndex() != -1 && getBspIndex() < getBspList().size() 
							&& getCpuIndex() != -1 && getCpuIndex() < getCpuList().size() ) 
					{
						// build the new command and use it to update the previous command
						try
						{
							// A validation failure or a missing file ends in the catch below,
							// which leaves cmd and cmdList empty, so an invalid form never keeps
							// an earlier command.
							Utils.validateAbsoluteOutputDirectory(getDefaultLocation(),
									getWorkspaceLocation());
							Utils.validateSopcinfoFile(getSopcinfoFile());

							// init option values
							String sopcinfoFile = getSopcinfoFile();
							if( isUseRelativePath()) {
								try
								{
									// Makes the sopcinfo path relative to the default location,
									// the same directory later handed to toExecutable; if the
									// conversion throws IOException, the absolute path from
									// getSopcinfoFile is kept.
									sopcinfoFile = PathUtils.convertToRelativePath(sopcinfoFile, getDefaultLocation(), true);
								} 
								catch( IOException e )
								{
								}
							} else {
								// With relative paths turned off, the absolute sopcinfo path is
								// passed through AltFile.goodSlash before it becomes an argument.
								sopcinfoFile = AltFile.goodSlash(sopcinfoFile);
							}
							
							// retrieve bsp type name
							String bspType = getBspList().get( getBspIndex() ).getType();
							
							// build commandline argument
							ICommandBuilder nios2Bsp = new Nios2BspBuilder();
							nios2Bsp.addOption( bspType);
							// The positional arguments are, in order, the BSP type, the target
							// directory "." and the sopcinfo path.
							nios2Bsp.addOption(".");
							nios2Bsp.addOption(sopcinfoFile);
							// Always true here, because the guard above already requires a valid
							// CPU index.
							if( getCpuIndex() >= 0 ) {
								String cpu = getCpuList().get( getCpuIndex() );
								nios2Bsp.addOption("--cpu-name", cpu);
							}
							nios2Bsp.setExtraArguments(getExtraArguments());
							// A version is added only when its index lies within the current
							// version list, and the entry "default" adds nothing.
							if (getBspVersions() !=null && getBspVersionIndex() >= 0
									&& getBspVersionIndex() < getBspVersions().size())
							{
								String bspTypeVersion = getBspVersions().get(getBspVersionIndex());
								 if (!bspTypeVersion.equals("default"))
								 {
									 nios2Bsp.addOption("--type-version", bspTypeVersion);
								 }
							}
							nios2Bsp.setExtraArguments(getExtraArguments());
							// The executable supplies both the command text shown to the user and
							// the single entry stored in sbtCommands.
							IExecutable e = nios2Bsp.toExecutable(new File(getDefaultLocation()));
							cmd = e.getCommand();
							cmdList.add(e);
						}
						catch( Utils.ValidationException | FileNotFoundException e )
						{
							// do nothing if one of those exceptions is triggered
						}
					}
					setCommand(cmd);
					setSbtCommands(cmdList);
				}

				// The default location depends on the project name and the sopcinfo path, and is
				// recomputed only while useDefaultLocation is true; otherwise a location set
				// through setDefaultLocation is left alone.
				List<String> defaultLocationDepends = Arrays.asList(
						PROPERTY_NAME_USE_DEFAULT_LOCATION,
						PROPERTY_NAME_SOPCINFO_FILE,
						PROPERTY_NAME_NAME
						);
				if(defaultLocationDepends.contains(evt.getPropertyName())) {
					
					if(isUseDefaultLocation()) {
						String newDefaultLocation = "";
						try
						{
							Utils.validateSopcinfoFile(getSopcinfoFile());
							Utils.validateProjectName(getName(), null);

							String projectDir = new File(getSopcinfoFile()).getParent();
							if(projectDir != null) {
								// For example, sopcinfo "/hw/sys.sopcinfo" and name "app" give
								// "/hw/software/app" where the separator is "/"; if either
								// validation fails, or the path has no parent, the location
								// becomes empty.
								newDefaultLocation = projectDir + File.separator +  "software" +File.separator+getName();
							}
						} catch(Utils.ValidationException | FileNotFoundException exp) {
							
						}
						// Firing DEFAULT_LOCATION here re-enters the listener and rebuilds the
						// command, which matters because on a sopcinfo change the command block
						// above ran first with the previous location.
						setDefaultLocation(newDefaultLocation);
					}
				}

				// A new CPU list selects its first entry, or -1 when the list is null or empty,
				// which then triggers a command rebuild through CPU_INDEX.
				if (PROPERTY_NAME_CPU_LIST.equals(evt.getPropertyName()))
				{
					if (getCpuList() != null && getCpuList().size() != 0)
						setCpuIndex(0);
					else
						setCpuIndex(-1);
				}

				// Reached from both setBspNameMap and setBspTypeList; the display names are
				// rebuilt in list order, so the same index addresses both lists.
				if (PROPERTY_NAME_BSP_LIST.equals(evt.getPropertyName()))
				{
					List<String> newBspNames = new ArrayList<String>();
					for (BspType bsp : getBspList())
					{
						newBspNames.add(bsp.getDisplayName());
					}
					setBspNames(newBspNames);
				}
				// Selecting the first name fires BSP_INDEX, which rebuilds the command and the
				// description.
				if (PROPERTY_NAME_BSP_NAMES.equals(evt.getPropertyName()))
				{
					if (getBspNames() != null && getBspNames().size() != 0)
						setBspIndex(0);
					else
						setBspIndex(-1);
				}
				// The description follows the selected BSP type and is empty when the list is
				// empty or nothing is selected.
				List<String> bspDescriptionDepends = Arrays.asList(
						PROPERTY_NAME_BSP_LIST,
						PROPERTY_NAME_BSP_INDEX
						);
				if (bspDescriptionDepends.contains(propertyName))
				{
					if (getBspList() != null && getBspList().size() > 0)
					{
						if (getBspIndex() > -1)
						{
							setBspDescription(getBspList().get(getBspIndex()).getDescription());
						}
						else
						{
							setBspDescription("");
						}
					}
					else
					{
						setBspDescription("");
					}
				}

				// As with the CPU list, a new version list selects its first entry, or -1 when it
				// is empty.
				if (PROPERTY_NAME_BSP_VERSIONS.equals(evt.getPropertyName()))
				{
					if (getBspVersions() != null && getBspVersions().size() != 0)
						setBspVersionIndex(0);
					else
						setBspVersionIndex(-1);
				}
			}
		});
	}

	/**
	 * Pass an empty list rather than null: getBspVersions wraps the field in
	 * Collections.unmodifiableList, which throws NullPointerException on null.
	 */
	public void setBspVersions(List<String>  newBspVersions) { 
		List<String> oldValue = bspTypeVersions;
		bspTypeVersions = newBspVersions;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_BSP_VERSIONS, 
				oldValue, bspTypeVersions);
	}	
	/**
	 * Callers get a read-only view; changes must go through setBspVersions so the listener sees
	 * them.
	 */
	public List<String> getBspVersions() { 
		return Collections.unmodifiableList(bspTypeVersions);
	}
	
	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		boolean oldValue = this.initialized;
		this.initialized = initialized;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_INITIALIZED, oldValue, this.initialized);
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldValue = this.name;
		this.name = name;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_NAME, oldValue, this.name);
	}

	public String getSopcinfoFile() {
		return sopcinfoFile;
	}

	public void setSopcinfoFile(String sopcinfoFile) {
		String oldValue = this.sopcinfoFile;
		this.sopcinfoFile = sopcinfoFile;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_SOPCINFO_FILE, 
				oldValue, this.sopcinfoFile);
	}

	public boolean isUseDefaultLocation() {
		return useDefaultLocation;
	}

	public void setUseDefaultLocation(boolean useDefaultLocation) {
		boolean oldValue = this.useDefaultLocation;
		this.useDefaultLocation = useDefaultLocation;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_USE_DEFAULT_LOCATION, 
				oldValue, this.useDefaultLocation);
	}

	public String getDefaultLocation() {
		return defaultLocation;
	}

	public void setDefaultLocation(String defaultLocation) {
		String oldValue = this.defaultLocation;
		this.defaultLocation = defaultLocation;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_DEFAULT_LOCATION, 
				oldValue, this.defaultLocation);
	}

	public List<String> getBspNames() {
		return bspTypeNames;
	}

	/**
	 * Normally called by the listener from the BSP type list; calling it directly resets the
	 * selection to index 0 without changing the list the command reads BSP types from.
	 */
	public void setBspNames(List<String> bspNames) {
		List<String> oldValue = bspTypeNames;
		bspTypeNames = bspNames;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_BSP_NAMES, 
				oldValue, bspTypeNames);
	}

	public int getBspIndex() {
		return bspTypeIndex;
	}
	
	public int getBspVersionIndex() {
		return bspTypeVersionIndex;
	}


	@Override
	public List<IImportProject> getProjects()
	{
		return null;
	}

	public void setBspIndex(int bspIndex) {
		int oldValue = bspTypeIndex;
		bspTypeIndex = bspIndex;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_BSP_INDEX, 
				oldValue, bspTypeIndex);
	}

	public List<BspType> getBspList() {
		return bspTypeList;
	}

	/**
	 * Behaves the same as setBspTypeList; both fire BSP_LIST, so names, selection, description and
	 * command all follow.
	 */
	public void setBspNameMap(List<BspType> bspNameMap) {
		List<BspType> oldValue = bspTypeList;
		bspTypeList = bspNameMap;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_BSP_LIST,
				oldValue, bspTypeList);
	}

	public List<String> getCpuList() {
		return cpuList;
	}

	public void setCpuList(List<String> cpuList) {
		List<String> oldValue = this.cpuList;
		this.cpuList = cpuList;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_CPU_LIST, 
				oldValue, this.cpuList);
	}

	public int getCpuIndex() {
		return cpuIndex;
	}

	public void setCpuIndex(int cpuIndex) {
		int oldValue = this.cpuIndex;
		this.cpuIndex = cpuIndex;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_CPU_INDEX, 
				oldValue, this.cpuIndex);
	}

	public String getExtraArguments() {
		return extraArguments;
	}

	public void setExtraArguments(String extraArguments) {
		String oldValue = this.extraArguments;
		this.extraArguments = extraArguments;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_EXTRA_ARGUMENTS, 
				oldValue, this.extraArguments);
	}

	@Override
	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		String oldValue = this.command;
		this.command = command;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_COMMAND, 
				oldValue, this.command);
	}

	public boolean isUseRelativePath() {
		return useRelativePath;
	}

	public void setUseRelativePath(boolean useRelativePath) {
		boolean oldValue = this.useRelativePath;
		this.useRelativePath = useRelativePath;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_USE_RELATIVE_PATH, 
				oldValue, this.useRelativePath);
	}

	@Override
	public List<IExecutable> getSbtCommands() {
		return sbtCommands;
	}

	public void setSbtCommands(List<IExecutable> sbtCommands) {
		List<IExecutable> oldValue = this.sbtCommands;
		this.sbtCommands = sbtCommands;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_SBT_COMMANDS, 
				oldValue, this.sbtCommands);
	}
	
	public String getBspDescription() { 
		return bspDescription; 
	}
	
	public void setBspDescription (String bspDescription) {
		String oldValue = this.bspDescription;
		this.bspDescription = bspDescription;
		firePropertyChange (NewBspProjectModel.PROPERTY_NAME_BSP_DESCRIPTION, 
				oldValue, this.bspDescription);
	}

	public void setBspTypeList(List<BspType> bspList)
	{
		List<BspType> oldValue = bspTypeList;
		bspTypeList = bspList;
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_BSP_LIST,
				oldValue, bspTypeList);
	}
	
	/**
	 * The project location reported to callers is the default location, whether it was computed or
	 * set by hand.
	 */
	@Override
	public String getLocation() {
		return getDefaultLocation();
	}

	/**
	 * Passing null as the old value makes old and new differ for each event. Firing BSP_NAMES and
	 * CPU_LIST makes the listener reset the BSP and CPU indexes to 0, or -1 when empty, before
	 * their own index events fire with the reset values. The BSP type list and version list are
	 * not re-fired.
	 */
	@Override
	public void refresh() {
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_NAME, null, this.name);
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_SOPCINFO_FILE, null, this.sopcinfoFile);
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_USE_DEFAULT_LOCATION, null, this.useDefaultLocation);
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_DEFAULT_LOCATION, null, this.defaultLocation);
		
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_BSP_NAMES, null, this.bspTypeNames);
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_BSP_INDEX, null, this.bspTypeIndex);
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_BSP_VERSION_INDEX, null, this.bspTypeVersionIndex);

		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_CPU_LIST, null, this.cpuList);
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_CPU_INDEX, null, this.cpuIndex);
		
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_COMMAND, null, this.command);
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_USE_RELATIVE_PATH, null, this.useRelativePath);
		firePropertyChange(NewBspProjectModel.PROPERTY_NAME_EXTRA_ARGUMENTS, null, this.extraArguments);
	}
	@Override
	public boolean getUseDefaultLocation()
	{
		return useDefaultLocation;
	}
	/**
	 * Changing the version index rebuilds the command through the listener, adding or removing the
	 * --type-version option.
	 */
	public void setBspVersionIndex(int bspVersionIndex)
	{
		int oldValue = this.bspTypeVersionIndex;		
		this.bspTypeVersionIndex = bspVersionIndex;
		firePropertyChange(PROPERTY_NAME_BSP_VERSION_INDEX, oldValue, this.bspTypeVersionIndex);
	}
}
