/*
 * Opens a command shell for the selected project on a plain thread, with no job. The command is
 * looked up in the message bundle under the id of the superclass of the active configuration's
 * tool chain. run calls hasErrors first, and hasErrors stores the command in cmdShellCommand,
 * which getExecutable then reads. If hasErrors finds a problem, it shows an asynchronous error and
 * the launch is skipped.
 */
package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.core.commandline.Executable;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.project.Messages;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;

public class MenuLaunchNiosIICommandShell extends AbstractMenuLauncher
        implements IObjectActionDelegate {

    protected Messages m = new Messages(MenuLaunchNiosIICommandShell.class);
    /**
     * Stays empty until hasErrors has run successfully.
     */
    protected String cmdShellCommand = "";

    public MenuLaunchNiosIICommandShell() {
        super(false);
    }

    @Override
    public void run(IAction action) {
        if (!hasErrors()) {
            super.run(action);
        }
    }

    /**
     * Returns true when no tool chain id can be found, or when the bundle has no non-empty command
     * for that id. In both cases it has already posted an error dialog.
     */
    public boolean hasErrors() {
        IToolChain toolChain = getToolChain();
        String toolChainId = null;
        if (toolChain != null)
            toolChainId = toolChain.getSuperClass().getId();
        if (toolChainId == null) {
            openError("Unable to start Nios II Command Shell",
                    "Project '"
                    + getProject().getName()
                    + "' uses an unknown tool chain.");
            return true;
        }

        // The superclass id, not the tool chain's own id, is the lookup key.
        cmdShellCommand = m.getString(toolChainId, null);
        if (cmdShellCommand == null || cmdShellCommand.length() == 0) {
            openError("Unable to start Nios II Command Shell",
                    "Project '"
                            + getProject().getName()
                            + "' uses tool chain '"
                            + toolChain.getName()
                            + "' which is not supported by Nios II Command Shell.");
            return true;
        }

        return false;
    }

    protected IExecutable getExecutable() {
        // Relies on cmdShellCommand having been set by hasErrors just before.
        return new Executable(cmdShellCommand,
                getWorkingDirectory(),
                false);
    }

    /**
     * Returns null at the first missing step: no selected project, no C project description or
     * active configuration, no managed-build configuration, or no tool chain. It also returns null
     * when the current OS is not in the tool chain's OS list. For example, OS "linux" with list
     * {"win32"} gives null, and hasErrors then reports an unknown tool chain.
     */
    protected IToolChain getToolChain() {
        IProject project = getProject();
        if (project == null)
            return null;

        ICProjectDescription desc =
            CCorePlugin.getDefault().getProjectDescription(project);

        if (desc == null || desc.getActiveConfiguration() == null)
            return null;

        IConfiguration config =
            ManagedBuildManager.getConfigurationForDescription(desc
                                                               .getActiveConfiguration());
        if (config == null)
            return null;

        if (config.getToolChain() == null)
            return null;

        IToolChain toolChain = config.getToolChain();
        boolean isCurrentOsSupported = false;
        for (String os : toolChain.getOSList()) {
            if (Platform.getOS().equals(os)) {
                isCurrentOsSupported = true;
            }
        }
        if (!isCurrentOsSupported)
            return null;

        return toolChain;
    }
}
