/*
 * Builds small workspace projects from a fixed C source and Makefile and compiles the source with
 * the kit's nios2-elf-gcc using -pg. Each project then gets a gmon.out, either written by running
 * the program or holding the given text. The tests open that file in the RawOutput editor and
 * check the raw gprof text, the samples in the plugin's profile data, the function, line and
 * call-graph viewers, Show Source, a rerun with new arguments, and the output for a rejected file.
 * Everything runs on the UI thread. settle pumps the display until the job manager is idle, and
 * watchDialogs closes dialogs from a repeating timer while an action waits in a modal loop, noting
 * their titles in the shared closed list.
 */
package com.torrazo.sbtgui.tests.gprof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.gprof.Activator;
import com.torrazo.sbtgui.gprof.core.ISample;
import com.torrazo.sbtgui.gprof.core.LineHistogram;
import com.torrazo.sbtgui.gprof.ui.GprofPerspective;
import com.torrazo.sbtgui.gprof.ui.GprofView;
import com.torrazo.sbtgui.gprof.ui.RawOutput;
import com.torrazo.sbtgui.gprof.ui.actions.GprofArguments;
import com.torrazo.sbtgui.gprof.ui.actions.ShowSource;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A small C program, built with -pg by the tool stand-ins' nios2-elf-gcc and run once, leaves a
 * real gmon.out in its project; opening that file shows the profile in the gprof editor and views.
 */
public class GprofTest {

	static final String SOURCE = "volatile unsigned long sink;\n" //
			+ "void inner(int n)\n" // line 2
			+ "{\n" //
			+ "\tunsigned long s = 0;\n" //
			+ "\tfor (int i = 0; i < n; i++)\n" //
			+ "\t\ts += i * i;\n" //
			+ "\tsink += s;\n" //
			+ "}\n" // line 8
			+ "void outer(int n)\n" //
			+ "{\n" //
			+ "\tfor (int i = 0; i < n; i++)\n" //
			+ "\t\tinner(100000);\n" //
			+ "}\n" //
			+ "int main(void)\n" //
			+ "{\n" //
			+ "\touter(3000);\n" //
			+ "\treturn 0;\n" //
			+ "}\n";

	/**
	 * The default build config names prof.elf as its ELF, the same name the gcc call in
	 * makeProject writes.
	 */
	static final String MAKEFILE = "# TYPE: APP_MAKEFILE\nACTIVE_BUILD_CONFIG := default\n"
			+ "#START BUILD_CONFIG default\nELF := prof.elf\n#END BUILD_CONFIG\n#END MANAGED\n";

	static Display display;
	static IWorkbenchPage page;

