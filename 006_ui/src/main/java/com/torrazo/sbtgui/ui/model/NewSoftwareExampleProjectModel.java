/*
 * Holds the state of a wizard that creates a software example project from a sopcinfo file, a CPU
 * and a software template, and recomputes dependent values whenever one changes. Each setter
 * stores its value and fires a property change event named by one of the PROPERTY_NAME constants.
 * A single listener, registered in the constructor, checks the event name and updates downstream
 * values through further setters, so one edit ripples on: name leads to default location and BSP
 * name, then BSP location, then command. The end results are the command text, the executables to
 * run and the projects to import, which the overridden getters expose. refresh re-fires the inputs
 * so all derived values are rebuilt at once.
 */
package com.torrazo.sbtgui.ui.model;

import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.builder.CreateThisAppBuilder;
import com.torrazo.sbtgui.core.commandline.builder.CreateThisBspBuilder;
import com.torrazo.sbtgui.core.commandline.builder.Nios2SwExampleCreateBuilder;
import com.torrazo.sbtgui.core.commandline.model.SoftwareTemplate;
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
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * All derived fields are written only through their setters, so each write produces its own event
 * that the constructor's listener can react to.
 */
public class NewSoftwareExampleProjectModel extends AbstractProjectModel {

	private boolean initialized = false;
	private List<SoftwareTemplate> templates = new ArrayList<SoftwareTemplate>();
	private String name = "";
	private String sopcinfoFile = "";
	private List<String> cpuList = new ArrayList<String>();
	/**
	 * -1 means no CPU is selected; the command is built only when this indexes into cpuList.
	 */
	private int cpuIndex = -1;
	private boolean useDefaultLocation = true;
	private String defaultLocation = ""; 	//$NON-NLS-1$
	
	private List<String> typeList = new ArrayList<String>();
	/**
	 * Indexes into templates; typeList is rebuilt from templates in the same order, so the same
	 * index also picks the display name.
	 */
	private int typeIndex = -1;
	private String description = "";
	private String details = "";
	
	/**
	 * Stays null until the first event that triggers command building, which then always sets a
	 * list, possibly empty.
	 */
	private List<IExecutable> sbtCommands = null;
	private boolean createNewBsp = true;
	private boolean reuseBsp = false;
	private String newBspName = ""; 			//$NON-NLS-1$
	private String newBspLocation = "";			//$NON-NLS-1$
	private boolean useDefaultBspLocation = true;

	private String command = ""; 			//$NON-NLS-1$
	
	/**
	 * When true, the app and BSP directories passed to the example-create command are made
	 * relative to the sopcinfo file's directory.
	 */
	private boolean useRelativePath = true;
	
	private IProject bspProject = null;
	
	private List<IImportProject> projects = new ArrayList<IImportProject>();
	
	/**
	 * Both per-project commands are rebuilt on each command recomputation and given to the import
	 * projects; null means none could be built.
	 */
	private IExecutable createThisAppCmd = null;
	private IExecutable createThisBspCmd = null;
	
	/**
	 * Template name picked automatically whenever typeList changes; if no template has this name,
	 * typeIndex becomes -1.
	 */
	private static final String DEFAULT_TEMPLATE = "hello_world";
	
	public static final String PROPERTY_NAME_INITIALIZED = "initialized";
	public static final String PROPERTY_NAME_TEMPLATES = "templates";
	public static final String PROPERTY_NAME_NAME = "name";
	public static final String PROPERTY_NAME_SOPCINFO_FILE = "sopcinfoFile";
	public static final String PROPERTY_NAME_CPU_LIST = "cpuList";
	public static final String PROPERTY_NAME_CPU_INDEX = "cpuIndex";
	public static final String PROPERTY_NAME_USE_DEFAULT_LOCATION = "useDefaultLocation";
	public static final String PROPERTY_NAME_DEFAULT_LOCATION = "defaultLocation";
	public static final String PROPERTY_NAME_TYPE_LIST = "typeList";
	public static final String PROPERTY_NAME_TYPE_INDEX = "typeIndex";
	public static final String PROPERTY_NAME_DESCRIPTION = "description";
	public static final String PROPERTY_NAME_DETAILS = "details";
	
