/*
 * Backs a wizard that creates an application in a BSP project. Each setter stores a value and
 * fires a named property change, and a listener registered in the constructor reacts to those
 * events on the same model. Changes to the name, the BSP location, the relative-path flag or the
 * extra arguments rebuild a command preview and its executable list. Changes to the name, the BSP
 * location or the default-location flag rederive the default location, and that location's own
 * event rebuilds the command again. Output-directory validation also reads the inherited workspace
 * location.
 */
package com.torrazo.sbtgui.ui.model;

import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.builder.Nios2AppGenerateMakefileBuilder;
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

public class NewApplicationProjectModel extends AbstractProjectModel {

	/* Model members */
	private String name = "";
	/**
	 * The derived default location is this directory's parent plus the project name.
	 */
	private String bspLocation = "";
	/**
	 * While true, the listener overwrites defaultLocation whenever one of its inputs changes.
	 */
	private boolean useDefaultLocation = true;
	private String defaultLocation = "";

	/**
	 * Preview text of the generated command; it is empty whenever validation fails.
	 */
	private String command = "";

	private boolean useRelativePath = true;
	private String extraArguments = "";

	/**
	 * Stays null until the first event that affects the command; after that it holds zero or one
	 * executable.
	 */
	private List<IExecutable> sbtCommands = null;

	/* Property names */
	public static final String PROPERTY_NAME_NAME = "name";
	public static final String PROPERTY_NAME_BSP_LOCATION = "bspLocation";
	public static final String PROPERTY_NAME_USE_DEFAULT_LOCATION = "useDefaultLocation";
	public static final String PROPERTY_NAME_DEFAULT_LOCATION = "defaultLocation";

	/**
	 * Appears in neither dependency list, so setting the command never re-enters the listener's
	 * recalculations; the same holds for sbtCommands.
	 */
	public static final String PROPERTY_NAME_COMMAND = "command";

	public static final String PROPERTY_NAME_USE_RELATIVE_PATH = "useRelativePath";
	public static final String PROPERTY_NAME_EXTRA_ARGUMENTS = "extraArguments";
	public static final String PROPERTY_NAME_SBT_COMMANDS = "sbtCommands";

