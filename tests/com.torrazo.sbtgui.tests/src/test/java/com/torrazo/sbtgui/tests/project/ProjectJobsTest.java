/*
 * Imports application, BSP and library projects from the folders each Fixture prepares, and drives
 * them as a user would. Property dialogs, workbench commands, menu actions, property testers and
 * the build decorator are used, and the outcome is checked in the written Makefiles and settings
 * files and in the log of tool calls. Fixture.calls() is read as a log that only grows: taking its
 * length before an action marks where that action's calls start, and callsIn(before, folder) is
 * searched for lines of the form tool, tab, folder, tab, arguments. Many steps run in background
 * jobs, so tests wait on the condition together with an idle job manager before they read or
 * change fields. Every project is deleted after each test.
 */
package com.torrazo.sbtgui.tests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.project.Decor;
import com.torrazo.sbtgui.project.importer.Importer;
import com.torrazo.sbtgui.project.properties.AbstractMenuLauncher;
import com.torrazo.sbtgui.project.properties.MenuLaunchFlashProgrammer;
import com.torrazo.sbtgui.project.properties.MenuLaunchNiosIICommandShell;
import com.torrazo.sbtgui.project.properties.MenuRegenerateBSP;
import com.torrazo.sbtgui.project.properties.PropertyPageBsp;
import com.torrazo.sbtgui.project.properties.PropertyPageLib;
import com.torrazo.sbtgui.project.properties.PropertyPageLibLinker;
import com.torrazo.sbtgui.project.properties.model.ModelAppValidator;
import com.torrazo.sbtgui.project.properties.model.ModelLib;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * Jobs on imported projects made by the tool stand-ins: property pages, build
 * configurations, add to / remove from build, commands and label decorations.
 */
public class ProjectJobsTest {

	@AfterEach
	void clean() throws Exception {
		// Runs after every test, so each test imports its projects into an empty workspace.
		Fixture.deleteProjects();
	}

	static Properties messages(Class<?> c, String name) throws Exception {
		// The name is resolved next to the class's package, so messages(PropertyPageBsp.class,
		// "PropertyPageBsp") reads PropertyPageBsp.properties beside that class; a missing file
		// leaves a null stream, and load then throws.
		Properties p = new Properties();
		p.load(c.getResourceAsStream(name + ".properties"));
		return p;
	}

