package com.torrazo.sbtgui.core.commandline;

import java.io.File;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * An abstract <code>IHandler</code> for makefile commands such as
 * <code>make</code>.
 * It executes the command, using the
 * {@link com.torrazo.sbtgui.core.commandline.ICommandBuilder} and the
 * {@link com.torrazo.sbtgui.core.commandline.IExecutable} interfaces.
 * <p>To use this class, specify the job name and optionally whether the job
 * should be run in the Eclipse workspace project (selected in the Project
 * Explorer) - this will change the job name a bit in that case. A concrete
 * implementation is specified using the {@link
 * com.torrazo.sbtgui.core.commandline.ICommandBuilder} interface. You may
 * alternatively overwrite the {@link #getExecutable()}
 * method and construct the desired <code>IExecutable</code> yourself.
 */
public abstract class AbstractNios2Handler extends AbstractHandler {

    /**
     * Set on each execute call; getProject reads the selection from it, so it stays null until the
     * first execution.
     */
    private ExecutionEvent event;

    /** The name of the job, presented on the workspace's bottom toolbar */
    private String jobName;

    /** If true, the job is executed (cwd) in the selected project's path */
    private boolean runInSelectedProjectDir = false;

    private ILog log;

    /** The job returns an error if the makefile returned an unexpected code */
    private int expectedReturnCode = 0;

    /**
     * The check needs the trailing space after "Windows", so an os.name value without it does not
     * match.
     */
    protected static final boolean isWindows =
	        System.getProperty("os.name").startsWith("Windows ");

    /**
     * Creates a makefile handler for makefile tasks that are NOT executed
     * in the project's directory (selected in the Project Explorer).
     * @param jobName the name diplayed on the bottom toolbar.
     */
    public AbstractNios2Handler (String jobName) {
        this.jobName = jobName;
    }

    /**
     * Creates a makefile handler for makefile tasks that ARE executed
     * in the project's directory (selected in the Project Explorer).
     * @param jobName the name diplayed on the bottom toolbar.
     * @param runInSelectedProjectDir if true, runs the executable in the
     *        selected project's directory.
     */
    public AbstractNios2Handler (String jobName,
                                 boolean runInSelectedProjectDir) {
        this.jobName = jobName;
        this.runInSelectedProjectDir = runInSelectedProjectDir;
    }

    /**
     * The event is stored before run so that getExecutable and getJobName can resolve the selected
     * project; the job is only scheduled and the method returns at once.
     */
    public Object execute(ExecutionEvent event)
            throws ExecutionException {
        this.event = event;
        run();

        return null;
    }

    /**
     * A null directory lets the executor fall back to its own default working directory.
     */
    protected IExecutable getExecutable() {
        return getBuilder().toExecutable(runInSelectedProjectDir ?
                        getWorkingDirectory() : null);
    }

    /**
     * Executes the command-line task asynchronously, by starting a new thread
     * that executes the makefile.<p>
     * The execution output is sent to the Eclipse console.<p>
     * <b>Note</b>: this method will return immediately.
     */
    protected void runAsync() {
        // getExecutable is called inside the new thread, so the project is resolved when the
        // thread runs rather than when this method is called.
        Runnable runnable = new Runnable() {
            public void run() {
                getExecutor().exec(getExecutable(), true);
            }
        };

        new Thread(runnable).start();
    }

    protected IExecutor getExecutor() {
        return (new Executor());
    }

    /**
     * Threaded execution of the command-line task, using a
     * platform job (a.k.a. background task) presented in the Eclipse workspace
     * bottom bar. By default, executes the makefile as an Eclipse console
     * process.
     */
    protected void run() {
        // The job name and the executable are both computed from the current event before
        // scheduling.
        ExecutableJob job = new ExecutableJob(getJobName(), getExecutable(), true);
        ISchedulingRule rule = getSchedulingRule();
        if (rule != null)
            job.setRule(rule);

        job.setExpectedReturnCode(expectedReturnCode);
        job.setUser(true);
        job.schedule();
    }

    /**
     * Returns an Eclipse job scheduling rule - the job "lock" (see
     * {@link org.eclipse.core.runtime.jobs.Job}). By default, returns null -
     * the job can be executed concurently with other workspace jobs.
     * Subclasses may return a more constrained scheduling rule. The platform's
     * scheduler ensures that two jobs may not be active at the same time if
     * there's a resource mutex between the 2 locks (jobs).
     * @return an Eclipse lock that that allows running the job only in the
     *         absence of other workspace jobs and private jobs that may
     *         conflict (e.g. that modify the same files/folders in the
     *         workspace).
     */
    protected ISchedulingRule getSchedulingRule() {
        return null; // don't impose any scheduling constraints on the job
    }

    protected IResourceRuleFactory getResourceRuleFactory() {
        return ResourcesPlugin.getWorkspace().getRuleFactory();
    }

    /**
     * Null when no single project is selected.
     */
    protected File getWorkingDirectory() {
        if (getProject() == null)
            return null;

        return getProject().getLocation().toFile();
    }

    /**
     * A project comes back only when the context's default variable is a list holding exactly one
     * element and that element is a project; anything else yields null.
     */
    protected IProject getProject() {
        if (event == null)
            return null;

        // Menus of the e4 workbench hand an ExpressionContext, which is an IEvaluationContext
        if (!(event.getApplicationContext() instanceof IEvaluationContext))
            return null;

        IEvaluationContext ec = (IEvaluationContext) event.getApplicationContext();

        if (!(ec.getDefaultVariable() instanceof List))
            return null;

        @SuppressWarnings("unchecked")
        List<Object> list = (List)ec.getDefaultVariable();

        // An empty selection or a selection of several items gives no project.
        if (list.size() != 1)
            return null;

        if (!(list.get(0) instanceof IProject))
            return null;

        return (IProject) list.get(0);
    }

    /**
     * Example: a job named "Build" run for project "hello" is shown as "Build (hello)"; without a
     * project, or when not running in the project directory, the plain name is used.
     */
    protected String getJobName() {
        if (getProject() != null && runInSelectedProjectDir)
            return jobName + " (" + getProject().getName() + ")";
        else
            return jobName;
    }

    protected abstract ICommandBuilder getBuilder();

    protected ILog getLog() {
        return log;
    }

    protected void setLog(ILog log) {
        this.log = log;
    }

    /**
     * The job returns an error if the makefile returned an unexpected code<p>
     * @param expectedReturnCode the expected code (default is 0)
     */
    public void setExpectedReturnCode(int expectedReturnCode) {
        this.expectedReturnCode = expectedReturnCode;
    }

    /** @see #setExpectedReturnCode(int) */
    public int getExpectedReturnCode() {
        return expectedReturnCode;
    }
}
