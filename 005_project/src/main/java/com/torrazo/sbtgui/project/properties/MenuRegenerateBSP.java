/*
 * Menu action that regenerates a board support package by running a generate-files command in the
 * selected project's working directory. run checks two preconditions and shows an info dialog,
 * then stops, when either fails. Otherwise it hands off to the base launcher, which uses
 * getExecutable for the command and getSchedulingRule for locking.
 */
package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.builder.Nios2BspGenerateFilesBuilder;
import com.torrazo.sbtgui.core.helper.SBTGUIProjectHelper;
import com.torrazo.sbtgui.project.Messages;

import java.io.IOException;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ui.IObjectActionDelegate;

public class MenuRegenerateBSP extends AbstractMenuLauncher implements IObjectActionDelegate {
    private enum Message {
        REGENERATE_BSP,
        SELECT_BSP_PROJECT,
        UNABLE_TO_READ
    }
    private static Messages m = new Messages(MenuRegenerateBSP.class);

    protected static final String JOB_NAME = m.getString(Message.REGENERATE_BSP);

    public MenuRegenerateBSP() {
      super(JOB_NAME);
    }

    @Override
    public void run() {
        // Without a selected project there is no working directory to resolve.
        if (getProject() == null) {
            openInfo(getJobName(), m.getString(Message.SELECT_BSP_PROJECT));
            return;
        }

        // A null here also covers the IOException case in getSettingsFile, so the command is never
        // built without a settings value.
        if (getSettingsFile() == null) {
            openInfo(getJobName(), m.getString(Message.UNABLE_TO_READ));
            return;
        }

      super.run();
    }

    protected String getSettingsFile() {
        try {
            new SBTGUIProjectHelper();
            return SBTGUIProjectHelper.getBspName(getWorkingDirectory());
        }
        catch (IOException e) {
            return null;
        }
    }

    @Override
    protected IExecutable getExecutable() {
      Nios2BspGenerateFilesBuilder builder = new Nios2BspGenerateFilesBuilder();
      builder.addOption("--bsp-dir", ".");
      // The settings name is looked up again here, separately from the check made in run.
      builder.addOption("--settings", getSettingsFile());
      return builder.toExecutable(getWorkingDirectory());
    }

    @Override
    protected ISchedulingRule getSchedulingRule() {
        // Claims a modify rule on the whole project, so other jobs that need to change it wait
        // until this one finishes.
        return getResourceRuleFactory().modifyRule(getProject());
    }
}