	/**
	 * Create a model for application in BSP project
	 */
	public NewApplicationProjectModel() {
		super();

		// The model listens to its own events, and setters called inside the handler fire again,
		// so the handler is re-entered.
		addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {

				// determine if the command preview should be recalculated
				List<String> commandDeps = Arrays.asList(new String[] { PROPERTY_NAME_NAME, PROPERTY_NAME_BSP_LOCATION,
						PROPERTY_NAME_DEFAULT_LOCATION, PROPERTY_NAME_USE_RELATIVE_PATH,
						PROPERTY_NAME_EXTRA_ARGUMENTS });

				// useDefaultLocation is not listed here; toggling it affects the command only
				// through the default-location event it may cause.
				if (commandDeps.contains(evt.getPropertyName())) {
					String cmd = "";

					List<IExecutable> cmdList = new ArrayList<IExecutable>();

					// validate bspLocation and defaultLocation
					try {
						// Any failed check jumps to the catch clauses, leaving cmd and cmdList
						// empty.
						Utils.validateProjectName(getName(), null);
						Utils.validateBspDirectory(getBspLocation());
						Utils.validateAbsoluteOutputDirectory(getDefaultLocation(), getWorkspaceLocation());

						String bspDir;
						if (isUseRelativePath()) {
							// With relative paths, the BSP directory is expressed relative to the
							// output directory, which is where the command runs.
							bspDir = PathUtils.convertToRelativePath(getBspLocation(), getDefaultLocation(), true);
						} else {
							bspDir = AltFile.goodSlash(getBspLocation());
						}

						Nios2AppGenerateMakefileBuilder agm = new Nios2AppGenerateMakefileBuilder(".", bspDir);

						agm.addOption("--app-dir", ".");
						agm.addOption("--bsp-dir", bspDir);
						// Example: the name blinky gives --elf-name blinky.elf.
						agm.addOption("--elf-name", getName() + ".elf");
						agm.addOption("--no-src");

						agm.setExtraArguments(getExtraArguments());

						// set the cwd to be the selected location
						IExecutable e = agm.toExecutable(new File(getDefaultLocation()));

						cmd = e.getCommand();
						cmdList.add(e);
					} catch (Utils.ValidationException e) {
						// catch exception; do nothing
					} catch (FileNotFoundException e) {
						// catch exception; do nothing
					} catch (IOException e) {
						// IOException is printed, while validation and missing-file failures stay
						// silent; either way the empty results below clear the preview.
						e.printStackTrace();
					}

					// Both setters run on success and on failure, so a stale preview does not
					// outlive an invalid input.
					setCommand(cmd);
					setSbtCommands(cmdList);
				}

				// determine if the default location should be recalculated
				List<String> defaultLocationDepends = Arrays.asList(new String[] { PROPERTY_NAME_BSP_LOCATION,
						PROPERTY_NAME_USE_DEFAULT_LOCATION, PROPERTY_NAME_NAME });
				// This block runs after the command block, so a name change first builds the
				// command with the old location; setDefaultLocation then fires an event that is in
				// commandDeps but not in this list, which rebuilds the command once without
				// looping.
				if (defaultLocationDepends.contains(evt.getPropertyName())) {
					// A location the user chose is left untouched.
					if (isUseDefaultLocation()) {

						String newDefaultLocation = "";

						try {

							Utils.validateProjectName(getName(), null);
							Utils.validateBspDirectory(getBspLocation());

							// Example: BSP /work/hw/bsp and name app give /work/hw plus the
							// separator plus app, which is /work/hw/app on Unix.
							File file = new File(getBspLocation());

							// A BSP path with no parent, such as a bare name, leaves the default
							// location empty.
							if (file.getParentFile() != null) {
								String parentDir = file.getParent();

								if (parentDir != null) {
									newDefaultLocation = parentDir + File.separator + getName();
								}

							}
						} catch (Utils.ValidationException e) {
							// catch exception and do nothing
						} catch (FileNotFoundException e) {
							// catch exception and do nothing
						}

						// Also resets the default location to empty when validation fails.
						setDefaultLocation(newDefaultLocation);
					}
				}

			}
		});
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Each setter stores the value before firing, so the listener reads the new value through the
	 * getters.
	 */
	public void setName(String name) {
		String oldValue = this.name;
		this.name = name;
		firePropertyChange(PROPERTY_NAME_NAME, oldValue, this.name);
	}

	public String getBspLocation() {
		return bspLocation;
	}

	public void setBspLocation(String bspLocation) {
		String oldValue = this.bspLocation;
		this.bspLocation = bspLocation;
		firePropertyChange(PROPERTY_NAME_BSP_LOCATION, oldValue, this.bspLocation);
	}

	public boolean isUseDefaultLocation() {
		return useDefaultLocation;
	}

	public void setUseDefaultLocation(boolean useDefaultLocation) {
		boolean oldValue = this.useDefaultLocation;
		this.useDefaultLocation = useDefaultLocation;
		firePropertyChange(PROPERTY_NAME_USE_DEFAULT_LOCATION, oldValue, this.useDefaultLocation);
	}

	public String getDefaultLocation() {
		return defaultLocation;
	}

	public void setDefaultLocation(String defaultLocation) {
		String oldValue = this.defaultLocation;
		this.defaultLocation = defaultLocation;
		firePropertyChange(PROPERTY_NAME_DEFAULT_LOCATION, oldValue, this.defaultLocation);
	}

	public String getExtraArguments() {
		return extraArguments;
	}

	public void setExtraArguments(String extraArguments) {
		String oldValue = this.extraArguments;
		this.extraArguments = extraArguments;
		firePropertyChange(PROPERTY_NAME_EXTRA_ARGUMENTS, oldValue, this.extraArguments);
	}

	@Override
	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		String oldValue = this.command;
		this.command = command;
		firePropertyChange(PROPERTY_NAME_COMMAND, oldValue, this.command);
	}

	@Override
	public List<IExecutable> getSbtCommands() {
		return sbtCommands;
	}

	public boolean isUseRelativePath() {
		return useRelativePath;
	}

	public void setUseRelativePath(boolean useRelativePath) {
		boolean oldValue = this.useRelativePath;
		this.useRelativePath = useRelativePath;
		firePropertyChange(PROPERTY_NAME_USE_RELATIVE_PATH, oldValue, this.useRelativePath);
	}

	public void setSbtCommands(List<IExecutable> sbtCommands) {
		List<IExecutable> oldValue = this.sbtCommands;
		this.sbtCommands = sbtCommands;
		firePropertyChange(PROPERTY_NAME_SBT_COMMANDS, oldValue, this.sbtCommands);
	}

	/**
	 * Returns defaultLocation whatever the flag says; with the flag off, it holds whatever was
	 * last set directly.
	 */
	@Override
	public String getLocation() {
		return defaultLocation;
	}

	@Override
	public void refresh() {
		// The null old values mark each input as changed, so the listener recomputes both
		// derivations from the current fields; command and sbtCommands are derived and are not
		// replayed.
		firePropertyChange(PROPERTY_NAME_NAME, null, this.name);
		firePropertyChange(PROPERTY_NAME_BSP_LOCATION, null, this.bspLocation);
		firePropertyChange(PROPERTY_NAME_USE_DEFAULT_LOCATION, null, this.useDefaultLocation);
		firePropertyChange(PROPERTY_NAME_DEFAULT_LOCATION, null, this.defaultLocation);
		firePropertyChange(PROPERTY_NAME_USE_RELATIVE_PATH, null, this.useRelativePath);
		firePropertyChange(PROPERTY_NAME_EXTRA_ARGUMENTS, null, this.extraArguments);
	}

	/**
	 * This model has no import projects; ISbtguiProject documents null as an allowed return.
	 */
	@Override
	public List<IImportProject> getProjects() {
		return null;
	}

	/**
	 * Gives the same value as isUseDefaultLocation, under the interface's name.
	 */
	@Override
	public boolean getUseDefaultLocation() {
		return useDefaultLocation;
	}

}
