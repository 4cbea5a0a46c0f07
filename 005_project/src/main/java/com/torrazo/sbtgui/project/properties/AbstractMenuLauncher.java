/*
 * Runs an external command for the one project selected in the workbench, either as an Eclipse job
 * or on a plain thread. The workbench calls setActivePart and selectionChanged, which store the
 * shell and the selection, before run(IAction). Those stored values feed getProject,
 * getWorkingDirectory and getJobName. Subclasses supply getExecutable and may override
 * getSchedulingRule to keep the job apart from conflicting workspace jobs. The dialog helpers post
 * their work to the UI thread, so they can be called from either execution path.
 */
package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.core.commandline.ExecutableJob;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.project.Messages;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractMenuLauncher implements IObjectActionDelegate {

    private enum Message {
        JOBNAME
    }

    private Messages m = new Messages(AbstractMenuLauncher.class);
    private ILog log;
    private Shell shell;
    private ISelection selection;
    private boolean runAsJob = false;
    /**
     * Default job name from the message bundle; only the String constructor replaces it.
     */
    private String jobName = m.getString(Message.JOBNAME);
    /**
     * The match includes the trailing space after "Windows".
     */
    protected final boolean isWindows = System.getProperty("os.name")
            .startsWith("Windows ");

    /**
     * With false, run() starts a plain thread with no job, progress or scheduling rule.
     */
    protected AbstractMenuLauncher(boolean runAsJob) {
        this.runAsJob = runAsJob;
    }

    protected AbstractMenuLauncher(String jobName) {
        this.runAsJob = true;
        this.jobName = jobName;
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // A missing part or site keeps whatever shell was stored before.
        if (targetPart == null)
            return;
        if (targetPart.getSite() == null)
            return;

        shell = targetPart.getSite().getShell();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        this.selection = selection;
    }

    @Override
    public void run(IAction action) {
        if (runAsJob) {
            runAsJob();
        } else {
            run();
        }
    }

    protected Shell getShell() {
        return shell;
    }

    /**
     * Yields a project only for a structured selection of exactly one element that is an IProject;
     * two selected projects, or one selected file, give null.
     */
    protected IProject getProject() {
        if (selection == null)
            return null;
        if (!(selection instanceof IStructuredSelection))
            return null;

        IStructuredSelection ss = (IStructuredSelection) selection;

        if (ss.size() != 1)
            return null;

        if (!(ss.getFirstElement() instanceof IProject))
            return null;

        return (IProject) ss.getFirstElement();
    }

    protected File getWorkingDirectory() {
        IProject project = getProject();
        if (project == null)
            return null;
        // The location can be null, so callers must handle a null working directory as well as a
        // missing project.
        if (project.getLocation() == null)
            return null;
        return project.getLocation().toFile();
    }

    /**
     * asyncExec returns at once and the dialog opens later on the UI thread, so callers get no
     * result and are not blocked.
     */
    protected void openError(final String title, final String message,
            final IStatus status) {
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                ErrorDialog.openError(getShell(), title, message, status);
            }
        });
    }

    protected void openInfo(final String title, final String message) {
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                MessageDialog.openInformation(getShell(), title, message);
            }
        });
    }

    protected void openError(final String title, final String message) {
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                MessageDialog.openError(getShell(), title, message);
            }
        });
    }

    protected IExecutor getExecutor() {
        return new Executor();
    }

    protected IResourceRuleFactory getResourceRuleFactory() {
        return ResourcesPlugin.getWorkspace().getRuleFactory();
    }

    protected ISchedulingRule getSchedulingRule() {
        return null;
    }

    protected abstract IExecutable getExecutable();

    /**
     * With job name "Build" and project "demo" the result is "Build (demo)"; with no single
     * project it is just "Build".
     */
    protected String getJobName() {
        if (getProject() == null)
            return jobName;
        return jobName + " (" + getProject().getName() + ")";
    }

    protected void runAsJob() {
        // getExecutable runs here on the caller's thread, when the job is scheduled, not inside
        // the job.
        ExecutableJob job = new ExecutableJob(getJobName(), getExecutable(),
                true);
        ISchedulingRule rule = getSchedulingRule();
        // With a null rule the job may run alongside any other job.
        if (rule != null)
            job.setRule(rule);
        // A user job gets progress feedback in the UI rather than running silently.
        job.setUser(true);
        job.schedule();
    }

    protected void run() {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // Here getExecutable is evaluated on the new thread, unlike runAsJob.
                getExecutor().exec(getExecutable(), true);
            }

        };
        new Thread(run).start();
    }
    
    /**
     * Get log.
     * 
     * @return the log attached to the plug-in, <i>may be null</i>.
     */
    protected ILog getLog() {
        return log;
    }
    
    /**
     * Attach log.
     * 
     * @param log attach plug-in log, <i>may be null</i>.
     */
    protected void setLog(ILog log) {
        this.log = log;
    }
}
