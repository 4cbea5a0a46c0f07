/*
 * Runs or debugs a program on Nios II hardware by starting the nios2-download command-line tool
 * and tying its processes into an Eclipse launch. launch may halt the processor first. In run mode
 * it downloads the ELF and can let it run. In debug mode it downloads the ELF halted, starts
 * nios2-download as a GDB server, reads the port that server prints from its console document and
 * opens a CDT debug session on the executable. The get*Command helpers share the
 * cable/device/instance arguments and the system ID checks; each command is joined into one line,
 * started through the Executor and wrapped in a RuntimeProcess so its output reaches a console.
 * The port is saved in the launch configuration between starting the server and creating the
 * session.
 */
package com.torrazo.sbtgui.launch.hardware;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.ConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.sbtgui.core.commandline.Executable;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.IProcessFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.ICDIDebugger2;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDILocation;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDIRuntimeOptions;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.core.cdi.model.ICDITargetConfiguration;
import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.cdt.launch.internal.ui.LaunchMessages;
import org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.console.ConsolePlugin;

/**
 * Launch delegate for hardware targets; startRunning, byteStreamConsoleView and
 * cleanupLaunchListener come from AbstractNios2CLaunchDelegate and are read only after
 * super.launch has run.
 */
public class Nios2HardwareLaunchDelegate extends AbstractNios2CLaunchDelegate {

    /**
     * Serves as the default for string attributes and as the "no port found" value that getPortNum
     * compares the reader's result against.
     */
    protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
    protected IProcess gdbserverProcess;
    protected static final String L_FAILED = "Launch.failed"; //$NON-NLS-1$
    protected static final String L_NOSHELL = "Launch.no_shell"; //$NON-NLS-1$
    protected static final String L_DOWNLOADFAIL = "Launch.download_failed"; //$NON-NLS-1$
    protected static final String L_TERMINATED = "Launch.terminated"; //$NON-NLS-1$
    protected static final String L_CLEANUP = "Terminating active Run/Debug sessions ..."; //$NON-NLS-1$
    protected static final QualifiedName buildFailedProperty = new QualifiedName(
            "com.torrazo.sbtgui.launch", //$NON-NLS-1$
            "buildFailed"); //$NON-NLS-1$
    /**
     * Appended to abort messages so the user is pointed back to the run and debug dialogs.
     */
    protected static final String RETURN_MSG = "\nOpen the Run|Open Run Dialog... or Run|Open Debug Dialog... menu to check your settings and try again."; //$NON-NLS-1$
    /**
     * Set by debugAction to the CDI session made for the executable; it stays null in run mode or
     * when debugging stops before the session exists.
     */
    protected ICDISession debugSession = null;
    /**
     * Holds the wrapper of the latest stop or download process; each of those calls replaces it.
     */
    private Nios2RemoteProcess nios2RemoteIProcess;

