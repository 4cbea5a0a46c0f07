package com.torrazo.sbtgui.tests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.torrazo.sbtgui.core.commandline.Executable;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IResult;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;

/**
 * Folders made by the Nios II tool stand-ins from a tiny .sopcinfo (a BSP, an application and a
 * library beside it), and the few UI steps the tests take as a user would.
 */
final class Fixture {

	/**
	 * One Nios II gen2 processor named "cpu" (the --cpu-name given to nios2-bsp below) and a JTAG
	 * UART.
	 */
	static final String SOPCINFO = "<EnsembleReport name=\"sys\">\n <module name=\"cpu\" kind=\"altera_nios2_gen2\"/>\n"
			+ " <module name=\"jtag_uart\" kind=\"altera_avalon_jtag_uart\"/>\n</EnsembleReport>\n";

	final File root;
	final File bsp;
	final File app;
	final File lib;

	/**
	 * Runs nios2-bsp, nios2-lib-generate-makefile and nios2-app-generate-makefile in a new folder
	 * outside the workspace.
	 */
	Fixture() throws Exception {
		// Canonical, so that folder paths built from it match the folder field of the call log
		// exactly in callsIn.
		root = Files.createTempDirectory("nios2").toFile().getCanonicalFile();
		bsp = new File(root, "bsp");
		app = new File(root, "app");
		lib = new File(root, "mylib");
		write(new File(root, "sys.sopcinfo"), SOPCINFO);
		// main returns 0 only while answer() returns 42.
		write(new File(app, "main.c"), "int answer(void);\nint main(void) { return answer() - 42; }\n");
		write(new File(app, "answer.c"), "int answer(void) { return 42; }\n");
		write(new File(lib, "lib.c"), "int lib_value(void) { return 1; }\n");
		// The BSP comes first, because the library and application Makefiles are generated with
		// --bsp-dir ../bsp.
		run(bsp, "nios2-bsp hal . ../sys.sopcinfo --cpu-name cpu");
		run(lib, "nios2-lib-generate-makefile --lib-dir . --lib-name mylib --bsp-dir ../bsp --src-files lib.c");
		run(app, "nios2-app-generate-makefile --app-dir . --bsp-dir ../bsp --elf-name app.elf --src-files main.c answer.c");
	}

	/** Runs a tool the way the plug-ins do (kit folders on PATH) and requires success. */
	static IResult run(File dir, String command) {
		dir.mkdirs();
		IResult r = new Executor().exec(new Executable(command, dir, false));
		// Fails the test on a non-zero return code, with the command and its stderr as the
		// message.
		assertEquals(0, r.getReturnCode(), command + ": " + r.getStderr());
		return r;
	}

