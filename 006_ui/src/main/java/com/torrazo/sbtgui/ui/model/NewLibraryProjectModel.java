/*
 * Holds the state of a new-library-project wizard and keeps its derived values current through one
 * property-change listener registered in the constructor. Each setter stores its value and fires a
 * change event named by the matching PROPERTY_NAME constant. The listener then recomputes the
 * default output directory from the BSP location and project name, rebuilds the
 * makefile-generation command and its executable list, and clears BSP-related inputs when BSP use
 * is switched off. The listener also treats defaultLocation as a command input, so a directory
 * change it makes itself can lead to a rebuilt command. refresh() replays the inputs so listeners
 * see the full current state.
 */
package com.torrazo.sbtgui.ui.model;

import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.builder.Nios2LibGenerateMakefileBuilder;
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
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Implements the AbstractProjectModel getters (name, command, location, commands) over fields that
 * the wizard sets one at a time.
 */
public class NewLibraryProjectModel extends AbstractProjectModel {

    // Data model
    private String name = "";
    /**
     * When false, the BSP location is cleared and the default-location option is turned off by the
     * listener.
     */
    private boolean useBsp = false;
    private String bspLocation = "";

    private boolean useDefaultLocation = false;
    private String defaultLocation = "";

    private String command = "";
    /**
     * Chooses whether the --bsp-dir value is written relative to the output directory or as an
     * absolute path.
     */
    private boolean useRelativePath = true;
    private String extraArguments = "";

    // outputs
    private List<IExecutable> sbtCommands = null;

    // Property names
    public static final String PROPERTY_NAME_NAME = "name";
    public static final String PROPERTY_NAME_USE_BSP = "useBsp";
    public static final String PROPERTY_NAME_BSP_LOCATION = "bspLocation";
    public static final String PROPERTY_NAME_WORKSPACE_LOCATION = "workspaceLocation";
    public static final String PROPERTY_NAME_USE_DEFAULT_LOCATION = "useDefaultLocation";
    public static final String PROPERTY_NAME_DEFAULT_LOCATION = "defaultLocation";
    public static final String PROPERTY_NAME_COMMAND = "command";
    public static final String PROPERTY_NAME_USE_RELATIVE_PATH = "useRelativePath";
    public static final String PROPERTY_NAME_EXTRA_ARGUMENTS = "extraArguments";
    public static final String PROPERTY_NAME_SBT_COMMANDS = "sbtCommands";