	public static final String PROPERTY_NAME_SBT_COMMANDS = "sbtCommands";
	public static final String PROPERTY_NAME_CREATE_NEW_BSP = "createNewBsp";
	public static final String PROPERTY_NAME_REUSE_BSP = "reuseBsp";
	public static final String PROPERTY_NAME_NEW_BSP_NAME = "newBspName";
	public static final String PROPERTY_NAME_NEW_BSP_LOCATION = "newBspLocation";
	public static final String PROPERTY_NAME_USE_DEFAULT_BSP_LOCATION = "useDefaultBspLocation";
	
	public static final String PROPERTY_NAME_COMMAND = "command";
	
	public static final String PROPERTY_NAME_USE_RELATIVE_PATH = "useRelativePath";
	public static final String PROPERTY_NAME_BSP_PROJECT = "bspProject";
	
	public static final String PROPERTY_NAME_PROJECTS = "projects";
	
	public NewSoftwareExampleProjectModel() {
		
		// Every setter's event reaches this listener, and the branches below run in order for the
		// same event, so one event can update several properties.
		addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {

				List<String> defaultLocationDepends = Arrays.asList(
						new String[] {PROPERTY_NAME_NAME, PROPERTY_NAME_SOPCINFO_FILE, PROPERTY_NAME_USE_DEFAULT_LOCATION});
				// Only when the default location is in use; the location is then the sibling
				// "software" folder of the sopcinfo file. Example: sopcinfo "/hw/sys.sopcinfo" and
				// name "blink" give "/hw/software/blink".
				if (defaultLocationDepends.contains(evt.getPropertyName()) && isUseDefaultLocation()) {					
					String newDefaultLocation = "";
					try {
						Utils.validateProjectName(getName(), null);
						Utils.validateSopcinfoFile(getSopcinfoFile());
						newDefaultLocation = new File(getSopcinfoFile()).getParent()+File.separator+"software"+File.separator+getName();
					} catch (Utils.ValidationException e) {
					} catch (FileNotFoundException e) {
					}
					setDefaultLocation(newDefaultLocation);
				}
				
				List<String> typeListDepends = Arrays.asList(
						new String[] {PROPERTY_NAME_TEMPLATES});
				// A new template list is mapped to display names; the typeList event it fires then
				// selects the type index below.
				if (typeListDepends.contains(evt.getPropertyName())) {
					List<String> newTypeList = new ArrayList<String>();
					for (SoftwareTemplate t: getTemplates()) {
						newTypeList.add(t.getDisplayName());
					}
					setTypeList(newTypeList);
				}
				
				List<String> typeIndexDepends = Arrays.asList(
						new String[] {PROPERTY_NAME_TYPE_LIST});
				if (typeIndexDepends.contains(evt.getPropertyName())) {
					int i;
					// Linear search for DEFAULT_TEMPLATE by template name. Example: names
					// ["count", "hello_world"] stop with i = 1; no match leaves i equal to the
					// size, giving -1.
					for (i=0; i<getTemplates().size() && 
							! DEFAULT_TEMPLATE.equals(getTemplates().get(i).getName()); i++);
					if (i<getTemplates().size()) {
						setTypeIndex(i);
					}
					else {
						setTypeIndex(-1);
					}						
				}
				
				List<String> descriptionDepends = Arrays.asList(
						new String[] {PROPERTY_NAME_TEMPLATES, PROPERTY_NAME_TYPE_INDEX});
				if (descriptionDepends.contains(evt.getPropertyName())) {
					// Both description and details fall back to "" when the index is out of range,
					// so a stale text never outlives its template.
					if (getTypeIndex() > -1 && getTypeIndex() < getTemplates().size()) {
						setDescription(getTemplates().get(getTypeIndex()).getDescription());
					}
					else {
						setDescription("");
					}
				}
				
				List<String> detailsDepends = Arrays.asList(
						new String[] {PROPERTY_NAME_TEMPLATES, PROPERTY_NAME_TYPE_INDEX});
				if (detailsDepends.contains(evt.getPropertyName())) {
					if (getTypeIndex() > -1 && getTypeIndex() < getTemplates().size()) {
						setDetails(getTemplates().get(getTypeIndex()).getDetails());
					}
					else {
						setDetails("");
					}
				}
				
				if (PROPERTY_NAME_NAME.equals(evt.getPropertyName())) {
					// The BSP name always follows the project name: "blink" gives "blink_bsp". Its
					// event then feeds the BSP location branch.
					setNewBspName(getName()+"_bsp");
				}
				
				List<String> newBspLocationDepends = Arrays.asList(
						new String[] {PROPERTY_NAME_NEW_BSP_NAME, PROPERTY_NAME_DEFAULT_LOCATION, PROPERTY_NAME_USE_DEFAULT_BSP_LOCATION});
				if (newBspLocationDepends.contains(evt.getPropertyName())) {
					// A custom BSP location is left as the user typed it; only the default one is
					// derived.
					if (isUseDefaultBspLocation()) {
						String location = "";
						try {
							Utils.validateProjectName(getNewBspName(), null);
							Utils.validateAbsoluteOutputDirectory(getDefaultLocation(), getWorkspaceLocation());
							String parentDir = new File(getDefaultLocation()).getParent();
							// Puts the BSP beside the app folder. Example: default location
							// "/hw/software/blink" and BSP name "blink_bsp" give
							// "/hw/software/blink_bsp". Any validation failure clears it to "".
							location = parentDir + File.separator + getNewBspName();
						} catch (Utils.ValidationException e) {
						}
						
						setNewBspLocation(location);
					}
				}
				
				List<String> commandDepends = Arrays.asList(
						new String[] {PROPERTY_NAME_SOPCINFO_FILE, PROPERTY_NAME_DEFAULT_LOCATION, PROPERTY_NAME_NEW_BSP_LOCATION, 
								PROPERTY_NAME_NEW_BSP_NAME, PROPERTY_NAME_TEMPLATES, PROPERTY_NAME_TYPE_INDEX, PROPERTY_NAME_REUSE_BSP,
								PROPERTY_NAME_CREATE_NEW_BSP, PROPERTY_NAME_BSP_PROJECT, PROPERTY_NAME_CPU_INDEX, PROPERTY_NAME_CPU_LIST,
								PROPERTY_NAME_NAME});
				if (commandDepends.contains(evt.getPropertyName())) {
					String cmd = "";
					List<IExecutable> cmdList = new ArrayList<IExecutable>();
					createThisAppCmd = null;
					// Cleared first so that if validation fails, no command from an earlier state
					// is passed into the import projects.
					createThisBspCmd = null;
					
					boolean validTemplate = getTypeIndex() > -1 && 
						getTypeIndex() < getTemplates().size();
					boolean validCpu = getCpuIndex() > -1 && getCpuIndex()<getCpuList().size();
					// Without a valid template and CPU, the command stays "" and the executable
					// list empty, but the projects list is still rebuilt.
					if (validTemplate && validCpu) {
						try {
							String sopcinfo = AltFile.goodSlash(getSopcinfoFile());
							Utils.validateSopcinfoFile(sopcinfo);
							String sopcDir = new File(sopcinfo).getParent();
							String appDir = getDefaultLocation();
							if (isUseRelativePath()) {
								appDir = PathUtils.convertToRelativePath(appDir, sopcDir, true);
							}
							appDir = AltFile.goodSlash(appDir);
							
							String bspDir = ""; 			//$NON-NLS-1$
							// With a new BSP its planned location is used; otherwise the chosen
							// BSP project's absolute path, or "" if none is chosen.
							if (isCreateNewBsp()) {
								bspDir = getNewBspLocation();
							}
							else {
								if (getBspProject() != null) {
									bspDir = getBspProject().getLocation().toFile().getAbsolutePath();
								}
							}
							
							if (isUseRelativePath()) {
								bspDir = PathUtils.convertToRelativePath(bspDir, sopcDir, true);
							}
							bspDir = AltFile.goodSlash(bspDir);
							
							String type = getTemplates().get(getTypeIndex()).getName();
							
							Nios2SwExampleCreateBuilder sec = new Nios2SwExampleCreateBuilder();
							sec.addOption("--sopc-file", sopcinfo);
							sec.addOption("--type", type);
							sec.addOption("--elf-name", getName()+".elf");
							sec.addOption("--app-dir", appDir);
							sec.addOption("--bsp-dir", bspDir);
							// Reusing a BSP tells the example-create command to skip BSP
							// generation; the per-BSP command below is then not built either.
							if (isReuseBsp()) {
								sec.addOption("--no-bsp");
							}
							
							// The example-create command runs in the sopcinfo file's directory,
							// which is why the relative paths above are computed from it.
							IExecutable sece = sec.toExecutable(new File(sopcDir));
							cmd = sece.getCommand();
							cmdList.add(sece);
							
							// Depends only on reuseBsp, not on createNewBsp, so it can be built
							// even when no new BSP project is added below.
							if (! isReuseBsp()) {
								CreateThisBspBuilder ctb = new CreateThisBspBuilder();
								ctb.addOption("--cpu-name", getCpuList().get(getCpuIndex()));
								ctb.addOption("--no-make");
								
								createThisBspCmd = ctb.toExecutable(new File(getNewBspLocation()));
							}
							
							CreateThisAppBuilder cta = new CreateThisAppBuilder();
							cta.addOption("--no-make");
							createThisAppCmd = cta.toExecutable(new File(getDefaultLocation()));
						} catch (Utils.ValidationException e) {
						} catch (IOException e) {
						}
					}
					setCommand(cmd);
					
					setSbtCommands(cmdList);
					
					List<IImportProject> list = new ArrayList<IImportProject>();
					// Import order is BSP first, when a new one is created, then the app project,
					// each paired with the command built for it.
					if (isCreateNewBsp()) {
						list.add(new ImportProject(getNewBspName(), getNewBspLocation(), 
								createThisBspCmd, isUseDefaultBspLocation()));
					}
					list.add(new ImportProject(getName(), getDefaultLocation(), 
							createThisAppCmd, isUseDefaultLocation()));
					setProjects(list);
				}
				
				List<String> bspProjectDepends = Arrays.asList(
						new String[] {PROPERTY_NAME_CREATE_NEW_BSP, PROPERTY_NAME_REUSE_BSP});
				if (bspProjectDepends.contains(evt.getPropertyName())) {
					// Selecting "create new" without reuse clears any previously chosen existing
					// BSP project, whose event then rebuilds the command.
					if (isCreateNewBsp() && (! isReuseBsp())) {
						setBspProject(null);
					}
				}
				
				if (PROPERTY_NAME_CPU_LIST.equals(evt.getPropertyName())) {
					int newCpuIndex = -1;
					// A new CPU list selects its first entry, or -1 when the list is null or
					// empty.
					if (getCpuList() != null && getCpuList().size() > 0) {
						newCpuIndex = 0;
					}
					setCpuIndex(newCpuIndex);
				}
			}
		});
	}

	public boolean isIntialized() {
		return initialized;
	}

	/**
	 * Like every setter here, stores the value and fires its named event with old and new values,
	 * which drives the listener in the constructor.
	 */
	public void setIntialized(boolean intialized) {
		boolean oldValue = this.initialized;
		this.initialized = intialized;
		firePropertyChange(PROPERTY_NAME_INITIALIZED, oldValue, this.initialized);
	}

	public List<SoftwareTemplate> getTemplates() {
		return templates;
	}

	public void setTemplates(List<SoftwareTemplate> templates) {
		List<SoftwareTemplate> oldValue = this.templates;
		this.templates= templates;
		firePropertyChange(PROPERTY_NAME_TEMPLATES, oldValue, this.templates);
	}

	public List<String> getCpuList() {
		return cpuList;
	}

	public void setCpuList(List<String> cpuList) {
		List<String> oldValue = this.cpuList;
		this.cpuList = cpuList;
		firePropertyChange(PROPERTY_NAME_CPU_LIST, oldValue, this.cpuList);
	}

	public int getCpuIndex() {
		return cpuIndex;
	}

	public void setCpuIndex(int cpuIndex) {
		int oldValue = this.cpuIndex;
		this.cpuIndex = cpuIndex;
		firePropertyChange(PROPERTY_NAME_CPU_INDEX, oldValue, this.cpuIndex);
	}

	public String getDefaultLocation() {
		return defaultLocation;
	}

	public void setDefaultLocation(String defaultLocation) {
		String oldValue = this.defaultLocation;
		this.defaultLocation = defaultLocation;
		firePropertyChange(PROPERTY_NAME_DEFAULT_LOCATION, oldValue, this.defaultLocation);
	}

	public List<String> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<String> typeList) {
		List<String> oldValue = this.typeList;
		this.typeList = typeList;
		firePropertyChange(PROPERTY_NAME_TYPE_LIST, oldValue, this.typeList);
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public void setTypeIndex(int typeIndex) {
		int oldValue = this.typeIndex;
		this.typeIndex = typeIndex;
		firePropertyChange(PROPERTY_NAME_TYPE_INDEX, oldValue, this.typeIndex);
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		String oldValue = this.description;
		this.description = description;
		firePropertyChange(PROPERTY_NAME_DESCRIPTION, oldValue, this.description);
	}
	
	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		String oldValue = this.details;
		this.details = details;
		firePropertyChange(PROPERTY_NAME_DETAILS, oldValue, this.details);
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldValue = this.name;
		this.name = name;
		firePropertyChange(PROPERTY_NAME_NAME, oldValue, this.name);
	}

	public String getSopcinfoFile() {
		return sopcinfoFile;
	}

	public void setSopcinfoFile(String sopcinfoFile) {
		String oldValue = this.sopcinfoFile;
		this.sopcinfoFile = sopcinfoFile;
		firePropertyChange(PROPERTY_NAME_SOPCINFO_FILE, oldValue, this.sopcinfoFile);
	}

	public boolean isUseDefaultLocation() {
		return useDefaultLocation;
	}

	public void setUseDefaultLocation(boolean useDefaultLocation) {
		boolean oldValue = this.useDefaultLocation;
		this.useDefaultLocation = useDefaultLocation;
		firePropertyChange(PROPERTY_NAME_USE_DEFAULT_LOCATION, oldValue, this.useDefaultLocation);
	}

	public void setCommand(String command) {
		String oldValue = this.command;
		this.command = command;
		firePropertyChange(PROPERTY_NAME_COMMAND, oldValue, this.command);
	}

	@Override
	public String getCommand() {
		return command;
	}

	@Override
	public String getLocation() {
		return defaultLocation;
	}

	public void setSbtCommands(List<IExecutable> sbtCommands) {
		List<IExecutable> oldValue = this.sbtCommands;
		this.sbtCommands = sbtCommands;
		firePropertyChange(PROPERTY_NAME_SBT_COMMANDS, oldValue, this.sbtCommands);
	}

	@Override
	public List<IExecutable> getSbtCommands() {
		// Null until the command has been computed at least once.
		return sbtCommands;
	}
	
	public boolean isCreateNewBsp() {
		return createNewBsp;
	}

	public void setCreateNewBsp(boolean createNewBsp) {
		boolean oldValue = this.createNewBsp;
		this.createNewBsp = createNewBsp;
		firePropertyChange(PROPERTY_NAME_CREATE_NEW_BSP, oldValue, this.createNewBsp);
	}

	public boolean isReuseBsp() {
		return reuseBsp;
	}

	public void setReuseBsp(boolean reuseBsp) {
		boolean oldValue = this.reuseBsp;
		this.reuseBsp = reuseBsp;
		firePropertyChange(PROPERTY_NAME_REUSE_BSP, oldValue, this.reuseBsp);
	}

	public String getNewBspName() {
		return newBspName;
	}

	public void setNewBspName(String newBspName) {
		String oldValue = this.newBspName;
		this.newBspName = newBspName;
		firePropertyChange(PROPERTY_NAME_NEW_BSP_NAME, oldValue, this.newBspName);
	}

	public String getNewBspLocation() {
		return newBspLocation;
	}

	public void setNewBspLocation(String newBspLocation) {
		String oldValue = this.newBspLocation;
		this.newBspLocation = newBspLocation;
		firePropertyChange(PROPERTY_NAME_NEW_BSP_LOCATION, oldValue, this.newBspLocation);
	}

	public boolean isUseDefaultBspLocation() {
		return useDefaultBspLocation;
	}

	public void setUseDefaultBspLocation(boolean useDefaultBspLocation) {
		boolean oldValue = this.useDefaultBspLocation;
		this.useDefaultBspLocation = useDefaultBspLocation;
		firePropertyChange(PROPERTY_NAME_USE_DEFAULT_BSP_LOCATION, oldValue, this.useDefaultBspLocation);
	}

	public boolean isUseRelativePath() {
		return useRelativePath;
	}

	public void setUseRelativePath(boolean useRelativePath) {
		boolean oldValue = this.useRelativePath;
		this.useRelativePath = useRelativePath;
		firePropertyChange(PROPERTY_NAME_USE_RELATIVE_PATH, oldValue, this.useRelativePath);
	}
	
	public IProject getBspProject() {
		return bspProject;
	}

	public void setBspProject(IProject bspProject) {
		IProject oldValue = this.bspProject;
		this.bspProject = bspProject;
		firePropertyChange(PROPERTY_NAME_BSP_PROJECT, oldValue, this.bspProject);
	}

	@Override
	public void refresh() {
		firePropertyChange(PROPERTY_NAME_NAME, null, this.name);
		firePropertyChange(PROPERTY_NAME_SOPCINFO_FILE, null, this.sopcinfoFile);
		firePropertyChange(PROPERTY_NAME_USE_DEFAULT_LOCATION, null, this.useDefaultLocation);
		firePropertyChange(PROPERTY_NAME_USE_DEFAULT_BSP_LOCATION, null, this.useDefaultBspLocation);
		firePropertyChange(PROPERTY_NAME_TYPE_LIST, null, this.typeList);
		firePropertyChange(PROPERTY_NAME_TYPE_INDEX, null, this.typeIndex);
		firePropertyChange(PROPERTY_NAME_DESCRIPTION, null, this.description);
		firePropertyChange(PROPERTY_NAME_DETAILS, null, this.details);
		firePropertyChange(PROPERTY_NAME_CREATE_NEW_BSP, null, this.createNewBsp);
		firePropertyChange(PROPERTY_NAME_REUSE_BSP, null, this.reuseBsp);
		firePropertyChange(PROPERTY_NAME_NEW_BSP_NAME, null, this.newBspName);
		firePropertyChange(PROPERTY_NAME_NEW_BSP_LOCATION, null, this.newBspLocation);
	}
	
	public void setProjects(List<IImportProject> projects) {
		List<IImportProject> oldValue = this.projects;
		this.projects = projects;
		firePropertyChange(PROPERTY_NAME_PROJECTS, oldValue, this.projects);
	}

	@Override
	public List<IImportProject> getProjects() {
		return this.projects;
	}

	@Override
	public boolean getUseDefaultLocation() {
		return useDefaultLocation;
	}
}
