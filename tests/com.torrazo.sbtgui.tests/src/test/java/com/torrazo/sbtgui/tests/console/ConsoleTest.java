/*
 * Tests the board's console paths against a program that each test first compiles with gcc and
 * then starts with nios2-download, and that is stopped again after every test. The first test
 * opens consoles through the three factory classes. A polling timer answers each factory's dialog
 * and records what it showed in dialogTexts, and the test checks the program's output and echoes
 * in each console's document. The second test opens the byte-stream console view for the single
 * processor's stream, switches perspective, and disables the view. Every wait pumps the SWT event
 * loop of the calling thread for up to 15 seconds, so the tests must run on the UI thread.
 */
package com.torrazo.sbtgui.tests.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.utils.SystemConsoleModel;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.console.BytestreamConsoleFactory;
import com.torrazo.sbtgui.launch.console.IDisconnectableConsole;
import com.torrazo.sbtgui.launch.console.NiosIIConsoleFactory;
import com.torrazo.sbtgui.launch.console.NiosIIIOConsole;
import com.torrazo.sbtgui.launch.console.SystemConsoleRemoteConsoleFactory;
import com.torrazo.sbtgui.launch.hardware.ui.ByteStreamConsoleView;
import com.torrazo.sbtgui.tests.launch.LaunchTest;
import com.torrazo.systemconsole.core.services.IByteStreamChannel;
import com.torrazo.systemconsole.gui.ByteStreamConsole;
import com.torrazo.systemconsole.internal.plugin.jtag.aji.AJIRecord;
import com.torrazo.systemconsole.internal.plugin.jtag.aji.StandaloneAJIRecordFinder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IOConsole;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The consoles of the Console view's menu and the byte-stream console view, on the board the
 * system-console stand-in simulates, running a program that nios2-download started: it prints a
 * line, then echoes each line it reads.
 */
public class ConsoleTest {

	/**
	 * Used with the byte-stream service's unique id as the secondary id, so the view instance
	 * belongs to one stream.
	 */
	private static final String VIEW_ID = "com.torrazo.sbtgui.launch.hardware.ByteStreamConsoleView";

	/**
	 * Filled by collect from the dialog answerDialogs handles, and cleared each time answerDialogs
	 * is armed, so an assertion sees the texts of that one dialog only.
	 */
	private final List<String> dialogTexts = new ArrayList<String>();

	@BeforeEach
	public void runProgram() throws Exception {
		// A fresh temporary folder per test, so the source and the ELF of one run never mix with
		// another's.
		File dir = Files.createTempDirectory("echo").toFile();
		File source = new File(dir, "echo.c");
		// The program prints "Echo ready", then for each line read (fgets takes at most 79
		// characters into the 80-byte buffer) prints it back prefixed by "echo: ", so typing
		// "one\n" yields "echo: one\n".
		Files.writeString(source.toPath(), "#include <stdio.h>\nint main(void) { char b[80];\n"
				+ "printf(\"Echo ready\\n\");\nwhile (fgets(b, sizeof b, stdin)) printf(\"echo: %s\", b);\n"
				+ "return 0; }\n");
		// A non-zero exit status of the compiler fails the test before anything is downloaded.
		assertEquals(0, run(dir, "gcc", "-o", "echo.elf", "echo.c"));
		assertEquals(0, run(dir, System.getenv("SOPC_KIT_NIOS2") + "/bin/nios2-download",
				"--cable=USB-Blaster [1-1]", "--device=1", "--instance=0", "--go", "echo.elf"));
	}

	@AfterEach
	public void stopProgram() throws Exception {
		// The exit status is ignored, and a null folder makes the process run in the JVM's working
		// directory.
		run(null, System.getenv("SOPC_KIT_NIOS2") + "/bin/nios2-download", "--cable=USB-Blaster [1-1]",
				"--device=1", "--instance=0", "--stop");
	}

