/*
 * Runs the flash programmer command twice on a "flash" project and checks how the job ends. The
 * first run must end OK and put the tool's start message in the SBT console. The second run clears
 * the tool's execute bit and expects an error that names return code 127 and ends with "Permission
 * denied". The helpers pump SWT events while they wait, so they must run on the display thread.
 */
package com.torrazo.sbtgui.tests.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.core.commandline.Executor;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/**
 * The flash programmer command, run for a selected project, starts
 * nios2-flash-programmer-gui in a job that echoes to the SBT console; a tool that fails makes the
 * job end with an error.
 */
public class FlashCommandTest {

	@Test
	public void flashCommandRunsToolAndReportsFailure() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("flash");
		// The project is created only when a previous run has not left it behind, and it is opened
		// either way because create leaves a new project closed.
		if (!project.exists())
			project.create(null);
		project.open(null);

		IStatus ok = runCommand(project);
		assertEquals(IStatus.OK, ok.getSeverity(), ok.getMessage());
		// The console is filled after the job runs, so this polls it for a while instead of
		// reading it once.
		assertTrue(waitForConsole("nios2-flash-programmer-gui stand-in: started"));

		File tool = new File(System.getenv("SOPC_KIT_NIOS2"), "bin/nios2-flash-programmer-gui");
		// Clearing the execute bit for all users makes the tool fail to start, and the assertions
		// below expect that failure in the job's message.
		tool.setExecutable(false, false);
		try {
			IStatus failed = runCommand(project);
			assertEquals(IStatus.ERROR, failed.getSeverity());
			assertTrue(failed.getMessage().startsWith("Error executing 'nios2-flash-programmer-gui', unexpected return code 127.")
					&& failed.getMessage().endsWith("Permission denied" + System.lineSeparator()), failed.getMessage());
		} finally {
			// The bit is restored in finally, so a failed assertion does not leave the tool
			// unrunnable for later tests.
			tool.setExecutable(true, false);
		}
	}

	/** Runs the command with the project as the selection and returns its job's result. */
	static IStatus runCommand(IProject project) throws Exception {
		AtomicReference<IStatus> result = new AtomicReference<IStatus>();
		// Keeps only the result of the job with this name, and is added before the command runs so
		// that a fast job cannot end unobserved.
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getJob().getName().equals("Nios II Flash Programmer"))
					result.set(event.getResult());
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try {
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			// The context's default variable is a one-element list holding the project, which
			// takes the place of the workbench selection.
			EvaluationContext context = new EvaluationContext(handlers.getCurrentState(),
					Collections.singletonList(project));
			handlers.executeCommandInContext(new ParameterizedCommand(
					commands.getCommand("com.torrazo.sbtgui.flash.plugin.commands.flashProgrammer"), null), null, context);
			// Waits up to 30 seconds, dispatching events so that work posted to the display thread
			// can proceed; a null result after the loop means time ran out.
			long end = System.currentTimeMillis() + 30000;
			while (result.get() == null && System.currentTimeMillis() < end)
				dispatch();
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
		assertNotNull(result.get(), "the flash job did not end");
		return result.get();
	}

	static boolean waitForConsole(String text) throws InterruptedException {
		// Checks only consoles named Executor.SBTGUI_CONSOLE and gives up after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				if (console.getName().equals(Executor.SBTGUI_CONSOLE)
						&& ((TextConsole) console).getDocument().get().contains(text))
					return true;
			dispatch();
		}
		return false;
	}

	static void dispatch() throws InterruptedException {
		// readAndDispatch returns false when no event was waiting, and the 20 ms sleep keeps the
		// wait loops from spinning.
		if (!Display.getCurrent().readAndDispatch())
			Thread.sleep(20);
	}
}
