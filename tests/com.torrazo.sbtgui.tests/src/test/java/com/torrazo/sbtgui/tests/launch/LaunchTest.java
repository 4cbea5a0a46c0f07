/*
 * Runs the Nios II launch shortcuts end to end, in a fixed order, because the tests share state.
 * That state is a temporary hardware folder, two applications made by the BSP and makefile tools
 * and imported, a board programmed during setup, and hardware launch configurations that later
 * tests fetch and edit. Everything runs on the SWT UI thread. waitFor polls a condition while
 * pumping the display, and whileOpen arms a 200 ms timer that finds a shell by title, copies the
 * active launch tab's error into inspected and closes the shell, so an action that opened a modal
 * dialog returns. launchApp joins the two, and shown and terminal walk AWT frames to read the
 * board console.
 */
package com.torrazo.sbtgui.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.core.commandline.Executable;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.launch.Nios2PropertyTester;
import com.torrazo.sbtgui.launch.hardware.Nios2HardwareLaunchShortcut;
import com.torrazo.sbtgui.launch.iss.Nios2IssLaunchShortcut;
import com.torrazo.sbtgui.launch.modelsim.Nios2ModelsimLaunchShortcut;
import com.torrazo.sbtgui.project.importer.Importer;
import com.torrazo.sbtgui.tests.project.ProjectJobsTest;
import com.torrazo.systemconsole.core.services.IByteStreamChannel;
import com.torrazo.systemconsole.gui.ByteStreamConsole;
import com.torrazo.systemconsole.internal.core.BoardConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * Run As and Debug As > Nios II Hardware, Run As > ModelSim and the ISS shortcut, from
 * their shortcuts, with the tool, System Console and GDB stand-ins behind them.
 */
@TestMethodOrder(OrderAnnotation.class)
public class LaunchTest {

	static final String HARDWARE = "com.torrazo.sbtgui.launch.hardware.Nios2HardwareLaunchConfiguration";
	/**
	 * Tests look up launch configurations and launches through this manager; newestLaunch takes
	 * the last entry of its list.
	 */
	static final ILaunchManager MANAGER = DebugPlugin.getDefault().getLaunchManager();
	static File hw;
	static IProject app;
	static IProject broken;

	/** Something to wait for: null until it is there. */
	abstract static class Wait<T> {
		/**
		 * waitFor calls value again and again until it returns non-null, so checks that have
		 * nothing else to return give "".
		 */
		abstract T value() throws Exception;
	}

	/**
	 * A system with a system id, its BSP (profiling on), an application and one that does not
	 * compile, imported; the board is configured with the system.
	 */
	@BeforeAll
	static void projects() throws Exception {
		hw = Files.createTempDirectory("hw").toFile();
		// The system named sys has a CPU, a JTAG UART and a system id peripheral with id 4660,
		// whose base address is 4096.
		Files.writeString(new File(hw, "sys.sopcinfo").toPath(), "<EnsembleReport name=\"sys\">\n"
				+ " <module name=\"cpu\" kind=\"altera_nios2_gen2\"/>\n"
				+ " <module name=\"jtag_uart\" kind=\"altera_avalon_jtag_uart\"/>\n"
				+ " <module name=\"sysid\" kind=\"altera_avalon_sysid_qsys\"><parameter name=\"id\"><value>4660</value>"
				+ "</parameter><parameter name=\"timestamp\"><value>1700000000</value></parameter></module>\n"
				+ " <memoryBlock><moduleName>sysid</moduleName><baseAddress>4096</baseAddress></memoryBlock>\n"
				+ "</EnsembleReport>\n");
		Files.writeString(new File(hw, "sys.spd").toPath(), "<simPackage/>\n");
		// app1 prints the greeting that the Run test looks for; app2's source does not compile, so
		// it never gets an ELF, which the refusal tests need.
		app = application("app1", "hello.c", "#include <stdio.h>\nint main(void) { printf(\"Hello from Nios II\\n\"); return 0; }\n");
		broken = application("app2", "broken.c", "not C\n");
		// Nios II > Quartus Programmer on app1 runs in hw: the board's system id peripheral then holds id 4660
		ProjectJobsTest.execute("com.torrazo.sbtgui.project.commands.quartusProgrammer", app);
		final BoardConnection board = new BoardConnection();
		waitFor(new Wait<String>() {
			String value() throws Exception {
				// 4660 is 0x1234, so reading two bytes at the sysid base 4096 gives "0x34 0x12",
				// low byte first; the wait ends once the board holds the programmed system.
				return board.eval("master_read_memory {/devices/nios2_board@1#USB-Blaster [1-1]/onchip_mem#0} 4096 2")
						.equals("0x34 0x12") ? "" : null;
			}
		});
		board.close();
		// debug launches stop at main: no dialog asking to switch to the Debug perspective then
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.switch_perspective_on_suspend", "never");
	}