	static void write(File f, String text) throws Exception {
		// Creates missing parent folders; an existing file is overwritten.
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	/** The tool stand-ins' log of calls (one line per call: time, tool, folder, JSON argv). */
	static String calls() throws Exception {
		// Log folder lookup order: NIOS2_STUB_STATE, then XDG_RUNTIME_DIR/nios2-stub, then
		// /tmp/nios2-stub-<uid>, with the uid read from /proc/self.
		String dir = System.getenv("NIOS2_STUB_STATE");
		if (dir == null && System.getenv("XDG_RUNTIME_DIR") != null)
			dir = System.getenv("XDG_RUNTIME_DIR") + "/nios2-stub";
		if (dir == null)
			dir = "/tmp/nios2-stub-" + Files.getAttribute(new File("/proc/self").toPath(), "unix:uid");
		File log = new File(dir, "calls.log");
		// Empty while no tool has run yet.
		return log.exists() ? read(log) : "";
	}

	/** The calls of the tool stand-ins since the log had this length, that ran in the folder. */
	static String callsIn(int since, File dir) {
		StringBuilder b = new StringBuilder();
		try {
			// The folder must sit between tabs, so ".../app" does not also match calls made in
			// ".../app2". A failed read or a since past the end leaves the result empty, and
			// callers polling in waitUntil simply ask again.
			for (String line : calls().substring(since).split("\n"))
				if (line.contains("\t" + dir.getPath() + "\t"))
					b.append(line).append('\n');
		} catch (Exception e) {
			// read again on the next try
		}
		return b.toString();
	}

	/** The text of the Nios II Software Build Tools console. */
	static String console() {
		// Empty until the console has been created by a first tool run.
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (c.getName().equals(Executor.SBTGUI_CONSOLE))
				return ((TextConsole) c).getDocument().get();
		return "";
	}

	/** Acts on the dialog with this title as soon as it shows (from the UI event loop). */
	static void onShell(String title, Consumer<Shell> action) {
		onShell(title, s -> true, action);
	}

	/** The same, once the shell is also ready (e.g. its list, filled in the background, has its selection). */
	static void onShell(String title, Predicate<Shell> ready, Consumer<Shell> action) {
		// Must be called on the UI thread, since Display.getCurrent() is null elsewhere. It has to
		// be armed before the call that opens the dialog, because a modal dialog's own event loop
		// keeps that call from returning until it closes.
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (s.isVisible() && title.equals(s.getText()) && ready.test(s)) {
						// The action runs once for the first matching shell, then polling stops; a
						// dialog that never shows keeps the timer running.
						action.accept(s);
						return;
					}
				display.timerExec(100, this);
			}
		});
	}

	static void deleteProjects() throws Exception {
		// One workspace operation for all deletions. Contents are not deleted, so the imported
		// folders stay on disk.
		ResourcesPlugin.getWorkspace().run((IWorkspaceRunnable) m -> {
			for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects())
				p.delete(false, true, m);
		}, null);
	}

	/** Runs the UI event loop until the condition holds (60 s at most). */
	static void waitUntil(String what, BooleanSupplier condition) {
		Display display = Display.getCurrent();
		// 60000 ms = 60 s from now.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			// Sleeps only when no event is pending, and timerExec and asyncExec work wake it.
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/** Lets pending UI work and jobs run for a while. */
	static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// ms must stay below 60000, or waitUntil's own limit fails the test first.
		waitUntil("nothing", () -> System.currentTimeMillis() > end);
	}

	/** The text field that follows the label with this text. */
	static Text textAfter(Composite parent, String label) {
		return controlAfter(parent, label, Text.class);
	}

	/** The first control of the class that follows the label with this text. */
	static <T extends Control> T controlAfter(Composite parent, String label, Class<T> type) {
		// Depth first in child order. The match must be a later sibling of the label in the same
		// composite. Returns null when nothing matches.
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && label.equals(((Label) children[i]).getText()))
				for (int j = i + 1; j < children.length; j++)
					if (type.isInstance(children[j]))
						return type.cast(children[j]);
			if (children[i] instanceof Composite) {
				T t = controlAfter((Composite) children[i], label, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The push button with this text (mnemonics ignored). */
	/** Whether a table in the composite has a selected item. */
	static boolean selected(Composite parent) {
		for (Control c : parent.getChildren())
			if (c instanceof Table ? ((Table) c).getSelectionCount() > 0 : c instanceof Composite && selected((Composite) c))
				return true;
		return false;
	}

	static Button button(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			// '&' is dropped, so "&OK" matches "OK".
			if (c instanceof Button && text.equals(((Button) c).getText().replace("&", "")))
				return (Button) c;
			if (c instanceof Composite) {
				Button b = button((Composite) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Types into a field as a user would. */
	static void type(Text field, String value) {
		assertTrue(field != null && !field.isDisposed(), "field");
		field.setText(value);
		field.notifyListeners(SWT.Modify, new Event());
	}

	static void click(Button b) {
		// notifyListeners ignores the enabled state, so the check keeps a disabled button from
		// being "clicked".
		assertTrue(b != null && b.isEnabled(), "button enabled");
		b.notifyListeners(SWT.Selection, new Event());
	}
}