    public NewLibraryProjectModel() {
        addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                // compute default directory
                List<String> defaultLocationDepends = Arrays.asList(PROPERTY_NAME_NAME,
                                                                    PROPERTY_NAME_USE_BSP,
                                                                    PROPERTY_NAME_BSP_LOCATION,
                                                                    PROPERTY_NAME_USE_DEFAULT_LOCATION,
                                                                    PROPERTY_NAME_DEFAULT_LOCATION);
                // The default directory is derived only while both flags are on; otherwise a
                // user-typed defaultLocation is left alone.
                if (defaultLocationDepends.contains(evt.getPropertyName())
                    && isUseBsp() && isUseDefaultLocation()) {

                    // Stays empty if either validation throws, so a bad name or BSP path blanks
                    // the derived directory.
                    String newDefaultLocation = "";

                    try {
                        // if any of these exceptions is thrown the
                        // default project location will be empty.
                        Utils.validateProjectName(getName(), getWorkspaceProjects());
                        Utils.validateBspDirectory(getBspLocation());
                        // The library is placed beside the BSP, for example BSP "/p/software/bsp"
                        // and name "lib1" give "/p/software/lib1".
                        String softwareDir = new File(getBspLocation()).getParentFile().getAbsolutePath();
                        newDefaultLocation = softwareDir + File.separator + getName();
                    } catch (Utils.ValidationException e) {
                    } catch (FileNotFoundException e) {
                    }

                    // Setting only on a real change avoids firing another defaultLocation event
                    // that would run this listener again for nothing.
                    if (! getDefaultLocation().equals(newDefaultLocation)) {
                        setDefaultLocation(newDefaultLocation);
                    }
                }
                
                // compute command-line
                List<String> commandDepends = Arrays.asList(PROPERTY_NAME_NAME,
                                                            PROPERTY_NAME_USE_BSP,
                                                            PROPERTY_NAME_BSP_LOCATION,
                                                            PROPERTY_NAME_DEFAULT_LOCATION,
                                                            PROPERTY_NAME_USE_RELATIVE_PATH,
                                                            PROPERTY_NAME_EXTRA_ARGUMENTS);

                // Rebuilt on any change that can alter the arguments, including the
                // defaultLocation set just above.
                if (commandDepends.contains(evt.getPropertyName())) {
                    String cmd = "";
                    List<IExecutable> cmdList = new ArrayList<IExecutable>();

                    try {
                        // Unlike the default-location branch, no workspace projects are passed
                        // here.
                        Utils.validateProjectName(getName(), null);
                        Utils.validateAbsoluteOutputDirectory(getDefaultLocation(), getWorkspaceLocation());
                        
                        // The library directory is given as ".", so it names the directory passed
                        // to toExecutable below.
                        Nios2LibGenerateMakefileBuilder lgm = new Nios2LibGenerateMakefileBuilder(".");
                        lgm.addOption("--lib-dir", ".");
                        lgm.addOption("--lib-name", getName());

                        if (isUseBsp()) {
                            Utils.validateBspDirectory(getBspLocation());
                            String bspDir = getBspLocation();
                            if (isUseRelativePath()) {
                                // The relative form is computed against the output directory, the
                                // place the command is bound to.
                                bspDir = PathUtils.convertToRelativePath(bspDir, getDefaultLocation(), true);
                            } else {
                                bspDir = AltFile.goodSlash(bspDir);
                            }
                            lgm.addOption("--bsp-dir", bspDir);
                        }
                        // --no-src is always added, so the generated makefile starts with no
                        // source files listed.
                        lgm.addOption("--no-src");
                        // Extra user arguments are appended by the builder after the options added
                        // above.
                        lgm.setExtraArguments(getExtraArguments());

                        IExecutable e = lgm.toExecutable(new File(getDefaultLocation()));
                        cmd = e.getCommand();
                        cmdList.add(e);
                    } catch (Utils.ValidationException e) {
                        // leave the command empty
                    } catch (IOException e) {
                        // leave the command empty
                    }

                    // Both outputs are set even after a failure, so the shown command becomes ""
                    // and the list empty rather than keeping stale values.
                    setCommand(cmd);
                    setSbtCommands(cmdList);
                }

                List<String> bspLocationDepends = Arrays.asList(PROPERTY_NAME_USE_BSP,
                                                                PROPERTY_NAME_BSP_LOCATION);
                // Any BSP location entered while BSP use is off is wiped, keeping the location
                // empty whenever the flag is false.
                if (bspLocationDepends.contains(evt.getPropertyName()) && ! isUseBsp()) {
                    setBspLocation("");
                }

                // The default location depends on a BSP, so turning BSP off also turns off the
                // default-location option.
                if (PROPERTY_NAME_USE_BSP.equals(evt.getPropertyName()) && !isUseBsp()) {
                    if (isUseDefaultLocation()) {
                        setUseDefaultLocation(false);
                    }
                }

            }
        });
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

    public boolean isUseBsp() {
        return useBsp;
    }

    public void setUseBsp(boolean useBsp) {
        boolean oldValue = this.useBsp;
        this.useBsp = useBsp;
        firePropertyChange(PROPERTY_NAME_USE_BSP, oldValue, this.useBsp);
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

    @Override
    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        String oldValue = this.command;
        this.command = command;
        firePropertyChange(PROPERTY_NAME_COMMAND, oldValue, this.command);
    }

    public boolean isUseRelativePath() {
        return useRelativePath;
    }

    public void setUseRelativePath(boolean useRelativePath) {
        boolean oldValue = this.useRelativePath;
        this.useRelativePath = useRelativePath;
        firePropertyChange(PROPERTY_NAME_USE_RELATIVE_PATH, oldValue, this.useRelativePath);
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
    public List<IExecutable> getSbtCommands() {
        return sbtCommands;
    }

    public void setSbtCommands(List<IExecutable> sbtCommands) {
        List<IExecutable> oldValue = this.sbtCommands;
        this.sbtCommands = sbtCommands;
        firePropertyChange(PROPERTY_NAME_SBT_COMMANDS, oldValue, this.sbtCommands);
    }

    @Override
    public String getLocation() {
        // The project location is always the defaultLocation field, whether it was derived or
        // typed by the user.
        return defaultLocation;
    }

    @Override
    public void refresh() {
        // Passing null as the old value replays each current input so the listener rederives
        // defaultLocation, command and sbtCommands; sbtCommands itself is not replayed because the
        // listener rebuilds it.
        firePropertyChange(PROPERTY_NAME_NAME, null, this.name);
        firePropertyChange(PROPERTY_NAME_USE_BSP, null, this.useBsp);
        firePropertyChange(PROPERTY_NAME_BSP_LOCATION, null, this.bspLocation);
        firePropertyChange(PROPERTY_NAME_USE_DEFAULT_LOCATION, null, this.useDefaultLocation);
        firePropertyChange(PROPERTY_NAME_DEFAULT_LOCATION, null, this.defaultLocation);
        firePropertyChange(PROPERTY_NAME_COMMAND, null, this.command);
        firePropertyChange(PROPERTY_NAME_USE_RELATIVE_PATH, null, this.useRelativePath);
        firePropertyChange(PROPERTY_NAME_EXTRA_ARGUMENTS, null, this.extraArguments);
    }

    @Override
    public java.util.List<IImportProject> getProjects() {
        return null;
    }

    protected IProject[] getWorkspaceProjects() {
        // Any failure reaching the workspace yields null, which the default-location branch then
        // hands to name validation.
        try {
            return ResourcesPlugin.getWorkspace().getRoot().getProjects();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean getUseDefaultLocation() {
        return useDefaultLocation;
    }

}