	static IProject application(String name, String source, String text) throws Exception {
		File dir = new File(hw, "software/" + name);
		dir.mkdirs();
		Files.writeString(new File(dir, source).toPath(), text);
		// Only the first application generates the BSP, and the second reuses ../bsp;
		// hal.enable_gprof 1 builds profiling in, which is why a run later writes gmon.out.
		if (!new File(hw, "software/bsp").exists()) {
			run("nios2-bsp hal ../bsp ../../sys.sopcinfo --set hal.enable_gprof 1", dir);
		}
		run("nios2-app-generate-makefile --app-dir . --bsp-dir ../bsp --elf-name " + name + ".elf --src-files " + source, dir);
		// The generated folder is imported as a workspace project with the given name, and the
		// tests use that project from here on.
		return new Importer().importProject(dir.getPath(), name, null, false);
	}

	static void run(String command, File dir) {
		// The command string is the failure message when the return code is not 0.
		assertEquals(0, new Executor().exec(new Executable(command, dir, false)).getReturnCode(), command);
	}

	@Test
	@Order(1)
	public void issShortcutShowsItsDialog() {
		// Non-null means a shell titled "Lauterbach ISS" opened, and whileOpen closed it.
		assertNotNull(whileOpen("Lauterbach ISS", new Runnable() {
			public void run() {
				new Nios2IssLaunchShortcut().launch(StructuredSelection.EMPTY, ILaunchManager.RUN_MODE);
			}
		}), "no ISS dialog");
	}

