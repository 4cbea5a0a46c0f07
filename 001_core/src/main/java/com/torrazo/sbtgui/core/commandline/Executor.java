package com.torrazo.sbtgui.core.commandline;

import com.torrazo.sbtgui.core.Activator;
import com.torrazo.utilities.AlteraNativeLauncher;

import java.io.File;
import java.io.IOException;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Executes a command using
 * {@link com.torrazo.utilities.AlteraNativeLauncher}
 */
public class Executor implements IExecutor {

	/**
	 *  The name of an Eclipse console used to print output of SBT scripts.
	 */
    public static final String SBTGUI_CONSOLE = "Nios II Software Build Tools";

    /**
     * The per-instance line separator is prepended to the "Executing" banner.
     */
    protected final String NL = System.getProperty("line.separator");

    protected static final boolean isWindows =
        System.getProperty("os.name").startsWith("Windows ");

	/**
	 * Return code used when the process could not be run or did not finish.
	 */
    protected static final int DEFAULT_FAILED_RETURN_CODE = -1;

    protected boolean isWindows() {
        return isWindows;
    }

    /**
     * Return the SBT console, creating it if necessary
     */
    public MessageConsoleStream getMessageConsoleStream() {
        // Reuses the console with the same name when it exists, so repeated runs write to a single
        // console; it is created and shown only the first time.
        IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
		MessageConsole sbtConsole = null;

		for (IConsole console : consoleManager.getConsoles())
			if (console instanceof MessageConsole && console.getName().equals(SBTGUI_CONSOLE)) {
				sbtConsole = (MessageConsole) console;
				break;
			}

		if (sbtConsole == null) {
			sbtConsole = new MessageConsole(SBTGUI_CONSOLE, null);
			consoleManager.addConsoles(new IConsole[] { sbtConsole });
			consoleManager.showConsoleView(sbtConsole);
		}

		return sbtConsole.newMessageStream();
    }

    public IResult exec(IExecutable executable) {
        return exec(executable, false);
    }

    /**
     * A null directory is reported as the JVM's user.dir, which matches only the banner text; the
     * launcher itself still receives the null directory.
     */
    public IResult exec(IExecutable executable, boolean consoleLog) {
        File dir = executable.getDirectory();

        if (dir == null)
            dir = new File(System.getProperty("user.dir"));

        String message = NL + "Executing: " + executable.getCommand() +
                         " (" +  dir + ")";

        try {
            return exec(getProcess(executable), message, consoleLog);
        } catch (IOException ex) {
            // When launching fails, a result with -1 and no output is returned instead of the
            // exception being thrown.
            ResultCollector rc = new ResultCollector(null);
            rc.setReturnCode(DEFAULT_FAILED_RETURN_CODE);
            return rc;
        }
    }

    /**
     * Common implementation which may be more appropriate in subclasses.
     *
     * This implementation
     * <ul>
     * <li>prints the command line
     * <li>brings the console view to top
     * <li>logs the output of the command
     * <li>returns the return code and output in a {@link IResult} object
     * </ul>
     *
     * @param p the running process
     * @param cmd message to print before the output, may be null
     * @param consoleLog whether to print to the Eclipse console
     * @return the process's return code and output
     */
    public IResult exec(Process p, String cmd, boolean consoleLog) {
    	// Code -1 is kept when waitFor is interrupted, so an interrupted run is reported as
    	// failed.
    	MessageConsoleStream mcs = null;

        if (consoleLog) {
            mcs = getMessageConsoleStream();
            bringConsoleViewToTop();

            if (cmd != null)
                mcs.println(cmd);
        }

        ResultCollector rc = new ResultCollector(mcs);
        rc.setReturnCode(DEFAULT_FAILED_RETURN_CODE);

        try {
            rc.setProcess(p);
            // The copier threads are started before waitFor so the process cannot block on full
            // output pipes; the join afterwards ensures all output has been read.
            rc.setReturnCode(p.waitFor());
            rc.waitForResults();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return rc;
    }

    protected void bringConsoleViewToTop() {
        // bring the console view to the top of the open ones
        try {
            // Any failure here, such as having no active window or page when called off the UI
            // thread, is swallowed so that execution continues.
            PlatformUI.getWorkbench().getActiveWorkbenchWindow()
              .getActivePage().showView("org.eclipse.ui.console.ConsoleView");
        } catch (Exception e) {}
    }

    public Process getProcess(IExecutable executable)
    throws IOException {
        AlteraNativeLauncher launcher = getNewNativeLauncher(executable);

        // The preference-based kit directory is added to the environment only when the override
        // flag is set.
        Boolean isOverride = Activator.getDefault().getPreferenceStore().getBoolean(
        		"OVERRIDE_SOPC_KIT_NIOS2");
        if (isOverride) {
        	// use the kit directory set in the preferences
            String sopcKitNios2 = Activator.getDefault().getPreferenceStore().getString(
            		"SOPC_KIT_NIOS2");
            launcher.appendExtraEnv("SOPC_KIT_NIOS2", sopcKitNios2);
        }
        
    	if (executable.isSopcBuilderBinPathEnabled())
            // also put the SOPC Builder bin directory on the path
            launcher.nios2edsSopcBuilderPathSetup();
    	else
            launcher.nios2edsPathSetup();

        // On Windows, cygwin path setup always runs; cygwin mode is enabled only for executables
        // marked as cygwin.
        if (isWindows()) {
            // Windows platform requires path setup
            if (executable.isCygwin()) {
                launcher.enableCygwin();
            }
            launcher.cygwinPathSetup();
        }

        launcher.setStartingDirectory(executable.getDirectory());
        launcher.setProcessFactory(executable.getProcessFactory());

        Process process = launcher.getProcess();

        return process;
    }

    protected AlteraNativeLauncher getNewNativeLauncher(IExecutable executable) {
        return new AlteraNativeLauncher(executable.getCommand());
    }
}