	/**
	 * The order of steps matters: the System Console is stopped first so that the first factory
	 * fails, and each console is disconnected before the next one opens the same stream.
	 */
	@Test
	public void consoleFactoriesListStreamsShowOutputAndSendInput() throws Exception {
		// no System Console: the byte-stream console's dialog says so
		stopSystemConsole();
		// Armed before openConsole, so the timer finds the factory's dialog once it is showing.
		answerDialogs();
		new BytestreamConsoleFactory().openConsole();
		assertTrue(dialogTexts.contains("Unable to connect to JTAG Server"), dialogTexts.toString());

		// the Nios II console lists the board's byte stream and shows the program (the System
		// Console API starts a System Console)
		answerDialogs();
		new NiosIIConsoleFactory().openConsole();
		assertTrue(dialogTexts.contains("/devices/nios2_board@1#USB-Blaster [1-1]/jtag_uart#0"), dialogTexts.toString());
		NiosIIIOConsole nios = (NiosIIIOConsole) find(NiosIIIOConsole.class);
		// The first thing the program prints, so seeing it shows the console is attached to the
		// running program.
		waitFor(() -> nios.getDocument().get().contains("Echo ready\n"));
		// Typed input goes through the console's input stream to the program, whose echo must then
		// appear in the same document.
		nios.getInputStream().appendData("one\n");
		waitFor(() -> nios.getDocument().get().contains("echo: one\n"));
		nios.disconnect();

		// the System Console's byte-stream console: the same stream, over its TCP port
		answerDialogs();
		new BytestreamConsoleFactory().openConsole();
		assertTrue(dialogTexts.contains("/devices/nios2_board@1#USB-Blaster [1-1]/jtag_uart#0"), dialogTexts.toString());
		// The fully qualified name keeps this class apart from the imported ByteStreamConsole of
		// the view.
		IOConsole bytestream = find(com.torrazo.sbtgui.launch.console.BytestreamConsole.class);
		bytestream.getInputStream().appendData("two\n");
		waitFor(() -> bytestream.getDocument().get().contains("echo: two\n"));
		((IDisconnectableConsole) bytestream).disconnect();

		// the remote System Console runs its commands there
		new SystemConsoleRemoteConsoleFactory().openConsole();
		IOConsole remote = find(com.torrazo.sbtgui.launch.console.SystemConsoleRemoteConsole.class);
		// The command's answer, a list of processor service paths, is printed into the remote
		// console's document.
		remote.getInputStream().appendData("get_service_paths processor\n");
		waitFor(() -> remote.getDocument().get().contains("/devices/nios2_board@1#USB-Blaster [1-1]/cpu#0"));
		// an answer longer than one read of the socket, then the next command's answer
		remote.getInputStream().appendData("master_read_memory {/devices/nios2_board@1#USB-Blaster [1-1]/onchip_mem#0} 0 4096\n");
		// Queued at once after the long memory read, so this answer is found only if the whole
		// first answer has been read past.
		remote.getInputStream().appendData("get_service_paths bytestream\n");
		waitFor(() -> remote.getDocument().get().contains("/devices/nios2_board@1#USB-Blaster [1-1]/jtag_uart#0"));
		// with the binary protocol the console carries the stream, each typed line with its end
		remote.getInputStream().appendData("set c [claim_service bytestream {/devices/nios2_board@1#USB-Blaster [1-1]/jtag_uart#0} lib]\n");
		waitFor(() -> remote.getDocument().get().contains("/channels/local/lib/bytestream"));
		// Sent right after the claim, with no wait in between; the next line is the first one the
		// program should receive through the binary protocol.
		remote.getInputStream().appendData("enable_binary_protocol $c\n");
		remote.getInputStream().appendData("three\n");
		waitFor(() -> remote.getDocument().get().contains("echo: three\n"));
		// Removes every console, so the next test starts with none of these open.
		ConsolePlugin.getDefault().getConsoleManager().removeConsoles(
				ConsolePlugin.getDefault().getConsoleManager().getConsoles());
	}