	@Test
	@Order(2)
	public void runOnHardwareDownloadsTheElfAndWritesGmon() throws Exception {
		// Null means the shortcut opened no dialog, and launchApp has seen a new launch appear.
		assertNull(launchApp(ILaunchManager.RUN_MODE, "Run Configurations"));
		final File project = app.getLocation().toFile();
		waitFor(new Wait<String>() {
			String value() {
				// The program's output appears in an AWT frame of the board console, so every
				// frame's text is searched for the greeting.
				for (Frame frame : Frame.getFrames()) {
					if (shown(frame).contains("Hello from Nios II")) {
						return "";
					}
				}
				return null;
			}
		});
		waitFor(new Wait<String>() {
			String value() {
				return new File(project, "gmon.out").isFile() ? "" : null;
			}
		});
		// The newest launch is the one just started, and its configuration must name app1's ELF
		// and project.
		ILaunchConfiguration config = newestLaunch().getLaunchConfiguration();
		assertEquals(new File(project, "app1.elf").getPath(), config.getAttribute("elfFile", ""));
		assertEquals("app1", config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""));
	}

	@Test
	@Order(3)
	public void debugOnHardwareAttachesGdbToTheServer() throws Exception {
		// The first hardware configuration gets the kit's nios2-elf-gdb as its debugger and is
		// saved, so the shortcut's debug launch below and the later debug test use that GDB.
		ILaunchConfigurationWorkingCopy wc = MANAGER.getLaunchConfigurations(MANAGER.getLaunchConfigurationType(HARDWARE))[0]
				.getWorkingCopy();
		wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME",
				new File(System.getenv("SOPC_KIT_NIOS2"), "bin/gnu/H-x86_64-pc-linux-gnu/bin/nios2-elf-gdb").getPath());
		wc.doSave();
		assertNull(launchApp(ILaunchManager.DEBUG_MODE, "Debug Configurations"));
		// A debug target exists only once GDB has connected, so waiting for it confirms that it
		// attached.
		ILaunch launch = waitFor(new Wait<ILaunch>() {
			ILaunch value() {
				return newestLaunch().getDebugTarget() != null ? newestLaunch() : null;
			}
		});
		// The saved configuration must hold a remote port made only of digits.
		assertTrue(launch.getLaunchConfiguration().getAttribute("com.torrazo.sbtgui.launch.REMOTE_PORT", "").matches("\\d+"));
		launch.terminate();
	}

	@Test
	@Order(4)
	public void modelSimRefusesAFolderWithoutVsimThenRunsMakeSim() throws Exception {
		ILaunchConfigurationWorkingCopy wc = MANAGER
				.getLaunchConfigurationType("com.torrazo.sbtgui.launch.modelsim.Nios2ModelsimLaunchConfiguration")
				.newInstance(null, "app1 ModelSim");
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "app1");
		wc.setAttribute("elfFile", app.getLocation().append("app1.elf").toOSString());
		wc.setAttribute("spdPath", new File(hw, "sys.spd").getPath());
		// hw holds no vsim, so this first launch is refused and opens Run Configurations, whose
		// tab error whileOpen copies into inspected.
		wc.setAttribute("modelSimPath", hw.getPath());
		final ILaunchConfiguration refused = wc.doSave();
		Shell dialog = whileOpen("Run Configurations", new Runnable() {
			public void run() {
				new Nios2ModelsimLaunchShortcut().launch(refused, ILaunchManager.RUN_MODE);
			}
		});
		assertNotNull(dialog, "the launch dialog did not open");
		assertTrue(inspected.contains("does not hold vsim"), inspected);

		wc = refused.getWorkingCopy();
		// Pointing modelSimPath at QUARTUS_ROOTDIR/../modelsim/bin lets the second launch go
		// through and run make sim.
		wc.setAttribute("modelSimPath", new File(System.getenv("QUARTUS_ROOTDIR"), "../modelsim/bin").getCanonicalPath());
		new Nios2ModelsimLaunchShortcut().launch(wc.doSave(), ILaunchManager.RUN_MODE);
		// The console is found by its text, and its full text is returned for the next check.
		String console = waitFor(new Wait<String>() {
			String value() {
				for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
					String text = c instanceof TextConsole ? ((TextConsole) c).getDocument().get() : "";
					if (text.contains("vsim stand-in")) {
						return text;
					}
				}
				return null;
			}
		});
		// vsim must have been called with the GUI flags, the run-all command and the system's spd
		// path.
		assertTrue(console.contains("-gui -do run -all " + new File(hw, "sys.spd").getPath()), console);
	}

	@Test
	@Order(5)
	public void shortcutRefusesAProjectWithoutElf() throws Exception {
		assertNotNull(whileOpen("Nios II HardwareLauncher", new Runnable() {
			public void run() {
				// app2 has no ELF, so the shortcut should refuse with a dialog titled "Nios II
				// HardwareLauncher" instead of launching.
				new Nios2HardwareLaunchShortcut().launch(new StructuredSelection(broken), ILaunchManager.RUN_MODE);
			}
		}), "no refusal");
		// The refusal must not have built an ELF either.
		assertFalse(new File(broken.getLocation().toFile(), "app2.elf").exists());
	}

	@Test
	@Order(6)
	public void launchDialogShowsTheProjectTabsErrorForAMissingElf() throws Exception {
		// This new configuration names only the project app2; opening it in the dialog lets
		// whileOpen read the project tab's error.
		ILaunchConfigurationWorkingCopy wc = MANAGER.getLaunchConfigurationType(HARDWARE).newInstance(null, "app2 hardware");
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "app2");
		final ILaunchConfiguration config = wc.doSave();
		assertNotNull(whileOpen("Run Configurations", new Runnable() {
			public void run() {
				DebugUITools.openLaunchConfigurationDialogOnGroup(Display.getCurrent().getActiveShell(),
						new StructuredSelection(config), "org.eclipse.debug.ui.launchGroup.run");
			}
		}));
		assertEquals("Project app2 has no ELF file. Build the project first.", inspected);
	}

	/** Runs after debugOnHardware, whose configuration names the GDB stand-in. */
	@Test
	@Order(7)
	public void debugStopsAtMainWhoseSourceTheLocatorFinds() throws Exception {
		// This relies on the configuration saved by the order 3 test, which names the kit's GDB.
		assertNull(launchApp(ILaunchManager.DEBUG_MODE, "Debug Configurations"));
		IStackFrame frame = waitFor(new Wait<IStackFrame>() {
			IStackFrame value() throws Exception {
				IDebugTarget target = newestLaunch().getDebugTarget();
				// The wait ends when a thread has a top frame, meaning the program has stopped.
				return target != null && target.hasThreads() ? target.getThreads()[0].getTopStackFrame() : null;
			}
		});
		assertEquals(2, frame.getLineNumber());
		// The source locator must map the frame to the workspace file app1/hello.c.
		assertEquals(app.getFile("hello.c"), frame.getLaunch().getSourceLocator().getSourceElement(frame));
		frame.getLaunch().terminate();
	}

	/** Clicked away from while the AWT thread is busy, the hardware configuration's tabs are disposed. */
	@Test
	@Order(8)
	@Timeout(60)
	public void launchDialogLeavesTheHardwareConfigurationForItsType() throws Exception {
		final Display display = Display.getCurrent();
		// A one-element array lets the timer's anonymous class set the result that the test reads
		// after the dialog returns.
		final boolean[] left = new boolean[1];
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					Tree tree = shell.isVisible() && shell.getText().equals("Run Configurations") ? tree(shell) : null;
					// A null active tab means the dialog has left the configuration and shows its
					// type node; the flag is set, and closing the shell makes the open call below
					// return.
					if (tree != null && ((ILaunchConfigurationDialog) shell.getData()).getActiveTab() == null) {
						left[0] = true;
						shell.close();
						return;
					} else if (tree != null && tree.getSelection()[0].getParentItem() != null) {
						// a click on the "Nios II Hardware" node while the AWT thread is busy
						EventQueue.invokeLater(() -> LockSupport.parkNanos(500000000L));
						// The click's item is the parent type node; selecting it and firing
						// Selection imitates a user click, which the dialog handles while the AWT
						// thread is parked for 500,000,000 ns, that is 0.5 s, by the task posted
						// just above.
						Event click = new Event();
						click.item = tree.getSelection()[0].getParentItem();
						tree.setSelection((TreeItem) click.item);
						tree.notifyListeners(SWT.Selection, click);
					}
				}
				// Until the dialog is closed, the timer re-arms itself every 200 ms.
				display.timerExec(200, this);
			}
		});
		// The dialog is modal, so this call returns only after the timer closes it.
		DebugUITools.openLaunchConfigurationDialogOnGroup(display.getActiveShell(), new StructuredSelection(
				MANAGER.getLaunchConfigurations(MANAGER.getLaunchConfigurationType(HARDWARE))[0]), "org.eclipse.debug.ui.launchGroup.run");
		assertTrue(left[0]);
	}

	static Tree tree(Composite parent) {
		for (Control child : parent.getChildren()) {
			// The search is depth first, and the first Tree found in child order is returned.
			Tree tree = child instanceof Tree ? (Tree) child : child instanceof Composite ? tree((Composite) child) : null;
			if (tree != null) {
				return tree;
			}
		}
		return null;
	}

	/** A run refused on an unconfigured board runs once Quartus Programmer configured it. */
	@Test
	@Order(9)
	public void runRefusedOnAnUnconfiguredBoardRunsOnceItIsConfigured() throws Exception {
		final File board = new File(System.getenv("NIOS2_STUB_STATE"), "board.sopcinfo");
		// Deleting board.sopcinfo from the NIOS2_STUB_STATE folder leaves the board unconfigured;
		// assertTrue also fails if the file was not there.
		assertTrue(board.delete());
		// Non-null means the shortcut refused the run and opened Run Configurations instead.
		assertNotNull(launchApp(ILaunchManager.RUN_MODE, "Run Configurations"));
		ProjectJobsTest.execute("com.torrazo.sbtgui.project.commands.quartusProgrammer", app);
		// Quartus Programmer writes board.sopcinfo again, and the wait ends once it exists.
		waitFor(new Wait<String>() {
			String value() {
				return board.isFile() ? "" : null;
			}
		});
		// With the board configured, the same shortcut now launches without a dialog.
		assertNull(launchApp(ILaunchManager.RUN_MODE, "Run Configurations"));
		newestLaunch().terminate();
	}

	/** A launch ended as the Debug view's Terminate does leaves the console taking the next run's input. */
	@Test
	@Order(10)
	public void consoleTakesInputAfterALaunchIsTerminated() throws Exception {
		// hello.c is replaced by a program that prints a prompt, reads one line from stdin and
		// echoes it, and the incremental build produces the new ELF before the launch.
		app.getFile("hello.c").setContents(new ByteArrayInputStream(("#include <stdio.h>\nint main(void) { char line[80];\n"
				+ "printf(\"Type a line:\\n\"); fgets(line, sizeof line, stdin); printf(\"Got: %s\", line); return 0; }\n")
				.getBytes()), true, false, null);
		app.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertNull(launchApp(ILaunchManager.RUN_MODE, "Run Configurations"));
		// The console component is found by its prompt, which confirms the program is running and
		// waiting for input.
		final ByteStreamConsole terminal = waitFor(new Wait<ByteStreamConsole>() {
			ByteStreamConsole value() {
				for (Frame frame : Frame.getFrames()) {
					ByteStreamConsole found = terminal(frame);
					if (found != null && shown(found).contains("Type a line:")) {
						return found;
					}
				}
				return null;
			}
		});
		// The old launch's stream is kept so the wait below can check that the console moved on to
		// a new stream.
		final IByteStreamChannel terminated = terminal.getByteStream();
		newestLaunch().terminate();
		assertNull(launchApp(ILaunchManager.RUN_MODE, "Run Configurations"));
		waitFor(new Wait<String>() {
			String value() throws Exception {
				// the view clears the terminal on the AWT thread once it shows the new stream
				EventQueue.invokeAndWait(() -> {});
				// The console must have a new stream and must show the prompt again from the new
				// run.
				return terminal.getByteStream() != terminated && shown(terminal).contains("Type a line:") ? "" : null;
			}
		});
		// The console's first child is a scroll pane whose view is the text area that takes
		// keystrokes.
		final JTextArea text = (JTextArea) ((JScrollPane) terminal.getComponent(0)).getViewport().getView();
		EventQueue.invokeAndWait(() -> {
			for (char c : "abc\n".toCharArray()) {
				// KEY_TYPED events carry the character with VK_UNDEFINED as their key code; typing
				// "abc\n" sends the program one full line.
				text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
		waitFor(new Wait<String>() {
			String value() {
				// The program echoes the line back as "Got: abc".
				return shown(terminal).contains("Got: abc") ? "" : null;
			}
		});
		final ILaunch last = newestLaunch();
		last.terminate();
		// the view closes its launch's stream and removes the launch once the launch has ended
		waitFor(new Wait<String>() {
			String value() {
				// Both conditions must hold: the console's stream is closed, and the ended launch
				// is gone from the manager.
				return !terminal.getByteStream().isOpen() && !Arrays.asList(MANAGER.getLaunches()).contains(last)
						? "" : null;
			}
		});
	}

	/** Run As offers the Nios II launches for a file of the application, as for the project. */
	@Test
	@Order(11)
	public void nios2ProjectTestAcceptsAFileOfTheApplication() {
		// The property tester must accept a file of app1 as it accepts the project, so Run As
		// offers the Nios II launches for it.
		assertTrue(new Nios2PropertyTester().test(app.getFile("hello.c"), Nios2PropertyTester.IS_NIOS2_PROJECT, null, null));
	}

	static ByteStreamConsole terminal(Component component) {
		if (component instanceof ByteStreamConsole) {
			return (ByteStreamConsole) component;
		}
		ByteStreamConsole found = null;
		// The loop stops at the first console found; a component that is not a container yields
		// null.
		for (int i = 0; found == null && component instanceof Container && i < ((Container) component).getComponentCount(); i++) {
			found = terminal(((Container) component).getComponent(i));
		}
		return found;
	}

	/**
	 * Runs app1 through the hardware shortcut and waits for its launch; returns the launch dialog
	 * if the shortcut opened it instead (it is closed).
	 */
	static Shell launchApp(final String mode, String dialog) throws Exception {
		// The launch present before the action is kept so that a new one can be told apart by
		// identity.
		final ILaunch before = newestLaunch();
		Shell shell = whileOpen(dialog, new Runnable() {
			public void run() {
				new Nios2HardwareLaunchShortcut().launch(new StructuredSelection(app), mode);
			}
		});
		// A launch is waited for only when no dialog opened; otherwise the shortcut never started
		// one.
		if (shell == null) {
			waitFor(new Wait<ILaunch>() {
				ILaunch value() {
					return newestLaunch() != before ? newestLaunch() : null;
				}
			});
		}
		return shell;
	}

	static ILaunch newestLaunch() {
		ILaunch[] launches = MANAGER.getLaunches();
		// The manager lists launches oldest first, so the last entry is the newest; with no
		// launches the result is null.
		return launches.length == 0 ? null : launches[launches.length - 1];
	}

	/** The text of the Swing text components below a component (the Nios II console view is one). */
	public static String shown(Component component) {
		// A text component gives its own text; a container joins its children's text in child
		// order.
		if (component instanceof JTextComponent) {
			return ((JTextComponent) component).getText();
		}
		StringBuilder text = new StringBuilder();
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				text.append(shown(child));
			}
		}
		return text.toString();
	}

	/** Runs the UI until the value is there (60 s at most). */
	static <T> T waitFor(Wait<T> wait) throws Exception {
		Display display = Display.getCurrent();
		// The condition is polled every 50 ms for up to 60 s while pending UI events are
		// dispatched.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			T result = wait.value();
			if (result != null) {
				return result;
			}
			while (display.readAndDispatch()) {
				// handle the pending events
			}
			Thread.sleep(50);
		}
		// After 60 s the AssertionError fails the test.
		throw new AssertionError("timed out");
	}

	/** The error message of the active tab of the launch dialog closed last by whileOpen. */
	static String inspected;

	/**
	 * Runs an action that opens a modal shell with the given title and closes the shell when it
	 * shows; returns the shell, or null when none opened.
	 */
	static Shell whileOpen(final String title, Runnable action) {
		final Display display = Display.getCurrent();
		final Shell[] found = new Shell[1];
		Runnable watch = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getText().equals(title)) {
						found[0] = shell;
						if (shell.getData() instanceof ILaunchConfigurationDialog) {
							// Concatenating with "" turns a null error message into the text
							// "null", so inspected is never null after a dialog has been
							// inspected.
							inspected = "" + ((ILaunchConfigurationDialog) shell.getData()).getActiveTab().getErrorMessage();
						}
						// Closing the shell ends its modal loop, so the action returns.
						shell.close();
						return;
					}
				}
				// Until a matching shell shows, the watch re-arms itself every 200 ms.
				display.timerExec(200, this);
			}
		};
		// The timer is armed before the action, so it fires inside the modal loop the action
		// enters.
		display.timerExec(200, watch);
		action.run();
		// A delay of -1 cancels the pending timer when the action opened no matching shell.
		display.timerExec(-1, watch);
		return found[0];
	}
}