	/** Runs a command of the workbench with the selection a user would have. */
	public static void execute(String commandId, Object... selection) throws Exception {
		// The snapshot of the handler service's context is the parent, and the selection list is
		// the default variable, so handlers see the workbench state plus the given elements.
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId);
		StructuredSelection s = new StructuredSelection(selection);
		EvaluationContext context = new EvaluationContext(handlers.createContextSnapshot(false), s.toList());
		// Handlers that read the current selection variable get the same selection that is used as
		// the default variable.
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, s);
		// The command takes no parameters and no triggering event; a handler that is not enabled
		// for this selection makes the call throw.
		handlers.executeCommandInContext(new ParameterizedCommand(command, null), null, context);
	}

	static boolean test(String property, Object receiver, Object expected) throws Exception {
		// Builds a single test element, e.g. test("inBuild", answer, "remove") yields property
		// "com.torrazo.sbtgui.project.inBuild" with value "remove"; a null expected value is
		// written as the word null.
		String xml = "<test property=\"com.torrazo.sbtgui.project." + property + "\" value=\"" + expected + "\"/>";
		// The element is converted to an expression and evaluated with the receiver as the default
		// variable; only EvaluationResult.TRUE gives true, so FALSE and NOT_LOADED both give
		// false.
		return ExpressionConverter.getDefault()
				.perform(DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(xml))).getDocumentElement())
				.evaluate(new EvaluationContext(null, receiver)) == EvaluationResult.TRUE;
	}

	/** Opens the project's Properties at the page com.torrazo.sbtgui.project.properties.PAGE. */
	static PreferenceDialog properties(IProject project, String page) {
		// The page id is the suffix after "com.torrazo.sbtgui.project.properties.", e.g. "app" or
		// "libLinker".
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell, project,
				"com.torrazo.sbtgui.project.properties." + page, null, null);
		// Non-blocking, so open returns at once and the test can type into the dialog while it is
		// showing.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static void applyAndClose(PreferenceDialog dialog) {
		// Waits until JFace has disposed the window, after which getShell() returns null, so the
		// changes have been applied before the caller reads any file.
		Fixture.click(Fixture.button(dialog.getShell(), "Apply and Close"));
		Fixture.waitUntil("dialog closed", () -> dialog.getShell() == null);
	}

	/**
	 * Only the ELF name ends up changed, because the BSP path is typed back to its loaded value;
	 * the save must then pass just that one setting to the tool.
	 */
	@Test
	public void applicationPropertiesLoadAndSaveOnlyChangedValues() throws Exception {
		Fixture f = new Fixture();
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		PreferenceDialog dialog = properties(app, "app");
		Properties labels = messages(com.torrazo.sbtgui.project.properties.PropertyPageApp.class, "PropertyPageApp");
		var elf = Fixture.textAfter(dialog.getShell(), labels.getProperty("ELFNAME"));
		// the page reads the settings again once the active configuration is selected
		var config = Fixture.controlAfter(dialog.getShell(), "Configuration:", Combo.class);
		// The idle job manager ensures that no later load of the settings overwrites what the test
		// types next.
		Fixture.waitUntil("settings loaded", () -> "app.elf".equals(elf.getText()) && "default".equals(config.getText())
				&& Job.getJobManager().isIdle());
		var bsp = Fixture.textAfter(dialog.getShell(), labels.getProperty("BSP_PATH"));
		assertEquals("../bsp", bsp.getText());

		// a BSP folder that does not exist is refused with the validator's message
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		// Retypes whenever the field no longer holds the value and polls the page's validity every
		// 100 ms of settling, so a change to the field after typing does not stall the wait.
		Fixture.waitUntil("refusal", () -> {
			if (!"../nowhere".equals(bsp.getText()))
				Fixture.type(bsp, "../nowhere");
			Fixture.settle(100);
			return !page.isValid();
		});
		Properties invalid = messages(ModelAppValidator.class, "ModelAppValidator");
		assertEquals(invalid.getProperty("BSP_NOT_EXIST"), page.getErrorMessage());
		Fixture.type(bsp, "../bsp");
		Fixture.type(elf, "renamed.elf");
		Fixture.settle(300);
		assertTrue(page.isValid());
		assertEquals("renamed.elf", elf.getText());
		// Calls logged from here on belong to the save, and the substring below keeps only those.
		int before = Fixture.calls().length();
		applyAndClose(dialog);
		String save = Fixture.calls().substring(before);
		assertTrue(Fixture.read(new File(f.app, "Makefile")).contains("ELF := renamed.elf"));
		assertTrue(save.contains("\"--set-elf-name\", \"renamed.elf\""), save);
		// The BSP path was typed back to "../bsp" and the optimization was never touched, so
		// neither option may be passed.
		assertFalse(save.contains("--set-bsp-dir") || save.contains("--set-optimization"), save);
	}

	/**
	 * Opens the dialog on the paths page first and then selects the application page, whose level
	 * combos must still show values.
	 */
	@Test
	public void applicationPageShownAfterThePathsPageKeepsItsLevels() throws Exception {
		Fixture f = new Fixture();
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		PreferenceDialog dialog = properties(app, "appPaths");
		Fixture.waitUntil("settings loaded", () -> Job.getJobManager().isIdle());
		// the application page takes the model the paths page has read
		for (IPreferenceNode node : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER))
			if (node.getId().equals("com.torrazo.sbtgui.project.properties.app"))
				dialog.getTreeViewer().setSelection(new StructuredSelection(node));
		Properties labels = messages(com.torrazo.sbtgui.project.properties.PropertyPageApp.class, "PropertyPageApp");
		assertFalse(Fixture.controlAfter(dialog.getShell(), labels.getProperty("OPTIMIZATION"), Combo.class).getText().isEmpty());
		assertFalse(Fixture.controlAfter(dialog.getShell(), labels.getProperty("DEBUG_LEVEL"), Combo.class).getText().isEmpty());
		Fixture.click(Fixture.button(dialog.getShell(), "Cancel"));
	}

	/**
	 * After Apply and Close the BSP is regenerated from settings.bsp, and the typed symbol must
	 * then be in that file.
	 */
	@Test
	public void bspPropertiesSaveAndRegenerate() throws Exception {
		Fixture f = new Fixture();
		IProject bsp = new Importer().importProject(f.bsp.getPath(), "bsp", null);
		PreferenceDialog dialog = properties(bsp, "bsp");
		Properties labels = messages(PropertyPageBsp.class, "PropertyPageBsp");
		Text sopcinfo = Fixture.textAfter(dialog.getShell(), labels.getProperty("SOPCINFOFILE"));
		Fixture.waitUntil("settings read", () -> sopcinfo.getText().endsWith("sys.sopcinfo") && Job.getJobManager().isIdle());
		Fixture.type(Fixture.textAfter(dialog.getShell(), labels.getProperty("DEFINED_SYMBOL")), "-DFOO");
		int before = Fixture.calls().length();
		applyAndClose(dialog);
		// Waits for the generate call logged from the BSP folder with exactly these arguments.
		Fixture.waitUntil("BSP regenerated", () -> Fixture.callsIn(before, f.bsp)
				.contains("nios2-bsp-generate-files\t" + f.bsp.getPath() + "\t[\"--bsp-dir\", \".\", \"--settings\", \"settings.bsp\"]"));
		assertTrue(Fixture.read(new File(f.bsp, "settings.bsp")).contains("<Value>-DFOO</Value>"));
	}

	/**
	 * The ../nolib entry is added through the tool before the import, so the linker page loads one
	 * library whose folder lacks public.mk.
	 */
	@Test
	public void libraryPagesLoadSaveAndWarnOfMissingLibrary() throws Exception {
		Fixture f = new Fixture();
		Fixture.run(f.lib, "nios2-lib-update-makefile --lib-dir . --add-lib ../nolib");
		IProject lib = new Importer().importProject(f.lib.getPath(), "mylib", null);
		PreferenceDialog dialog = properties(lib, "libLinker");
		Properties labels = messages(PropertyPageLibLinker.class, "PropertyPageLibLinker");
		var libraries = Fixture.controlAfter(dialog.getShell(), labels.getProperty("LIBLIST"), org.eclipse.swt.widgets.List.class);
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		// a library folder without public.mk is named in the validator's warning
		String warning = "../nolib " + messages(ModelAppValidator.class, "ModelAppValidator").getProperty("LIB_NO_PUBLICMK");
		// The text is a warning, not an error, so the page stays valid, as the next assertion
		// checks.
		Fixture.waitUntil("libraries read", () -> libraries.getItemCount() == 1 && warning.equals(page.getMessage())
				&& Job.getJobManager().isIdle());
		assertTrue(page.isValid());
		libraries.select(0);
		// setSelection-style calls fire no events in SWT, so the Selection event is sent by hand
		// to let the page react to the selected row.
		libraries.notifyListeners(SWT.Selection, new Event());
		Fixture.click(Fixture.button(dialog.getShell(), "Remove"));
		applyAndClose(dialog);
		assertFalse(Fixture.read(new File(f.lib, "Makefile")).contains("nolib"));

		dialog = properties(lib, "lib");
		labels = messages(PropertyPageLib.class, "PropertyPageLib");
		Text name = Fixture.textAfter(dialog.getShell(), labels.getProperty("LIBNAME"));
		Fixture.waitUntil("settings read", () -> "mylib".equals(name.getText()) && Job.getJobManager().isIdle());
		Fixture.type(Fixture.textAfter(dialog.getShell(), labels.getProperty("DEFINED_SYMBOL")), "-DLIBX");
		applyAndClose(dialog);
		assertTrue(Fixture.read(new File(f.lib, "Makefile")).contains("LIB_CFLAGS_DEFINED_SYMBOLS := -DLIBX"));
	}

	/**
	 * Each onShell handler is registered before the click that opens its shell; inside the Manage
	 * dialog, the rename handler is set up before Rename... is clicked.
	 */
	@Test
	public void buildConfigurationsThroughTheDialogs() throws Exception {
		Fixture f = new Fixture();
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		PreferenceDialog dialog = properties(app, "app");
		Combo config = Fixture.controlAfter(dialog.getShell(), "Configuration:", Combo.class);
		Fixture.waitUntil("settings read", () -> "default".equals(config.getText()) && Job.getJobManager().isIdle());
		List<String> refused = new ArrayList<String>();
		Fixture.onShell("app: Manage Configurations", manage -> {
			Fixture.onShell("Create New Configuration", s -> {
				Fixture.type(Fixture.textAfter(s, "Name:"), "Debug");
				Fixture.click(Fixture.button(s, "OK"));
			});
			Fixture.click(Fixture.button(manage, "New..."));
			Fixture.onShell("Rename Configuration", s -> {
				Text name = Fixture.textAfter(s, "New name for configuration \"Debug\":");
				Fixture.type(name, "DEFAULT");
				// The name differs from "default" only in case, so the disabled OK button and the
				// message together show the clash is refused; the refused name is recorded for the
				// assertion below.
				if (!Fixture.button(s, "OK").isEnabled() && shows(s, "A configuration named \"default\" already exists."))
					refused.add(name.getText());
				Fixture.type(name, "Release");
				Fixture.click(Fixture.button(s, "OK"));
			});
			select(manage, "Debug");
			Fixture.click(Fixture.button(manage, "Rename..."));
			select(manage, "Release");
			Fixture.click(Fixture.button(manage, "Set Active"));
			Fixture.click(Fixture.button(manage, "OK"));
		});
		Fixture.click(Fixture.button(dialog.getShell(), "Manage Configurations..."));
		// Closed without Apply, so what the Makefile shows was written by the Manage dialog
		// itself.
		dialog.close();
		assertEquals(List.of("DEFAULT"), refused);
		String makefile = Fixture.read(new File(f.app, "Makefile"));
		assertTrue(makefile.contains("ACTIVE_BUILD_CONFIG := Release") && makefile.contains("#START BUILD_CONFIG default"), makefile);
		// Debug was renamed to Release, so its name must be gone from the Makefile.
		assertFalse(makefile.contains("Debug"));
	}

	/** Selects the row of the table in the dialog, as a click on it does. */
	static void select(Shell dialog, String row) {
		// Follows a fixed path of first children down to the table, so a change to the dialog's
		// layout breaks this lookup.
		Table table = (Table) ((Composite) ((Composite) dialog.getChildren()[0]).getChildren()[0]).getChildren()[0];
		// When several rows match, the last of them stays selected.
		for (int i = 0; i < table.getItemCount(); i++)
			if (table.getItem(i).getText(0).equals(row))
				table.setSelection(i);
		// setSelection sends no event, so the Selection event is sent by hand, as a click would.
		table.notifyListeners(SWT.Selection, new Event());
	}

	/** Whether a label or text of the dialog shows the text. */
	static boolean shows(Composite c, String text) {
		// Depth-first search; only Text and Label widgets whose text equals the given text exactly
		// count.
		for (Control child : c.getChildren())
			if (child instanceof Text && text.equals(((Text) child).getText())
					|| child instanceof Label && text.equals(((Label) child).getText())
					|| child instanceof Composite && shows((Composite) child, text))
				return true;
		return false;
	}

	@Test
	public void addRemoveFromBuildAndDecorations() throws Exception {
		Fixture f = new Fixture();
		IProject bsp = new Importer().importProject(f.bsp.getPath(), "bsp", null);
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		// Waits for the decorator to label the BSP project "bsp [sys]", which also shows the
		// projects are set up before any of them is queried.
		Fixture.waitUntil("BSP label", () -> "bsp [sys]".equals(
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator().decorateText("bsp", bsp)));
		IFile file = app.getFile("answer.c");
		// the element the Project Explorer shows for answer.c, the one a right-click hands the menus
		ICElement answer = (ICElement) shown(app, file);
		// The application's element answers managedProject with its nature id, while the BSP
		// project does not match a null value.
		assertTrue(test("managedProject", answer, "com.torrazo.sbtgui.project.SBTGUIAppNature"));
		assertFalse(test("managedProject", bsp, null));
		assertTrue(test("inBuild", answer, "remove"));
		assertFalse(test("inBuild", answer, "add"));
		assertTrue(overlay(file).contains("sbtgui_persp"));

		// Removing answer.c must drop it from the Makefile, flip the tester from remove to add,
		// and change the overlay to the excluded one.
		execute("com.torrazo.sbtgui.project.makefile.removeFromBuild", answer);
		waitForSources(f, false);
		Fixture.waitUntil("excluded", () -> inBuild(answer, "add") && overlay(file).contains("sbtgui_excluded"));

		execute("com.torrazo.sbtgui.project.makefile.addToBuild", answer);
		waitForSources(f, true);
		Fixture.waitUntil("included", () -> inBuild(answer, "remove"));
	}

	static Object shown(IProject project, IFile file) throws Exception {
		// Shows the Project Explorer and takes its tree viewer, whose content provider gives the
		// same child elements as the view.
		TreeViewer explorer = (TreeViewer) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer").getSite().getSelectionProvider();
		// Returns the first child that adapts to the file, or null when none does.
		for (Object o : ((ITreeContentProvider) explorer.getContentProvider()).getChildren(project))
			if (file.equals(Adapters.adapt(o, IFile.class)))
				return o;
		return null;
	}

	static void waitForSources(Fixture f, boolean withAnswer) {
		Fixture.waitUntil("source list", () -> {
			try {
				// The file is read again on each poll; a read that fails counts as not yet done,
				// so the wait keeps polling.
				return Fixture.read(new File(f.app, "Makefile")).contains("answer.c") == withAnswer;
			} catch (Exception e) {
				return false;
			}
		});
	}

	static boolean inBuild(ICElement element, String expected) {
		try {
			// An exception counts as false, so a caller that polls keeps waiting instead of
			// failing.
			return test("inBuild", element, expected);
		} catch (Exception e) {
			return false;
		}
	}

	/** The overlay the Nios II build decorator puts on the file. */
	static String overlay(IFile file) {
		List<String> overlays = new ArrayList<String>();
		// Runs the decorator on the file with a recording decoration and returns the overlays as a
		// list string, e.g. "[...]", searched by the callers.
		Decor.getNiosIIBuildDecor().decorate(file, overlay(overlays));
		return overlays.toString();
	}

	/** A decoration that records the overlay images added. */
	static IDecoration overlay(final List<String> overlays) {
		// Only overlays are recorded, both with and without a quadrant, which is dropped;
		// prefixes, suffixes, colours and fonts are ignored.
		return new IDecoration() {
			public void addPrefix(String prefix) {
			}

			public void addSuffix(String suffix) {
			}

			public void addOverlay(ImageDescriptor overlay) {
				overlays.add(overlay.toString());
			}

			public void addOverlay(ImageDescriptor overlay, int quadrant) {
				overlays.add(overlay.toString());
			}

			public void setForegroundColor(org.eclipse.swt.graphics.Color color) {
			}

			public void setBackgroundColor(org.eclipse.swt.graphics.Color color) {
			}

			public void setFont(org.eclipse.swt.graphics.Font font) {
			}

			public IDecorationContext getDecorationContext() {
				return DecorationContext.DEFAULT_CONTEXT;
			}
		};
	}

	/**
	 * The BSP editor runs in the BSP folder with its settings file, but from an application it
	 * starts in the JVM's working directory without them; the later commands run in the
	 * application's folder or in its parent.
	 */
	@Test
	public void commandsRunTheirTools() throws Exception {
		Fixture f = new Fixture();
		IProject bsp = new Importer().importProject(f.bsp.getPath(), "bsp", null);
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		int before = Fixture.calls().length();
		execute("com.torrazo.sbtgui.project.commands.bspEditor", bsp);
		Fixture.waitUntil("BSP editor", () -> Fixture.callsIn(before, f.bsp)
				.contains("nios2-bsp-editor\t" + f.bsp.getPath() + "\t[\"--settings\", \"settings.bsp\"]"));
		// an application is no BSP: the editor starts without the BSP opened before
		File cwd = new File(System.getProperty("user.dir"));
		execute("com.torrazo.sbtgui.project.commands.bspEditor", app);
		// Calls are searched in user.dir, the working directory of the test's JVM.
		Fixture.waitUntil("BSP editor without a BSP", () -> Fixture.callsIn(before, cwd).contains("nios2-bsp-editor\t"));
		assertFalse(Fixture.callsIn(before, cwd).contains("--settings"));
		// the programmer runs in the Quartus project folder of the application's Makefile (..)
		execute("com.torrazo.sbtgui.project.commands.quartusProgrammer", app);
		Fixture.waitUntil("Quartus programmer", () -> Fixture.callsIn(before, f.root).contains("quartus_pgmw\t"));
		// System Console asks for the application (the selected one is offered)
		Fixture.onShell("System Console", Fixture::selected, s -> Fixture.click(Fixture.button(s, "OK")));
		execute("com.torrazo.sbtgui.project.commands.systemConsole", app);
		Fixture.waitUntil("System Console", () -> Fixture.callsIn(before, f.app)
				.contains("system-console\t" + f.app.getPath() + "\t[\"--project_dir=" + f.root.getPath() + "\"]"));
		// a Quartus project folder that is missing makes System Console fail; the console tells
		Fixture.run(f.app, "nios2-app-update-makefile --app-dir . --set QUARTUS_PROJECT_DIR ../nohw");
		Fixture.onShell("System Console", Fixture::selected, s -> Fixture.click(Fixture.button(s, "OK")));
		execute("com.torrazo.sbtgui.project.commands.systemConsole", app);
		Fixture.waitUntil("failure reported", () -> Fixture.console()
				.contains("system-console: ERROR: no such file or folder: " + new File(f.root, "nohw").getAbsolutePath()));
	}

	@Test
	public void customOptimizationFlagKeepsItsOwnChoice() throws Exception {
		Fixture f = new Fixture();
		Fixture.run(f.lib, "nios2-lib-update-makefile --lib-dir . --set-optimization -Ofast");
		// No workbench project is needed: the model is built straight from the library folder and
		// loaded.
		ModelLib model = new ModelLib(f.lib, null);
		model.load();
		// The optimization value is an index into the level list, so finding "-Ofast" there shows
		// the custom flag was added to the list and chosen.
		assertEquals("-Ofast", model.getOptimizationLevelList().get((Integer) model.getOptimizationLevel().getValue()));
	}

	@Test
	public void projectMenuActions() throws Exception {
		Fixture f = new Fixture();
		IProject bsp = new Importer().importProject(f.bsp.getPath(), "bsp", null);
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		// Nios II Command Shell: the command of the project's tool chain, in the project folder
		List<IExecutable> shell = new ArrayList<IExecutable>();
		// run() is overridden to record the executable instead of starting it.
		MenuLaunchNiosIICommandShell commandShell = new MenuLaunchNiosIICommandShell() {
			@Override
			protected void run() {
				shell.add(getExecutable()); // no terminal in a test
			}
		};
		commandShell.selectionChanged(null, new StructuredSelection(app));
		// The IAction form of run is called; it is expected to reach the overridden run() above,
		// which fills the shell list.
		commandShell.run((IAction) null);
		// The expected command is the message keyed for the project's tool chain in the action's
		// own properties file.
		assertEquals(messages(MenuLaunchNiosIICommandShell.class, "MenuLaunchNiosIICommandShell")
				.getProperty("altera.nios2.linux.gcc4"), shell.get(0).getCommand());
		assertEquals(f.app.getCanonicalFile(), shell.get(0).getDirectory().getCanonicalFile());

		int before = Fixture.calls().length();
		for (AbstractMenuLauncher action : List.of(new MenuLaunchFlashProgrammer(), new MenuRegenerateBSP())) {
			// Regenerating a BSP needs the BSP selected, while the flash programmer is given the
			// application.
			action.selectionChanged(null, new StructuredSelection(action instanceof MenuRegenerateBSP ? bsp : app));
			action.run((IAction) null);
		}
		Fixture.waitUntil("flash programmer", () -> Fixture.callsIn(before, f.app).contains("nios2-flash-programmer-gui\t"));
		Fixture.waitUntil("BSP generated", () -> Fixture.callsIn(before, f.bsp)
				.contains("nios2-bsp-generate-files\t" + f.bsp.getPath() + "\t[\"--bsp-dir\", \".\", \"--settings\", \"settings.bsp\"]"));
	}
}