	/**
	 * The view is opened with the stream's id as its secondary id, and the same id is used to look
	 * it up through the Activator and the page.
	 */
	@Test
	public void byteStreamViewOpensReopensAfterPerspectiveSwitchAndDisconnects() throws Exception {
		SystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
		// Selects the processor only when exactly one is available; the assertion on the next line
		// needs that selection.
		model.selectIfSingleProcessorAvailable();
		String id = SystemConsoleModel.getByteStreamServiceUniqueId(model.getByteStreamService());
		assertEquals("10USB-Blaster [1-1]", id);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ByteStreamConsoleView view = (ByteStreamConsoleView) page.showView(VIEW_ID, id, IWorkbenchPage.VIEW_ACTIVATE);
		view.updateByteStreamConsole();
		// Reads the private field by reflection, because the test needs the view's terminal panel
		// to read its text and its channel.
		ByteStreamConsole terminal = (ByteStreamConsole) field(view, "byteStreamConsolePanel");
		// an earlier launch's text (not this program's) stays until the view's clear runs on the
		// AWT thread
		waitFor(() -> LaunchTest.shown(terminal).contains("Echo ready"));
		assertEquals(view, Activator.findByteStreamConsoleView(id));

		page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
				.findPerspectiveWithId("org.eclipse.debug.ui.DebugPerspective"));
		// One pass of the event loop lets the perspective switch finish before the view reference
		// is looked up.
		dispatch();
		assertNotNull(page.findViewReference(VIEW_ID, id));
		// getView(false) does not restore the view, so the same view object must have survived the
		// switch.
		assertEquals(view, page.findViewReference(VIEW_ID, id).getView(false));

		IByteStreamChannel channel = terminal.getByteStream();
		assertTrue(channel.isOpen());
		// Disabling the view must close the channel the terminal held open.
		view.disableConsoleView();
		assertFalse(channel.isOpen());
		page.hideView(view);
	}

	/** Ends the System Console that runs, if one does. */
	private static void stopSystemConsole() throws InterruptedException {
		// A null list is what this code takes to mean that no System Console is published.
		List<AJIRecord> records = StandaloneAJIRecordFinder.getPublishedRecords(AJIRecord.Type.SYSTEMCONSOLE);
		if (records == null)
			return;
		// The second number of the first record is used as the process id, and destroy asks that
		// process to end if it still exists.
		ProcessHandle.of(records.get(0).getNumbers()[1]).ifPresent(ProcessHandle::destroy);
		// Waits until the record is gone, so that the next factory call finds no System Console.
		waitFor(() -> StandaloneAJIRecordFinder.getPublishedRecords(AJIRecord.Type.SYSTEMCONSOLE) == null);
	}

	/**
	 * Answers the next dialog: records the items of its list (or its message) in dialogTexts and
	 * presses its default button.
	 */
	private void answerDialogs() {
		dialogTexts.clear();
		Display display = Display.getCurrent();
		// Polls every 300 ms on the UI thread for a dialog to answer.
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// Only a visible shell that belongs to a JFace Dialog and has a default button
					// counts, so the workbench window itself is skipped.
					if (shell.isVisible() && shell.getData() instanceof Dialog && shell.getDefaultButton() != null) {
						collect(shell);
						// Sends a Selection event to the default button, as pressing it would.
						shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				// No dialog is up yet, so the same runnable is scheduled again for another 300 ms.
				display.timerExec(300, this);
			}
		});
	}

	/**
	 * Walks the widget tree depth first: every row of each table is recorded, and a label only
	 * when it has the SWT.WRAP style, taken as the dialog's message.
	 */
	private void collect(Composite composite) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Table)
				for (TableItem item : ((Table) control).getItems())
					dialogTexts.add(item.getText());
			else if (control instanceof Label && (control.getStyle() & SWT.WRAP) != 0)
				dialogTexts.add(((Label) control).getText());
			else if (control instanceof Composite)
				collect((Composite) control);
		}
	}

	/**
	 * Returns the first registered console of the given class; when there is none, the
	 * AssertionError fails the test with the class name.
	 */
	private static IOConsole find(Class<?> type) {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (type.isInstance(console))
				return (IOConsole) console;
		throw new AssertionError("no console of " + type.getSimpleName());
	}

	private static Object field(Object object, String name) throws Exception {
		// getDeclaredField sees only fields declared by the object's own runtime class, not those
		// it inherits.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static int run(File dir, String... command) throws Exception {
		// inheritIO sends the tool's output to the test's own streams, and the method returns the
		// process's exit status.
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir).inheritIO();
		// nios2-download --go returns at once, not when the program ends
		builder.environment().put("NIOS2_STUB_GO_WAIT", "0");
		return builder.start().waitFor();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 15000 ms after the call, and the condition is checked again after each
		// event or sleep until then.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			dispatch();
		}
	}

	private static void dispatch() throws InterruptedException {
		// readAndDispatch returns false when no event is waiting, and the 20 ms sleep then keeps
		// the loop from spinning; Display.getCurrent() is null off the UI thread.
		if (!Display.getCurrent().readAndDispatch())
			Thread.sleep(20);
	}
}