    /**
     * Calls super.launch first because the inherited fields used below are read afterwards. When
     * startRunning is set, the processor is halted and the byte stream console is flushed before
     * any download, and a flush failure terminates the launch and is rethrown as a CoreException.
     * Debug mode downloads without --go and then hands over to debugAction; every other mode
     * downloads with the run-program choice of SystemConsoleConnectionModel. A failed download
     * terminates the launch before the exception is thrown, so the processes already attached to
     * it end too.
     */
    @Override
    public void launch(ILaunchConfiguration configuration, String mode,
            ILaunch launch, IProgressMonitor monitor) throws CoreException {
        super.launch(configuration, mode, launch, monitor);
        monitor.worked(1);
        monitor.subTask("Stop processor if running");
        // The nios2-download --stop step and the console flush are done only when the program is
        // meant to start running.
        if (startRunning) {
            stopProcessorProcess(configuration, launch, monitor, false);
            if (byteStreamConsoleView != null) {
                try {
                    monitor.worked(1);
                    monitor.subTask("Flush any cached byte stream chars from input stream");
                    byteStreamConsoleView.updateByteStreamConsole();
                } catch (Exception e) {
                    launch.terminate();
                    throw new CoreException(new Status(IStatus.ERROR,
                            "com.torrazo.sbtgui.launch", e.getMessage())); //$NON-NLS-1$
                }
            }
        }
        // The ELF goes down halted (go=false) so that debugAction can start the GDB server and the
        // session against a stopped program.
        if (mode.equals(ILaunchManager.DEBUG_MODE)) {
            boolean ok = startDownloadProcess(configuration, launch, monitor,
                    /* startRunningUpdt */false);
            if (!ok) {
                launch.terminate();
                throw new CoreException(new Status(IStatus.ERROR,
                        "com.torrazo.sbtgui.launch", "Downloading ELF Process failed")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Checked between the download and the debugger start, so a cancel during the download
            // returns before any GDB server is spawned; the status uses CANCEL rather than ERROR
            // severity.
            if (monitor.isCanceled()) {
                launch.terminate();
                throw new CoreException(new Status(IStatus.CANCEL,
                        "com.torrazo.sbtgui.launch", "Launch canceled")); //$NON-NLS-1$
            }
            if (!debugAction(configuration, launch, monitor)) {
                throw new CoreException(new Status(IStatus.ERROR,
                        "com.torrazo.sbtgui.launch", "Debugging ELF Process failed")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            /*
             * create an empty runtime process for the launch.
             */

            File elfFile = getElfFile(configuration);
            String elfFileName = elfFile.getName();
            monitor.worked(1);
            monitor.subTask("Launching " + elfFileName);

            // A SystemConsoleProcess is wrapped in a RuntimeProcess named after the ELF so the
            // launch shows a process entry; the RuntimeProcess constructor adds itself to the
            // launch, so the new object need not be kept.
            SystemConsoleProcess systemConsoleProcess = new SystemConsoleProcess();
            new RuntimeProcess(launch, systemConsoleProcess, elfFileName, null);
            monitor.worked(1);
            if (cleanupLaunchListener != null) {
                cleanupLaunchListener.addRemoteProcess(systemConsoleProcess);
            }
            // When runProgram is true the download gets --go and, with profiling enabled,
            // --write-gmon; see getDownloadCommand.
            boolean runProgram = SystemConsoleConnectionModel.getInstance()
                    .getRunProgram();
            boolean ok = startDownloadProcess(configuration, launch, monitor,
                    runProgram);
            if (!ok) {
                launch.terminate();
                throw new CoreException(new Status(IStatus.ERROR,
                        "com.torrazo.sbtgui.launch", "Downloading ELF Process failed")); //$NON-NLS-1$ //$NON-NLS-2$
            }

        }

        // Reached only when every step above succeeded, because each failure path throws first.
        monitor.worked(10);
        DebugPlugin.getDefault().getLaunchManager()
                .addLaunchListener(cleanupLaunchListener);

        monitor.worked(1);
        monitor.subTask("Open a Nios II Console View if necessary");

        // Workbench calls must run on the display thread, so raising the console view is posted
        // asynchronously and does not hold up the launch; nothing happens when there is no console
        // view or no active page.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                IWorkbenchPage page = Activator.getDefault()
                        .getWorkbenchPage();

                if (byteStreamConsoleView != null && page != null) {
                    page.bringToTop(byteStreamConsoleView);
                }
            }
        });
        monitor.done();
    }

    /**
     * Polls a console document on its own thread until the GDB server's listening line appears,
     * the process ends or terminate is called. The port is left in fPortNum, which getPortNum
     * reads after joining the thread; it stays EMPTY_STRING when no line was seen.
     */
    private class GdbServerDocumentReader implements Runnable {
        private final IDocument fDoc;
        private boolean fContinue;
        private final IProcess fProcess;
        public String fPortNum = EMPTY_STRING;

        /**
         * matches() must cover the whole document, so the pattern is framed by .* and DOTALL lets
         * those cross line breaks; because the leading .* is greedy, the last listening line wins.
         * For text holding "Listening on port 2342 for connection from GDB: " group 1 is "2342".
         */
        private final Pattern fPattern = Pattern
                .compile(
                        ".*Listening\\s+on\\s+port\\s+(\\d+)\\s+for\\s+connection\\s+from\\s+GDB:.*", //$NON-NLS-1$
                        Pattern.DOTALL | Pattern.MULTILINE);

        public GdbServerDocumentReader(IDocument doc, IProcess process) {
            fDoc = doc;
            fProcess = process;
            fContinue = true;
        }

        @Override
        public void run() {
            // Re-reads the full document every 500 ms; an interrupt is only logged, so polling
            // goes on until a port is found, the process terminates or fContinue is cleared.
            while (fContinue && !fProcess.isTerminated()) {
                Matcher matcher = fPattern.matcher(fDoc.get());
                if (matcher.matches()) {
                    fPortNum = matcher.group(1);
                    return;
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Activator.log(e);
                }
            }
        }

        /**
         * Only clears the flag; the thread stops at its next loop check, after at most one sleep.
         */
        public void terminate() {
            fContinue = false;
        }
    }

    /**
     * The remote side uses the same directory as the local working directory the superclass
     * resolves.
     */
    protected File getRemoteWorkingDirectory(ILaunchConfiguration config)
            throws CoreException {

        return getWorkingDirectory(config);

    }

    /**
     * With enableElfUserFile set, the elfUserFile attribute is taken as given without any check;
     * otherwise the path comes from verifyProgramFile.
     */
    protected IPath getExePath(ILaunchConfiguration config) throws CoreException {
        IPath exePath = null;
        Boolean enableUserFilePath = config.getAttribute(
                "enableElfUserFile", false); //$NON-NLS-1$
        if (enableUserFilePath) {
            String userFilePath = config.getAttribute(
                    "elfUserFile", EMPTY_STRING); //$NON-NLS-1$
            exePath = new Path(userFilePath);
        } else {
            exePath = verifyProgramFile(config);
        }
        return exePath;
    }

    /**
     * For a project program the label is rendered from element 0 of the command, which is always
     * the verified program path, so program arguments never show in it; for a user-chosen ELF the
     * exePath passed in is used.
     */
    protected String getDebugProcessLabel(ILaunchConfiguration config,
            IPath exePath) throws CoreException {
        String[] arguments = getProgramArgumentsArray(config);

        ArrayList<String> command = new ArrayList<String>(1 + arguments.length);
        String processLabel = EMPTY_STRING;
        Boolean enableUserFilePath = config.getAttribute(
                "enableElfUserFile", false); //$NON-NLS-1$
        if (!enableUserFilePath) {
            IPath projectPath = verifyProgramFile(config);
            command.add(projectPath.toOSString());
            command.addAll(Arrays.asList(arguments));
            String[] commandArray = command.toArray(new String[command.size()]);
            processLabel = renderProcessLabel(commandArray[0]);
        } else {
            processLabel = renderProcessLabel(exePath.toString());
        }
        return processLabel;
    }

    /**
     * Acts only for the CDT start modes "run" (the default when the attribute is absent) and
     * "attach"; any other mode returns true without doing anything. The order matters: the GDB
     * server is started and its port saved, then the CDI session is created for the executable,
     * then every session target gets arguments, environment, a process wrapper and a CDebugTarget,
     * and last the breakpoint and resume. Server failure or a cancel terminates the launch and
     * returns false.
     */
    @SuppressWarnings("deprecation")
    protected boolean debugAction(ILaunchConfiguration config, ILaunch launch,
            IProgressMonitor monitor) throws CoreException {
        final String DEBUG_ACTION_MESSAGE = "Starting debug session ...."; //$NON-NLS-1$
        monitor.subTask(DEBUG_ACTION_MESSAGE);

        ICDebugConfiguration debugConfig = getDebugConfig(config);
        String debugMode = config.getAttribute(
                "org.eclipse.cdt.launch.DEBUGGER_START_MODE", //$NON-NLS-1$
                "run"); //$NON-NLS-1$

        if (debugMode.equals("run") //$NON-NLS-1$
                || debugMode
                        .equals("attach")) { //$NON-NLS-1$
            // A debugger that does not implement ICDIDebugger2 fails here with a
            // ClassCastException; that interface supplies createSession with an executable file.
            ICDIDebugger2 debugger = (ICDIDebugger2) debugConfig
                    .createDebugger();
            monitor.worked(1);

            // Blocks until the server's port is known, which can take about 65 seconds, see
            // getPortNum.
            boolean ok = startDebugProcess(config, launch, monitor);
            if (!ok) {
                launch.terminate();
                return false;
            }

            IPath exePath = getExePath(config);

            // Session creation is given 8 ticks of the parent monitor.
            debugSession = debugger.createSession(launch, exePath.toFile(),
                    new SubProgressMonitor(monitor, 8));

            ICProject project = verifyCProject(config);
            IBinaryParser.IBinaryObject elfProgram = verifyBinary(project, exePath);

            // A cancel after the session exists has to end the session as well as the launch; a
            // failure to end the session is only logged.
            if (monitor.isCanceled()) {
                try {
                    debugSession.terminate();
                } catch (CDIException e) {
                    Activator.log(e);
                }
                launch.terminate();
                return false;
            }

            boolean stopInMain = config
                    .getAttribute(
                            "org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", //$NON-NLS-1$
                            false);

            // Each target of the session is set up on its own and gets its own debug target.
            for (ICDITarget debugSessionTarget : debugSession.getTargets()) {

                ICDIRuntimeOptions opt = debugSessionTarget
                        .getRuntimeOptions();
                try {
                    // Arguments and environment are set before the debug target is created and
                    // resumed; a CDIException aborts the launch with code 150.
                    opt.setArguments(getProgramArgumentsArray(config));
                    opt.setEnvironment(getEnvironmentAsProperty(config));
                } catch (CDIException e) {
                    abort(
                            LaunchMessages.LocalRunLaunchDelegate_Failed_setting_runtime_option_though_debugger,
                            e, 150);
                }
                Process debugSessionTargetProcess = debugSessionTarget
                        .getProcess();
                String processLabel = getDebugProcessLabel(config, exePath);
                // DebugPlugin.newProcess adds the new process to the launch, and removing it at
                // once leaves it reachable only through the debug target built next, not as a
                // separate launch entry.
                IProcess newLaunchProcess = DebugPlugin.newProcess(launch,
                        debugSessionTargetProcess, processLabel);
                launch.removeProcess(newLaunchProcess);
                // The cast to CDebugTarget is needed because setupBreakpoints calls
                // setInternalTemporaryBreakpoint, which belongs to that class.
                CDebugTarget newDebugTarget = (CDebugTarget) CDIDebugModel
                        .newDebugTarget(launch, project.getProject(),
                                debugSessionTarget,
                                renderTargetLabel(debugConfig),
                                newLaunchProcess, elfProgram, true, false,
                                false);

                setupBreakpoints(debugSessionTarget, newDebugTarget,
                        stopInMain);
            }

            return true;
        }

        return true;

    }

    /**
     * Returns a new Executor on each call; getProcess asks for one per command.
     */
    protected IExecutor getExecutor() {
        return new Executor();
    }

    /**
     * Each command line is logged at INFO level and then started through the CDT spawner process
     * factory with the given environment.
     */
    protected IProcessFactory getProcessFactory() {
        return new IProcessFactory() {
            @Override
            public Process createProcess(String[] cmdarray, String[] env,
                    File dir) throws IOException {
                Activator.log(new Status(IStatus.INFO, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                        "Executing: " + Arrays.asList(cmdarray))); //$NON-NLS-1$
                return ProcessFactory.getFactory().exec(cmdarray, env);
            }
        };
    }

    /**
     * Joins the arguments with single spaces into one command line, so {"nios2-download",
     * "--stop"} becomes "nios2-download --stop"; no quoting is added here, and any quoting comes
     * from the caller, as with the cable argument in getCableDeviceInstanceParams.
     */
    protected IExecutable getExecutable(String[] cmdArray) {
        String cmd = EMPTY_STRING;
        for (String s : cmdArray) {
            if (cmd.length() > 0) {
                cmd += " "; //$NON-NLS-1$
            }
            cmd += s;
        }
        return new Executable(cmd, null, true, getProcessFactory());
    }

    /**
     * Returns null instead of throwing when the process cannot be started; every caller checks for
     * null and logs its own error.
     */
    protected Process getProcess(IExecutable e) {
        try {
            return getExecutor().getProcess(e);
        } catch (IOException e1) {
            Activator.log(e1);
        }
        return null;
    }

    /**
     * Starts nios2-download as the GDB server, registers it for cleanup and wraps it in a
     * Nios2RemoteProcess so its output reaches a console document, then blocks in
     * getGDBConnectPort until the port is read and saved. The wrapper is kept in a local variable,
     * and the nios2RemoteIProcess field is left as it was. Returns false when the command, the
     * process or the port check fails; a port that never shows up makes getPortNum throw instead.
     */
    protected boolean startDebugProcess(ILaunchConfiguration config,
            ILaunch launch, IProgressMonitor monitor) throws CoreException {

        String[] remoteCommandArray = getDebugCommand(config);
        if (remoteCommandArray == null) {
            Activator.log(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                    "Getting debug command failed.")); //$NON-NLS-1$
            return false;
        }
        IExecutable e = getExecutable(remoteCommandArray);

        Process nios2RemoteProcess = getProcess(e);
        if (nios2RemoteProcess == null) {
            monitor.done();
            Activator.log(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                    "Getting debug process failed.")); //$NON-NLS-1$
            return false;
        }
        if (cleanupLaunchListener != null) {
            cleanupLaunchListener.addRemoteProcess(nios2RemoteProcess);
        }
        monitor.worked(1);

