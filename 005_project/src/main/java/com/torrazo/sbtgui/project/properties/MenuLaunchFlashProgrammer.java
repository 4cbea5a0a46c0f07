package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.builder.Nios2FlashProgrammerGuiBuilder;
import com.torrazo.sbtgui.project.Activator;
import com.torrazo.sbtgui.project.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * Opens the flash programmer, optionally on a flash-settings file from the selected project chosen
 * by the user.
 */
public class MenuLaunchFlashProgrammer extends AbstractMenuLauncher implements
        IObjectActionDelegate {

    private enum Message {
        JOBNAME
    }

    private static Messages m = new Messages(MenuLaunchFlashProgrammer.class);

    /**
     * Holds the selected flash-settings file or
     * <code>null</code> if none has 
     * been selected.
     */
    private IFile flashSettings = null;
    static final String FLASH_SETTINGS_EXTENSION = ".flash-settings";
    static final String JOB_NAME = m.getString(Message.JOBNAME);

    /**
     * Constructor for MenuLaunchFlashProgrammer.
     */
    public MenuLaunchFlashProgrammer() {
        this(Activator.getDefault().getLog());
    }

    protected MenuLaunchFlashProgrammer(ILog log) {
        super(JOB_NAME);
        setLog(log);
    }

    @Override
    protected IExecutable getExecutable(){
        Nios2FlashProgrammerGuiBuilder builder = new Nios2FlashProgrammerGuiBuilder();
        IExecutable e;
        
        // Without a selected file the tool starts in the project directory; with one, in the
        // folder holding the file.
        if (flashSettings == null) {
            e = builder.toExecutable(getWorkingDirectory());
        } else {
            builder.addOption(flashSettings.getLocation().toFile().getAbsolutePath());
            e = builder.toExecutable(flashSettings.getLocation().toFile().getParentFile());
        }
        return e;
    }

    /**
     * Attempt to find a flash settings file in the project directory. Provide a
     * list of found files.
     * 
     * @return the list of flash setting files, <i>may be empty, but not
     *         <code>null</code></i>
     */
    protected List<IResource> getFlashSettings() {
        List<IResource> settings = new ArrayList<IResource>();
        IProject p = getProject();
        if (p == null)
            return settings;
        settings.addAll(getFlashSettings(p));
        return settings;
    }

    /**
     * Attempt to find flash settings file in the given container and it's child
     * containers.
     * 
     * @param container
     *            the folder container to limit the scope of the found files,
     *            <i>never <code>null</code></i>
     * @return the list of flash setting files, <i>may be empty, but not
     *         <code>null</code></i>
     */
    protected List<IResource> getFlashSettings(IContainer container) {
        List<IResource> list = new ArrayList<IResource>();
        try {
            // Walks folders recursively; only non-phantom members are listed.
            for (IResource resource : container.members(false)) {
                if (resource instanceof IFolder) {
                    list.addAll(getFlashSettings((IFolder) resource));
                }
                if (resource instanceof IFile
                        && resource.getLocation().toFile().toString()
                                .endsWith(FLASH_SETTINGS_EXTENSION)) {
                    list.add(resource);
                }
            }
        } catch (CoreException e) {
        }
        return list;
    }

    @Override
    public void run(IAction action) {

        // The picker is shown only when the project has at least one flash-settings file.
        if (getFlashSettings().size() > 0) {
            FileExtensionSelectionDialog dialog = 
                new FileExtensionSelectionDialog(
                    getShell(),
                    false,
                    getProject(),
                    FLASH_SETTINGS_EXTENSION);
            // Cancelling the picker asks whether to launch anyway; a declined question stops the
            // launch.
            if (dialog.open() != Window.OK) {
                if (!MessageDialog
                        .openQuestion(
                                getShell(),
                                "Flash Programmer",
                                "No flash settings has been selected. Continue launching Flash Programmer anyway?")) {
                    return;
                }
            } else {
                // Single selection, so the result holds exactly one file. A file chosen earlier
                // stays set if a later run cancels the picker.
                flashSettings = (IFile) dialog.getResult()[0];
            }
        }

        super.run(action);
    }
}