	@BeforeAll
	static void setUp() throws Exception {
		// Display.getCurrent is non-null only on the UI thread, so these tests must run there;
		// settle and every timer below use this display.
		display = Display.getCurrent();
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Makes a project holding the program's Makefile, source and ELF, and a gmon.out: a real one made
	 * by running the program, or the given text.
	 */
	static IProject makeProject(String name, String gmonText) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		File dir = project.getLocation().toFile();
		Files.writeString(new File(dir, "prof.c").toPath(), SOURCE);
		Files.writeString(new File(dir, "Makefile").toPath(), MAKEFILE);
		String gcc = System.getenv("SOPC_KIT_NIOS2") + "/bin/gnu/H-x86_64-pc-linux-gnu/bin/nios2-elf-gcc";
		run(dir, gcc, "-pg", "-g", "-O0", "-o", "prof.elf", "prof.c");
		File gmon = new File(dir, "gmon.out");
		if (gmonText == null) {
			run(dir, new File(dir, "prof.elf").getPath());
			// Dating the ELF 10 s before gmon.out keeps it older, so no newer-executable warning
			// appears; the else branch makes it 10 s newer to raise the warning that the
			// rejected-file test expects.
			new File(dir, "prof.elf").setLastModified(gmon.lastModified() - 10000);
		} else {
			Files.writeString(gmon.toPath(), gmonText);
			new File(dir, "prof.elf").setLastModified(gmon.lastModified() + 10000);
		}
		// The files were written through java.io, so the workspace must be refreshed before
		// getFile and openEditor see them.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	static void run(File dir, String... cmd) throws Exception {
		// inheritIO sends the compiler's and the program's output to the test's own console, and
		// the joined command is the failure message for a nonzero exit.
		Process p = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor(), String.join(" ", cmd));
	}

	/** Runs the event loop until no job is left or 30 s have passed. */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// A dispatch pass runs before each idle check, so jobs that the dispatched events schedule
		// are counted; the 20 ms sleep keeps the loop from spinning while jobs run.
		do {
			while (display.readAndDispatch()) {
			}
			Thread.sleep(20);
		} while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end);
		// A last drain runs UI work that the final jobs posted to the display.
		while (display.readAndDispatch()) {
		}
	}

	static StructuredViewer viewer(String viewId) throws Exception {
		IViewPart view = page.showView(viewId);
		// getViewer is reached by reflection because this class cannot call it directly; the view
		// passed in must be a GprofView, or invoke throws.
		Method m = GprofView.class.getDeclaredMethod("getViewer");
		m.setAccessible(true);
		return (StructuredViewer) m.invoke(view);
	}

	static String rawText(RawOutput editor) {
		// The document behind the editor holds the gprof output text that the editor shows.
		return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	/** Titles of the dialogs closed while the watch runs; null when it does not. */
	static List<String> closed;

	/** Closes each dialog the event loop opens until the watch stops, and notes its title. */
	static List<String> watchDialogs() {
		// A fresh list both starts the watch and becomes the caller's result; setting closed back
		// to null stops the timer at its next tick, while the caller's reference keeps the titles.
		closed = new ArrayList<String>();
		display.timerExec(200, new Runnable() {
			public void run() {
				if (closed == null) {
					return;
				}
				for (Shell shell : display.getShells()) {
					// Only shells with a parent shell are closed, so the parentless workbench
					// window stays open.
					if (shell.getParent() != null && shell.isVisible()) {
						closed.add(shell.getText());
						shell.close();
					}
				}
				// The timer re-arms itself every 200 ms, but it only fires while something pumps
				// the event loop, such as a modal dialog or settle.
				display.timerExec(200, this);
			}
		});
		return closed;
	}

	static Text findText(Control c) {
		// Read-only text fields are skipped, so the first editable field in depth-first order is
		// returned.
		if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0) {
			return (Text) c;
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				Text t = findText(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void gmonOutOpensInTheProfileViewsAndShowsSource() throws Exception {
		// A null gmon text makes makeProject run the program and write a real profile.
		IFile gmon = makeProject("profiled", null).getFile("gmon.out");
		IEditorPart editor = IDE.openEditor(page, gmon);
		assertTrue(editor instanceof RawOutput, editor.getClass().getName());
		// Opening gmon.out must also switch the page to the gprof perspective.
		assertEquals(GprofPerspective.class.getName(), page.getPerspective().getId());
		StructuredViewer functions = viewer("com.torrazo.sbtgui.gprof.ui.FunctionSampleView");
		StructuredViewer lines = viewer("com.torrazo.sbtgui.gprof.ui.LineSampleView");
		StructuredViewer tree = viewer("com.torrazo.sbtgui.gprof.ui.TreeCallGraph");
		StructuredViewer table = viewer("com.torrazo.sbtgui.gprof.ui.TabularCallGraph");
		// The profile is produced by jobs, so the checks below wait for them.
		settle();

		String raw = rawText((RawOutput) editor);
		assertTrue(raw.contains("Flat profile") && raw.contains("Call graph"), raw);
		ISample inner = null;
		for (Object row : Activator.getDefault().getProfileData().getFunctionSamples().getSamples()) {
			ISample s = (ISample) row;
			if (s.getName().equals("inner")) {
				inner = s;
			}
		}
		assertNotNull(inner, raw);
		assertTrue(inner.getSelfTime() > 0);
		assertTrue(((Table) functions.getControl()).getItemCount() >= 2);
		assertTrue(((Table) lines.getControl()).getItemCount() >= 2);
		boolean innerLine = false;
		for (Object row : Activator.getDefault().getProfileData().getLineSamples().getSamples()) {
			ISample s = (ISample) row;
			innerLine |= s.getName().equals("inner") && s.getLineNumber() != null && s.getLineNumber() >= 2 && s.getLineNumber() <= 8;
		}
		assertTrue(innerLine);
		for (StructuredViewer graph : new StructuredViewer[] { tree, table }) {
			Tree t = (Tree) graph.getControl();
			((org.eclipse.jface.viewers.TreeViewer) graph).expandAll();
			// <spontaneous> - main - outer - inner
			assertTrue(t.getItem(0).getItem(0).getItem(0).getItem(0).getText().endsWith("inner"));
		}

		// Show Source of the function opens prof.c at the function's line.
		functions.setSelection(new StructuredSelection(inner));
		Action show = new ShowSource(functions);
		// The watch starts before the action, so any dialog that Show Source opens is closed and
		// recorded; the empty-list assertion then proves that none appeared.
		List<String> dialogs = watchDialogs();
		show.run();
		closed = null;
		assertEquals(new ArrayList<String>(), dialogs);
		ITextEditor source = (ITextEditor) page.getActiveEditor();
		assertEquals("prof.c", source.getEditorInput().getName());
		// getStartLine is zero-based, so adding 1 gives the editor line; the range 2..4 covers the
		// function's header, its opening brace and its first statement.
		int caret = ((ITextSelection) source.getSelectionProvider().getSelection()).getStartLine() + 1;
		assertTrue(caret >= 2 && caret <= 4, "line " + caret);
		page.closeAllEditors(false);
	}

	/** gprof names a C++ function with its scope and parameters before the sample's location. */
	@Test
	public void lineSampleOfAScopedFunctionGivesItsFileAndLine() {
		// %-53s pads the three numeric columns on the right to 53 characters, and the name and
		// location follow; the parser must pull out t.cpp and 7 from behind the scope, the
		// parameter list and the "@ 11dc" address.
		LineHistogram.LineSample s = new LineHistogram.LineSample(
				String.format("%-53s%s", " 61.64      0.08     0.08", "ns::Foo::bar(int) (t.cpp:7 @ 11dc)"));
		assertEquals("t.cpp", s.getFilename());
		assertEquals(Integer.valueOf(7), s.getLineNumber());
	}

	@Test
	public void changedArgumentsRerunGprof() throws Exception {
		IFile gmon = makeProject("arguments", null).getFile("gmon.out");
		RawOutput editor = (RawOutput) IDE.openEditor(page, gmon);
		settle();
		assertTrue(rawText(editor).contains("Call graph"));

		// The editor's Gprof Arguments action: the user types "--flat, --brief" and presses OK.
		GprofArguments action = new GprofArguments();
		action.setActiveEditor(null, editor);
		// The arguments dialog is modal, so action.run blocks; 500 ms in, this timer types into
		// the dialog's first editable field and fires the default button's Selection, which
		// accepts the dialog.
		display.timerExec(500, new Runnable() {
			public void run() {
				Shell dialog = display.getActiveShell();
				findText(dialog).setText("--flat, --brief");
				dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
		});
		action.run(null);
		settle();
		// The typed "--flat, --brief" is stored without the space after the comma, as
		// "--flat,--brief".
		assertEquals("--flat,--brief", editor.getArguments());
		String raw = rawText(editor);
		// The rerun output has a flat profile and no call graph, which shows the new arguments
		// reached gprof.
		assertTrue(raw.contains("Flat profile") && !raw.contains("Call graph"), raw);
		page.closeAllEditors(false);
	}

	@Test
	public void rejectedGmonOutShowsGprofErrorAndNewerElfWarns() throws Exception {
		// The text is not a profile, and makeProject dates the ELF 10 s after it, so both the
		// gprof failure and the newer-executable warning should follow.
		IFile gmon = makeProject("rejected", "not a profile\n").getFile("gmon.out");
		List<String> dialogs = watchDialogs();
		RawOutput editor = (RawOutput) IDE.openEditor(page, gmon);
		settle();
		// The watch is stopped only after settle, so a warning raised by the opening jobs is still
		// collected.
		closed = null;
		String raw = rawText(editor);
		// Instead of a profile, the editor shows gprof's failure text, which names gmon.out,
		// together with exit code 1.
		assertTrue(raw.contains("gmon.out") && raw.contains("EXIT CODE: 1"), raw);
		assertTrue(dialogs.contains("executable is newer than gmon.out"), dialogs.toString());
		page.closeAllEditors(false);
	}
}
