package com.torrazo.sbtgui.core.commandline;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A platform job that runs an executable and turns its return code into a job status.
 */
public class ExecutableJob extends Job {

    /** A command that can be executed */
    private IExecutable executable;

    /** Whether the executable should output to the Eclipse console */
    private boolean consoleLog;

    /** The expected makefile / executable return code */
    private int expectedReturnCode = 0;

    /**
     * @param name the job name that gets displayed on the bottom status bar
     * @param executable the command to be executed in the job
     */
    public ExecutableJob (String name, IExecutable executable) {
        this (name, executable, false);
    }

    /**
     * @param name the job name that gets displayed on the bottom status bar
     * @param executable the command to be executed in the job
     * @param consoleLog whether the console log (Eclipse console) should be
     *        enabled for this job
     */
    public ExecutableJob(String name, IExecutable executable,
                         boolean consoleLog) {
        super(name);
        this.executable = executable;
        this.consoleLog = consoleLog;
    }

	/**
	 * This method is usually executed in a different thread
	 *
	 * @see Job#run(IProgressMonitor)
	 * @param monitor the monitor that the job's progress is being reported to
	 * @return the job's status (exit status)
	 */
	public IStatus run(IProgressMonitor monitor) {
        // The job does not check the monitor, so it cannot be cancelled while the command runs.
        IResult result = getExecutor().exec(executable, consoleLog);
		return getStatus(result);
    }

    /**
     * Return code analysis of the executable that was run here. Failure is
     * declared on any return value other than {@link #expectedReturnCode}
     * (0 by default).
     * @param result the result to be validated
     * @return the status of the job after running the executable. Defaults to
     *         IStatus.OK and IStatus.ERROR (on unexpected return code).
     */
    protected IStatus getStatus (IResult result) {

        // Any code other than the expected one is an error, including the -1 the executor reports
        // when the process could not be started.
        if (result.getReturnCode() != expectedReturnCode) {

            String msg = "Error executing '" + executable.getCommand() +
                         "', unexpected return code " +
                         result.getReturnCode() + ".";

            // Stderr is appended only when it is non-empty, which keeps the message short for
            // silent failures.
            if (result.getStderr() != null && result.getStderr().length() > 0)
                msg += "\n\nError message:\n\n" + result.getStderr();

		    return new Status(IStatus.ERROR, "com.torrazo.sbtgui.core", msg);
        }

        return Status.OK_STATUS;
    }

    protected IExecutor getExecutor() {
        return new Executor();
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
