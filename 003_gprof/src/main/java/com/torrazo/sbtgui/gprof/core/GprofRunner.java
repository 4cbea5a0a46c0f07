package com.torrazo.sbtgui.gprof.core;

import com.torrazo.sbtgui.core.commandline.model.ICommandLine;
import com.torrazo.sbtgui.core.commandline.model.Nios2AppMakefile;
import com.torrazo.sbtgui.gprof.Activator;
import com.torrazo.utilities.AlteraNativeLauncher;
import com.torrazo.utilities.IProcessFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Workspace job which runs gprof on a new thread. Loads and parses data
 * provided by gprof. main methods in clients:
 * <ol>
 * <li>Instantiate. This launches the gprof command</li>
 * <li>Schedule. Whenever a CoreException is throw while building the model,
 * the job won't run and the CoreException will be thrown.</li>
 * </ol>
 */

public abstract class GprofRunner extends Job {
	
	/**
	 * @param args gprof flags
	 * @throws CoreException if the gprof command cannot be run.
	 */
	public GprofRunner(String [] args, IFile gmon_out) throws CoreException {
		super("gprof command");
		// A null file skips launching entirely. In that case gprof stays null and run() must not
		// be scheduled.
		if(gmon_out != null) {
			display = Display.getCurrent();
			if(display == null) {
				display = Display.getDefault();
			}
			File wd = gmon_out.getLocation().toFile().getParentFile();
			ArrayList<String> profileCmd = new ArrayList<String>();
			
			profileCmd.add("nios2-elf-gprof");
			IProject project = gmon_out.getProject();
			File projectDir = project.getLocation().toFile();
			ICommandLine appMakefile = new Nios2AppMakefile(projectDir);
			if(!appMakefile.load()) {
				Activator.logError("Loading data from Makefile failed while searching for ELF filename");
			}
			// If the Makefile has no ELF value, gprof runs without an explicit ELF path.
			String elfPath = appMakefile.getValue("ELF");
			if (elfPath != null) {
				elfPath = elfPath.replace('\\', '/');
				profileCmd.add(elfPath);
			}
			
			if(args != null) {
				for(int i=0; i<args.length; i++) {
					String argStr = args[i];
					argStr = argStr.replace('\\', '/');
					profileCmd.add(argStr);
				}
			}

			setName(profileCmd.toString());
		    
			String cmd[] = profileCmd.toArray(new String[profileCmd.size()]);
		    
		    try {
		    	Activator.logInfo(Arrays.asList(cmd).toString());
				AlteraNativeLauncher launcher = new AlteraNativeLauncher(cmd);
				launcher.setProcessFactory(getProcessFactory());
				launcher.setStartingDirectory(wd);
				launcher.nios2edsPathSetup();
				launcher.enableCygwin();
				// The process starts here in the constructor, before the job is scheduled.
				gprof = launcher.getProcess();
			} catch(Throwable t) {
				if(gprof != null) {
					gprof.destroy();
					gprof = null;
				}
			    String msg = "Unable to launch gprof: " + t.getMessage();
			    IStatus status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.gprof", 0, msg, t);
			    throw new CoreException(status);
			}
		}
	}
	
	private IProcessFactory getProcessFactory() {
		return new IProcessFactory() {
			public Process createProcess(String[] cmdarray, String[] env, File dir) throws IOException { 
			    Activator.log(new Status(IStatus.INFO, "com.torrazo.sbtgui.gprof", "Executing: " + Arrays.asList(cmdarray)));  
				return ProcessFactory.getFactory().exec(cmdarray, env, dir);
			} 	
		};
	}

	/**
	 * This method is run on the job thread to build a model from the
	 * data provided by this objects input stream. Model is handed to
	 * the user interface through the installModel method.
	 * @param gprofData raw gprof data passed from this object's gprof
	 * subprocess
	 * @return an opaque object which this will hand back to installModel
	 */
	protected abstract Object buildModel(byte [] gprofData);
	
	protected abstract void installModel(Object m);

	/**
	 * This method is run on the display thread if the gprof command
	 * fails. It is informed of the gprof Exit Code and any error
	 * data which was written to standard error.
	 */
	protected abstract void gprofFailure(byte [] results, int exitCode);
	
	/**
	 * Runs process. Monitors status.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("running gprof", IProgressMonitor.UNKNOWN);
		monitor.subTask("reading gprof output");
		Status status = null;
		try {
			// Stdout is read to EOF before stderr is read. Error output is appended after the
			// normal output in the same buffer.
			InputStream gout = new BufferedInputStream(gprof.getInputStream());
			byte [] buff = new byte[1024];
			for(int nread = gout.read(buff); nread != -1; nread = gout.read(buff)) {
				results.write(buff, 0, nread);
				// A cancel returns before the finally block runs waitFor, and no failure callback
				// is made.
				if(monitor.isCanceled()) {
					monitor.done();
					return new Status(IStatus.CANCEL, "com.torrazo.sbtgui.gprof", IStatus.CANCEL, "command canceled", null);
				}
				monitor.worked(nread);
			}
			gout.close();
			InputStream gerr = new BufferedInputStream(gprof.getErrorStream());
			for(int nread = gerr.read(buff); nread != -1; nread = gerr.read(buff)) {
				results.write(buff, 0, nread);
			}
			gerr.close();
			exitCode = gprof.waitFor();
			// A nonzero exit code falls through to the gprofFailure call below. The buffer it
			// receives holds the output, the error output and the "EXIT CODE" note.
			if(exitCode == 0) {
				monitor.subTask("building model");
				final Object m = buildModel(results.toByteArray());
				monitor.subTask("updating user interface");
				// syncExec blocks this job thread until the model is installed on the UI thread.
				display.syncExec(new Runnable() {
					public void run() {
						installModel(m);
					}
				});
				monitor.done();
				return new Status(IStatus.OK, "com.torrazo.sbtgui.gprof", 0, "gprof command completed fine", null);
			}
		} catch(Throwable t) {
			// Any exception, including one thrown by buildModel, is reported as exit code 1
			// together with the exception's message.
			exitCode = 1;
			String msg;
			t.printStackTrace();
		    msg = "UNABLE TO GET GPROF RESULTS: " + t.getMessage();
		    writeErrorMsg(msg);
		    status = new Status(IStatus.ERROR, "com.torrazo.sbtgui.gprof", IStatus.ERROR, msg, t);
		} finally {
			gprof.destroy();
			gprof = null;
			if(exitCode != 0) {
				String msg = "EXIT CODE: " + exitCode;
				writeErrorMsg(msg);
			}
		}
		display.syncExec(new Runnable() {
			public void run() {
				gprofFailure(results.toByteArray(), exitCode);
			}
		});
		monitor.done();
		return (status != null) ? status : new Status(IStatus.ERROR, "com.torrazo.sbtgui.gprof", IStatus.ERROR, "EXIT CODE: " + exitCode, null);
	}
	
	private void writeErrorMsg(String msg) {
		try {
			// Text is added to the same buffer that gprofFailure shows to the user.
			results.write(msg.getBytes());
		} catch(IOException ioe) {
			System.err.println(msg);
		}
	}

	private Process gprof = null;
	private int exitCode = 0;
	private Display display = null;
	private ByteArrayOutputStream results = new ByteArrayOutputStream();
}