        monitor.subTask("Create remove debug process");

        Map<String, String> attribute = new HashMap<String, String>();
        // ATTR_CMDLINE carries the exact command line with the process so it can be shown with its
        // properties.
        attribute.put(IProcess.ATTR_CMDLINE, e.getCommand());
        IProcess nios2RemoteIProcess = new Nios2RemoteProcess(
                launch, nios2RemoteProcess, renderProcessLabel(getRemoteLabel()), attribute);
        monitor.worked(1);

        monitor.subTask("Get the GDB connect port");
        if (!getGDBConnectPort(config, nios2RemoteIProcess, launch)) {
            Activator.log(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                    "Getting GDB connect port failed.")); //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * Runs the stop command synchronously and reports success when it exits with a code below 2.
     * The process is wrapped in a Nios2RemoteProcess whose terminate event comes 4 seconds late,
     * and an interrupt while waiting also returns true.
     */
    protected boolean stopProcessorProcess(ILaunchConfiguration config,
            ILaunch launch, IProgressMonitor monitor, Boolean go)
            throws CoreException {
        String[] remoteCommandArray = getStopCommand(config, go);
        if (remoteCommandArray == null) {
            Activator
                    .log(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                            "Failed download: getting download command failed.")); //$NON-NLS-1$
            return false;
        }
        IExecutable e = getExecutable(remoteCommandArray);

        Process nios2StopProcess = getProcess(e);
        if (nios2StopProcess == null) {
            monitor.done();
            Activator
                    .log(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                            "Failed download: getting process failed.")); //$NON-NLS-1$
            return false;
        }
        if (cleanupLaunchListener != null) {
            cleanupLaunchListener.addRemoteProcess(nios2StopProcess);
        }

        /*
         * Wrap the nios2-download process in a runtime process so its output
         * is shown in a console.
         */
        Map<String, String> attribute = new HashMap<String, String>();
        attribute.put(IProcess.ATTR_CMDLINE, e.getCommand());

        // Stored in the field, so the latest remote wrapper stays referenced by the delegate.
        nios2RemoteIProcess = new Nios2RemoteProcess(
                launch, nios2StopProcess, renderProcessLabel(getRemoteLabel()), attribute) {
            // The following method overides RuntimeProcess's to manipulate the
            // termination event.
            @Override
            protected void fireTerminateEvent() {
                try {
                    // wait 4 seconds before allowing terminate event
                    // to be fired allow users to see some log output.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }

                super.fireTerminateEvent();
            }
        };

        try {
            monitor.worked(1);

            monitor.subTask("Wait for download to complete");

            // waitFor blocks the launch thread until nios2-download exits.
            nios2StopProcess.waitFor();
            // Give the process output some time to be read.
            Thread.sleep(1000);
            int exitValue = nios2StopProcess.exitValue();
            // Any code below 2, negative ones included, counts as success. For example exit 2 logs
            // "no processors found", exit 4 logs "'other error'" and exit 3 goes to the default
            // branch; each code from 2 up returns false after logging.
            if (exitValue < 2) { // success
                return true;
            } else {
                switch (exitValue) {
                    case 2:
                        Activator
                                .log(new Status(IStatus.ERROR,
                                        "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                                        "Failed Executing: " + Arrays.asList(remoteCommandArray) + " return code: 2, no processors found")); //$NON-NLS-1$
                        break;
                    case 4:
                        Activator
                                .log(new Status(IStatus.ERROR,
                                        "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                                        "Failed Executing: " + Arrays.asList(remoteCommandArray) + " return code: 4, 'other error'")); //$NON-NLS-1$
                        break;

                    default:
                        Activator.log(new Status(IStatus.ERROR,
                                "com.torrazo.sbtgui.launch", "Failed Executing: " + //$NON-NLS-1$ //$NON-NLS-2$
                                Arrays.asList(remoteCommandArray) + " return code: " + exitValue)); //$NON-NLS-1$
                        break;
                }

            }
        } catch (InterruptedException e1) {
            Activator.log(e1);
            /* ignored */
            return true;
        }
        return false;
    }

    // Getting nios2-download stop command
    private String[] getStopCommand(ILaunchConfiguration config, Boolean go)
            throws CoreException {

        // Builds the stop command: nios2-download, the cable, device and instance arguments,
        // --stop, then the system ID checks. These follow the same flag rules as getSysIdArgs,
        // except that any non-empty base address is passed on.
        ArrayList<String> gdbserverCmd = new ArrayList<String>(4);
        System.getProperty("file.separator"); //$NON-NLS-1$

        // using nios2-download
        gdbserverCmd.add("nios2-download"); //$NON-NLS-1$
        gdbserverCmd.addAll(getCableDeviceInstanceParams(config));

        gdbserverCmd.add("--stop"); //$NON-NLS-1$

        // sysid info
        boolean ignoreSysIdMismath = config.getAttribute(
                "acceptBadSysId", false); //$NON-NLS-1$
        boolean ignoreTimestampMismatch = config.getAttribute(
                "acceptBadTimestamp", false); //$NON-NLS-1$
        // --accept-bad-sysid is added only when both mismatch kinds are accepted; with just one
        // set, the check for the other stays. For example acceptBadSysId true and
        // acceptBadTimestamp false give no accept flag and no --id, but still --timestamp when a
        // timestamp is known.
        if (ignoreSysIdMismath && ignoreTimestampMismatch) {
            gdbserverCmd.add("--accept-bad-sysid"); //$NON-NLS-1$
        }
        IConnectionModel connectionModel = ConnectionModel.getInstance();
        String baseAddr = connectionModel.getCompareSystemIdBase();
        if (baseAddr != null && !baseAddr.equals("")) { //$NON-NLS-1$
            gdbserverCmd.add("--sidp=" + baseAddr); //$NON-NLS-1$ 
        }
        // if ignore sysid is checked then do not do the following sysid checks.
        if (!ignoreSysIdMismath) {
            String id = connectionModel.getCompareSystemIdHash();
            if (id != null && !id.equals("")) { //$NON-NLS-1$                     
                gdbserverCmd.add("--id=" + id); //$NON-NLS-1$ 
            }
        }
        if (!ignoreTimestampMismatch) {
            String timestamp = connectionModel.getCompareTimestamp();
            if (timestamp != null && !timestamp.equals("")) { //$NON-NLS-1$ 
                gdbserverCmd.add("--timestamp=" + timestamp); //$NON-NLS-1$
            }
        }
        return gdbserverCmd.toArray(new String[gdbserverCmd.size()]);
    }

    /**
     * Follows the same steps as stopProcessorProcess with the command from getDownloadCommand:
     * start, register for cleanup, wrap for the console with a terminate event 4 seconds late,
     * block until exit and judge the exit code. go decides whether the program starts running once
     * downloaded. Returns true for exit codes below 2 and also when the wait is interrupted.
     */
    protected boolean startDownloadProcess(ILaunchConfiguration config,
            ILaunch launch, IProgressMonitor monitor, Boolean go)
            throws CoreException {
        String[] remoteCommandArray = getDownloadCommand(config, go);
        monitor.worked(1);
        if (remoteCommandArray == null) {
            Activator
                    .log(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                            "Failed download: getting download command failed.")); //$NON-NLS-1$
            return false;
        }
        IExecutable e = getExecutable(remoteCommandArray);

        Process nios2DownloadProcess = getProcess(e);
        monitor.worked(1);
        if (nios2DownloadProcess == null) {
            monitor.done();
            Activator
                    .log(new Status(IStatus.ERROR, "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                            "Failed download: getting process failed.")); //$NON-NLS-1$
            return false;
        }
        if (cleanupLaunchListener != null) {
            cleanupLaunchListener.addRemoteProcess(nios2DownloadProcess);
        }

        /*
         * Although the nios2-download downloads the elf program, open a normal
         * runtime process to monitor the downloading so its output is shown
         * in a console.
         */
        Map<String, String> attribute = new HashMap<String, String>();
        attribute.put(IProcess.ATTR_CMDLINE, e.getCommand());

        nios2RemoteIProcess = new Nios2RemoteProcess(
                launch, nios2DownloadProcess, renderProcessLabel(getRemoteLabel()), attribute) {
            // The following method overides RuntimeProcess's to manipulate the
            // termination event.
            @Override
            protected void fireTerminateEvent() {
                try {
                    // wait 4 seconds before allowing terminate event
                    // to be fired allow users to see some log output.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }

                super.fireTerminateEvent();
            }
        };

        monitor.worked(1);

        try {
            monitor.worked(1);

            nios2DownloadProcess.waitFor();
            monitor.worked(1);
            // Give the process output some time to be read.
            Thread.sleep(1000);
            int exitValue = nios2DownloadProcess.exitValue();
            monitor.worked(1);
            // Same exit code rules as in stopProcessorProcess: 0 and 1 succeed, 2, 4 and any other
            // code are logged and give false.
            if (exitValue < 2) { // success
                return true;
            } else {
                switch (exitValue) {
                    case 2:
                        Activator
                                .log(new Status(IStatus.ERROR,
                                        "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                                        "Failed Executing: " + Arrays.asList(remoteCommandArray) + " return code: 2, no processors found")); //$NON-NLS-1$
                        break;
                    case 4:
                        Activator
                                .log(new Status(IStatus.ERROR,
                                        "com.torrazo.sbtgui.launch", //$NON-NLS-1$
                                        "Failed Executing: " + Arrays.asList(remoteCommandArray) + " return code: 4, 'other error'")); //$NON-NLS-1$
                        break;

                    default:
                        Activator.log(new Status(IStatus.ERROR,
                                "com.torrazo.sbtgui.launch", "Failed Executing: " + //$NON-NLS-1$ //$NON-NLS-2$
                                Arrays.asList(remoteCommandArray) + " return code: " + exitValue)); //$NON-NLS-1$
                        break;
                }

            }
        } catch (InterruptedException e1) {
            Activator.log(e1);
            /* ignored */
            return true;
        }
        return false;
    }

    /**
     * Walks project description, active configuration, managed build configuration and tool-chain,
     * and returns null as soon as any of them is missing.
     */
    protected String getToolChainId(IProject project) {
        ICProjectDescription cProjectDescription = CCorePlugin.getDefault()
                .getProjectDescription(project);

        if (cProjectDescription == null) {
            return null;
        }
        IConfiguration cProjectConfig = ManagedBuildManager
                .getConfigurationForDescription(cProjectDescription
                        .getActiveConfiguration());

        if (cProjectConfig == null) {
            return null;
        }

        if (cProjectConfig.getToolChain() == null) {
            return null;
        }

        return cProjectConfig.getToolChain().getId();
    }

    /**
     * Builds the GDB server command for startDebugProcess. With startRunning set, --go is added
     * instead of --tcpport=auto; otherwise the port is left to the tool and getPortNum reads it
     * back from the console. System ID checks come from getSysIdArgs, and --write-gmon pointing at
     * gmon.out in the project directory is added when ElfQueryModel reports profiling enabled. No
     * ELF path goes on this command.
     */
    public String[] getDebugCommand(ILaunchConfiguration config)
            throws CoreException {
        // Getting gdb-server command

        ArrayList<String> gdbserverCmd = new ArrayList<String>(4);
        String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$

        // using nios2-download
        gdbserverCmd.add("nios2-download"); //$NON-NLS-1$

        //for each of the cable-device-instance mappings add the cable-device 
        //instance parameters.
        gdbserverCmd.addAll(getCableDeviceInstanceParams(config));

        if (startRunning) {
            gdbserverCmd.add("--go"); //$NON-NLS-1$
        } else {
            gdbserverCmd.add("--tcpport=auto"); //$NON-NLS-1$
        }

        getSysIdArgs(config, gdbserverCmd);

        IProject project = getProject(config);
        if (project != null) {
            getToolChainId(project);

            IPath projectPath = project.getLocation();
            if (projectPath != null) {
                String gmonPath = projectPath.toString() + fileSeparator
                        + "gmon.out"; //$NON-NLS-1$

                // The path is converted with AltFile.cygwinPath before it goes on the command
                // line, as the ELF path is in getDownloadCommand.
                gmonPath = AltFile.cygwinPath(gmonPath);

                IElfQueryModel model = ElfQueryModel.getInstance();
                Boolean profilingEnabled = model.getElfProfilingEnabled();
                // A null profiling flag counts as disabled.
                if (profilingEnabled != null && profilingEnabled) {
                    gdbserverCmd.add("--write-gmon=" + gmonPath); //$NON-NLS-1$ 

                }
            }
        }

        return gdbserverCmd.toArray(new String[gdbserverCmd.size()]);
    }

    // Getting nios2-download command
    public String[] getDownloadCommand(ILaunchConfiguration config, Boolean go)
            throws CoreException {

        // Builds the download command in a fixed order: cable/device/instance, --go when go is
        // true, system ID checks, --write-gmon only when go is set and profiling is on,
        // --reset-target when a hardware reset is requested, and last the ELF path when the
        // program is to be downloaded. Example with go true, no reset and download on:
        // nios2-download '--cable=X' --instance=0 --go followed by the system ID arguments and the
        // converted ELF path.
        ArrayList<String> gdbserverCmd = new ArrayList<String>(4);
        String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$

        // using nios2-download
        gdbserverCmd.add("nios2-download"); //$NON-NLS-1$

        // for each of the cable-device-instance mappings add the cable-device
        // instance parameters.
        gdbserverCmd.addAll(getCableDeviceInstanceParams(config));

        if (go) { // add option to start program running during download
            gdbserverCmd.add("--go"); //$NON-NLS-1$
        }

        getSysIdArgs(config, gdbserverCmd);

        IProject project = getProject(config);
        if (project != null && go) {
            IPath projectPath = project.getLocation();
            if (projectPath != null) {
                String gmonPath = projectPath.toString() + fileSeparator
                        + "gmon.out"; //$NON-NLS-1$ 

                gmonPath = AltFile.cygwinPath(gmonPath);

                IElfQueryModel model = ElfQueryModel.getInstance();
                Boolean profilingEnabled = model.getElfProfilingEnabled();
                if (profilingEnabled != null && profilingEnabled) {
                    gdbserverCmd.add("--write-gmon=" + gmonPath); //$NON-NLS-1$ 
                }
            }
        }

        // reset target
        boolean resetTarget = SystemConsoleConnectionModel.getInstance()
                .getResetHardware();
        // The reset and download choices come from the SystemConsoleConnectionModel singleton, not
        // from the launch configuration.
        if (resetTarget) {
            gdbserverCmd.add("--reset-target"); //$NON-NLS-1$
        }

        // add elf program
        Boolean downloadProgram = SystemConsoleConnectionModel.getInstance()
                .getDownloadProgram();
        if (downloadProgram) {
            File elfFile = getElfFile(config);
            // A missing ELF is reported with a CoreException that names the launch configuration,
            // before any process is started.
            if (elfFile == null || !elfFile.exists()) {
                throw new CoreException(new Status(IStatus.ERROR,
                        "com.torrazo.sbtgui.launch", com.torrazo.sbtgui.launch.LaunchMessages //$NON-NLS-1$
                                .getString("AbstractNios2CLaunchDelegate.8") //$NON-NLS-1$
                                + config.getName()));
            }
            gdbserverCmd.add(AltFile.cygwinPath(elfFile.getPath()));
        }

        return gdbserverCmd.toArray(new String[gdbserverCmd.size()]);
    }

    /**
     * Picks elfUserFile when enableElfUserFile is set and elfFile otherwise; a File is built in
     * either case, so the result is never null and checking that it exists is left to callers.
     */
    private File getElfFile(ILaunchConfiguration config) throws CoreException {
        Boolean useUserSelectedElf = config.getAttribute(
                "enableElfUserFile", false); //$NON-NLS-1$

        String projectElf = config.getAttribute(
                "elfFile", EMPTY_STRING); //$NON-NLS-1$

        String userSelectedElf = config.getAttribute(
                "elfUserFile", EMPTY_STRING); //$NON-NLS-1$
        File elfFile = null;
        if (useUserSelectedElf) {
            elfFile = new File(userSelectedElf);
        } else {
            elfFile = new File(projectElf);
        }
        return elfFile;
    }

    /**
     * Appends the system ID arguments to the list in place. The base address goes in as --sidp
     * unless it is empty or "Not Found"; --id is skipped when bad system IDs are accepted,
     * --timestamp when bad timestamps are accepted, and --accept-bad-sysid is added only when both
     * are accepted. Null or empty values from ConnectionModel add nothing.
     */
    private void getSysIdArgs(ILaunchConfiguration config,
            ArrayList<String> gdbserverCmd) throws CoreException {
        // sysid info
        boolean ignoreSysIdMismath = config.getAttribute(
                "acceptBadSysId", false); //$NON-NLS-1$
        boolean ignoreTimestampMismatch = config.getAttribute(
                "acceptBadTimestamp", false); //$NON-NLS-1$
        if (ignoreSysIdMismath && ignoreTimestampMismatch) {
            gdbserverCmd.add("--accept-bad-sysid"); //$NON-NLS-1$
        }
        IConnectionModel connectionModel = ConnectionModel.getInstance();
        String baseAddr = connectionModel.getCompareSystemIdBase();
        if (baseAddr != null && !baseAddr.equals("") && !baseAddr.equals("Not Found")) { //$NON-NLS-1$ //$NON-NLS-2$
            gdbserverCmd.add("--sidp=" + baseAddr); //$NON-NLS-1$ 
        }
        // if ignore sysid is checked then do not do the following sysid checks.
        if (!ignoreSysIdMismath) {
            String id = connectionModel.getCompareSystemIdHash();
            if (id != null && !id.equals("")) { //$NON-NLS-1$                     
                gdbserverCmd.add("--id=" + id); //$NON-NLS-1$ 
            }
        }
        if (!ignoreTimestampMismatch) {
            String timestamp = connectionModel.getCompareTimestamp();
            if (timestamp != null && !timestamp.equals("")) { //$NON-NLS-1$ 
                gdbserverCmd.add("--timestamp=" + timestamp); //$NON-NLS-1$
            }
        }

    }

    /**
     * Reads cable-device mappings and returns them as parameters
     * (--cable=cable --instance=instanceID or --cable=cable --device=deviceIndex
     * --instance=instanceID
     * 
     * @param config
     *            the launch configuration holding the processor selection
     * @return the cable, device and instance parameters
     * @throws CoreException
     *             if the device index is invalid
     */
    protected ArrayList<String> getCableDeviceInstanceParams(
            ILaunchConfiguration config) throws CoreException {
        // Builds the arguments in the order cable, device, instance; the cable argument is always
        // present and wrapped in single quotes. The index attributes are stored as strings and
        // parsed with Integer, so a non-numeric value throws NumberFormatException.
        ArrayList<String> cmdArray = new ArrayList<String>();

        //get cable specification
        String cableName = config.getAttribute(
                "processorCableName", EMPTY_STRING); //$NON-NLS-1$

        //get device specification
        int deviceIndex = new Integer(config.getAttribute(
                "processorDeviceIndex", "-1")); //$NON-NLS-1$ //$NON-NLS-2$

        //get instance specification 
        int instanceID = new Integer(config.getAttribute(
                "processorInstanceId", "-1")); //$NON-NLS-1$ //$NON-NLS-2$

        //create the cable-device-instance paramters and add them to the array
        //list
        cmdArray.add("'--cable=" + cableName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        // -1 is the default and means no device was chosen, so --device is left out; any other
        // negative index aborts. Example: device "2" and instance "1" give '--cable=X',
        // --device=2, --instance=1, while the default device gives only '--cable=X' and
        // --instance=1.
        if (deviceIndex != -1) {
            if (deviceIndex < 0) {
                abort(
                        com.torrazo.sbtgui.launch.LaunchMessages
                                .getString("Nios2HardwareLaunchDelegate.36") + Nios2HardwareLaunchDelegate.RETURN_MSG, //$NON-NLS-1$
                        null,
                        0);
            }
            cmdArray.add("--device=" + deviceIndex); //$NON-NLS-1$
        }
        // Added even when the instance attribute is absent, which yields --instance=-1.
        cmdArray.add("--instance=" + instanceID); //$NON-NLS-1$

        return cmdArray;
    }

    /**
     * Unlike getProject, a missing or closed project ends the launch through abort, with
     * RETURN_MSG appended.
     */
    protected IProject getCurrentProject(ILaunchConfiguration config)
            throws CoreException {
        String projectName = config.getAttribute(
                "org.eclipse.cdt.launch.PROJECT_ATTR", EMPTY_STRING); //$NON-NLS-1$
        IProject prj = getProject(projectName);
        if (prj == null) {
            abort(
                    "The project `" + projectName + "' does not exist or is closed." //$NON-NLS-1$ //$NON-NLS-2$
                            + RETURN_MSG, null, 0);
        }
        return prj;
    }

    /**
     * Fixed name rendered as the label of every nios2-download process wrapper.
     */
    private String getRemoteLabel() {
        return "nios2-download"; //$NON-NLS-1$
    }

    /**
     * The temporary breakpoint at main is set only when the target supports breakpoints and
     * stop-at-main was requested; resume is called whenever the target supports it, whether or not
     * a breakpoint was set.
     */
    private static IDebugTarget setupBreakpoints(ICDITarget cdiTarget,
            CDebugTarget target, boolean stopInMain) throws DebugException {
        ICDITargetConfiguration config = cdiTarget.getConfiguration();
        if (config.supportsBreakpoints()) {
            if (stopInMain) {
                stopInFunction(target, "main"); //$NON-NLS-1$
            }
        }
        if (config.supportsResume()) {
            target.resume();
        }
        return target;
    }

    /**
     * Initializes the GDB connect port supplied by the running gdbserver.
     * 
     * @param config
     *            The current launch configuration containing the console
     *            information
     * @param nios2RemoteIProcess
     *            The process to read console data from
     * @param launch
     * @return false if GDB connect port was not retrieved successfully
     * @throws CoreException
     */
    protected boolean getGDBConnectPort(ILaunchConfiguration config,
            IProcess nios2RemoteIProcess, ILaunch launch) throws CoreException {
        // Reads and saves the port first, which throws when none is found, then returns false only
        // if the server process has already ended with a readable exit value.
        getPortNum(config, nios2RemoteIProcess);
        return checkForRemoteProcessTermination(nios2RemoteIProcess);
    }

    /*
     * Checks to see if an exception is thrown from getting the remote process's
     * exit value. Returning true if not generated.
     */
    protected boolean checkForRemoteProcessTermination(IProcess remoteProcess) {
        // it's possible that the remote process has already terminated
        if (remoteProcess.isTerminated()) {
            // A terminated process with a readable exit value counts as failed, while a
            // DebugException on reading it counts as success, as does a process that is still
            // running.
            try {
                remoteProcess.getExitValue();
            } catch (DebugException e) {
                return true; // exit value is illegal, i.e., not detectable
            }
            return false; // process failed.
        }
        return true; // process succeeded.
    }

    /**
     * Waits for the process console document for up to 50 tries 100 ms apart, about 5 seconds, and
     * stops early if the process ends. It then runs a GdbServerDocumentReader on its own thread
     * and joins it for at most 60 seconds. A found port is stored as the REMOTE_PORT attribute,
     * using the configuration itself when it is already a working copy; no document or no port
     * throws through errorStartingRemoteProcess.
     */
    protected void getPortNum(ILaunchConfiguration config,
            IProcess nios2RemoteIProcess) throws CoreException {
        IDocument doc = null;
        ConsolePlugin.getDefault().getConsoleManager();
        doc = DebugUIPlugin.getDefault().getProcessConsoleManager()
                .getConsoleDocument(nios2RemoteIProcess);
        // Eclipse 4.x makes the process console in a job, so its document can come a moment later.
        for (int i = 0; doc == null && i < 50 && !nios2RemoteIProcess.isTerminated(); i++) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and drops through to the null check.
                break;
            }
            doc = DebugUIPlugin.getDefault().getProcessConsoleManager().getConsoleDocument(nios2RemoteIProcess);
        }

        if (doc == null) {
            // Throws, so no reader is ever built on a null document.
            errorStartingRemoteProcess();
        }
        GdbServerDocumentReader gdbServerDocumentReader = new GdbServerDocumentReader(
                doc, nios2RemoteIProcess);
        Thread readerThread = new Thread(gdbServerDocumentReader);
        readerThread.start();
        try {
            // Ends as soon as the reader returns, either when it finds the port or when the process
            // terminates, and after 60 seconds at the latest.
            readerThread.join(60000L);
        } catch (InterruptedException e) {
        }
        // Stops the reader in case the join ran out while it was still polling.
        gdbServerDocumentReader.terminate();

        String portNum = gdbServerDocumentReader.fPortNum;
        // An empty port covers the 60-second timeout, the process ending and the reader being
        // stopped.
        if (EMPTY_STRING.equals(portNum)) {
            errorStartingRemoteProcess();
        } else {
            ILaunchConfigurationWorkingCopy wc;
            if (config instanceof ILaunchConfigurationWorkingCopy) {
                wc = (ILaunchConfigurationWorkingCopy) config;
            } else {
                wc = config.getWorkingCopy();
            }
            wc.setAttribute("com.torrazo.sbtgui.launch.REMOTE_PORT", portNum); //$NON-NLS-1$
            // doSave writes the working copy back so the stored configuration carries the port.
            wc.doSave();
        }
    }

    /**
     * Always throws a CoreException with the launch UI plugin ID; callers rely on this to skip the
     * code after the call.
     */
    protected void errorStartingRemoteProcess() throws CoreException {
        throw new CoreException(new Status(
                IStatus.ERROR,
                getPluginID(),
                0,
                com.torrazo.sbtgui.launch.LaunchMessages.getString("Nios2HardwareLaunchDelegate.1"), null)); //$NON-NLS-1$
    }

    /**
     * Sets an internal temporary breakpoint at the named function. If that fails, the user is
     * asked whether to go on: no terminates the target and throws a DebugException with OK
     * severity that carries the original code and message, and yes goes on without the breakpoint.
     */
    private static void stopInFunction(CDebugTarget target, String strFunction)
            throws DebugException {
        ICDILocation location = target.getCDITarget().createFunctionLocation(
                null, strFunction);
        try {
            target.setInternalTemporaryBreakpoint(location);
        } catch (DebugException e) {
            String message = MessageFormat
                    .format(
                            com.torrazo.sbtgui.launch.LaunchMessages
                                    .getString("Nios2HardwareLaunchDelegate.0") + strFunction + ".\nReason: {0}\nContinue?", //$NON-NLS-1$ //$NON-NLS-2$
                            new Object[]{e.getStatus().getMessage()});
            IStatus newStatus = new Status(IStatus.WARNING, e.getStatus()
                    .getPlugin(),
                    10000,
                    message, null);
            if (!CDebugUtils.question(newStatus, target)) {
                target.terminate();
                throw new DebugException(new Status(IStatus.OK, e.getStatus()
                        .getPlugin(), e.getStatus().getCode(), e.getStatus()
                        .getMessage(), null));
            }
        }
    }

    /**
     * Returns the ID of the CDT launch UI plugin; errorStartingRemoteProcess puts it into its
     * status.
     */
    @Override
    protected String getPluginID() {
        return org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin
                .getUniqueIdentifier();
    }

    /**
     * A runtime process that cannot be terminated by the user.
     */
    protected static class Nios2RemoteProcess extends RuntimeProcess {

        /**
         * Both constructors pass straight to RuntimeProcess, with or without a map of process
         * attributes; only canTerminate is changed, so the user cannot end the process, but it
         * still ends when the underlying Process exits.
         */
        public Nios2RemoteProcess(ILaunch launch, final Process process,
                String name) {
            super(launch, process, name, null);
        }

        public Nios2RemoteProcess(ILaunch launch, final Process process,
                String name, Map attribute) {
            super(launch, process, name, attribute);
        }

        @Override
        public boolean canTerminate() {
            return false;
        }

    }

    /**
     * Runs an incremental build of the given project.
     *
     * @param project
     *            the project to build
     * @return always false
     */
    private boolean doBuild(IProject project, IProgressMonitor monitor)
            throws CoreException {

        // Runs an incremental build with 30 ticks of the given monitor, or of a
        // NullProgressMonitor when none is given; a build failure comes out as a CoreException,
        // and otherwise the result is false.
        SubProgressMonitor subMonitor;
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        //Clear options and add a "terminate launches option"
        Map<String, Boolean> buildOptions = new HashMap<String, Boolean>();
        buildOptions.put(new String("TERMINATE_LAUNCHES"), new Boolean("false")); //$NON-NLS-1$ //$NON-NLS-2$

        subMonitor = new SubProgressMonitor(monitor, 30);
        project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, subMonitor);

        return false;
    }

    /**
     * Returns the project from a name as described in a given launch
     * configuration.
     *
     * @param config
     *            The launch configuration corresponding to the project name
     * @return project contained in the current workspace
     * @throws CoreException
     *             if the launch configuration names no project
     */
    protected IProject getProject(ILaunchConfiguration config)
            throws CoreException {
        // The name is trimmed first; because the workspace root returns a project handle for any
        // non-empty name, the null check only catches a blank name, and a null name gets its own
        // message. The project returned is not checked for existence or being open, unlike
        // getProject(String).
        String projectName = getProjectName(config);
        IProject project = null;

        if (projectName != null) {
            projectName = projectName.trim();
            if (projectName.length() > 0) {
                project = ResourcesPlugin.getWorkspace().getRoot()
                        .getProject(projectName);
            }
            if (project == null) {
                String msg = com.torrazo.sbtgui.launch.LaunchMessages
                        .getString("Nios2HardwareLaunchDelegate.50") //$NON-NLS-1$
                        + projectName
                        + com.torrazo.sbtgui.launch.LaunchMessages
                                .getString("Nios2HardwareLaunchDelegate.2"); //$NON-NLS-1$
                throw new CoreException(new Status(IStatus.ERROR,
                        LaunchUIPlugin.getUniqueIdentifier(), 0, msg, null));
            }
        } else {
            String msg = com.torrazo.sbtgui.launch.LaunchMessages
                    .getString("Nios2HardwareLaunchDelegate.49"); //$NON-NLS-1$
            throw new CoreException(new Status(IStatus.ERROR,
                    LaunchUIPlugin.getUniqueIdentifier(), 0, msg, null));
        }

        return project;
    }

    /**
     * Returns the elf file name from a launch configuration. Returns an empty
     * string if the project is missing or closed.
     * <emp>*NOTE</emp> An ELF file is <strong>NOT</strong> verified for
     * existence or for containing an ELF signature. <p>
     *
     * @param config
     *            The launch configuration
     */
    public static String getProgramName(ILaunchConfiguration config) {
        // Gives the PROGRAM_NAME attribute only when the project named in the configuration exists
        // and is open; otherwise, and after a CoreException that is logged, it gives the empty
        // string.
        String elfFileName = EMPTY_STRING;
        try {
            String projectName = getProjectName(config);
            if (projectName == null || projectName.length() == 0) {
                return elfFileName;
            }
            IProject project = getProject(projectName);
            if (project != null) {
                elfFileName = config.getAttribute(
                        "org.eclipse.cdt.launch.PROGRAM_NAME", //$NON-NLS-1$
                        EMPTY_STRING);
            } else {
                return elfFileName;
            }
        } catch (CoreException e) {
            Activator.log(e);
        }
        return elfFileName;
    }

    /**
     * Looks up a project object, given a project name.
     */
    private static IProject getProject(String projectName) {
        // Gives null for a null or empty name and for a project that does not exist or is closed.
        IProject project = null;
        if (projectName != null) {
            if (projectName.length() > 0) {
                project = ResourcesPlugin.getWorkspace().getRoot()
                        .getProject(projectName);
                // Project must exist and be open
                if (!project.exists() || !project.isOpen()) {
                    project = null;
                }
            }
        }
        return project;
    }

    /**
     * Resolves the program as a file of the C project. An empty name starts a scan of the project
     * directory for .elf files, and a single match is chosen and saved as PROGRAM_NAME, so later
     * launches skip the scan. Example: only app.elf present gives fileName "app.elf"; two ELF
     * files or none leave the name empty and abort with code 104.
     */
    protected IFile getProgramFile(ILaunchConfiguration config)
            throws CoreException {
        ICProject cproject = verifyCProject(config);

        // Verify program name
        String fileName = getProgramName(config);
        if (fileName == null) {
            abort(
                    com.torrazo.sbtgui.launch.LaunchMessages.getString("Nios2HardwareLaunchDelegate.54"), null, 105); //$NON-NLS-1$
            return null;
        }

        // Check if this is an empty string, if it is try to locate any .elf file
        IFile programPath = null;

        if (fileName.equals(EMPTY_STRING)) {
            File[] elfs = cproject.getProject().getLocation().toFile()
                    .listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".elf"); //$NON-NLS-1$
                        }
                    });

            // listFiles gives null when the location cannot be listed, which is handled like
            // finding no ELF file.
            if ((elfs != null) && (elfs.length == 1)) { // auto select single
                // elf
                fileName = elfs[0].getName();

                // A new working copy is taken here even when config already is one, and doSave
                // writes the chosen name back to the stored configuration.
                ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
                wc.setAttribute(
                        "org.eclipse.cdt.launch.PROGRAM_NAME", //$NON-NLS-1$
                        fileName);
                wc.doSave();

            }
        }

        // If the file name is still empty, no ELF was located
        // in the project directory.
        programPath = fileName.equals(EMPTY_STRING) ? null
                : ((IProject) cproject.getResource()).getFile(fileName);
        // Abort if the ELF file does not exist
        if (programPath == null || !programPath.exists()
                || !programPath.getLocation().toFile().exists()) {
            // Both the workspace resource and the file on disk must exist; if either is missing
            // the launch is aborted with a FileNotFoundException as the cause.
            abort(
                    com.torrazo.sbtgui.launch.LaunchMessages.getString("Nios2HardwareLaunchDelegate.58") + cproject.getElementName() + com.torrazo.sbtgui.launch.LaunchMessages.getString("Nios2HardwareLaunchDelegate.59"), //$NON-NLS-1$ //$NON-NLS-2$
                    new FileNotFoundException(
                            "ELF file '" + fileName + "' not found."), 104); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return programPath;
    }
}
