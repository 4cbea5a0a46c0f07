package com.torrazo.sbtgui.tests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.project.Decor;
import com.torrazo.sbtgui.project.importer.Importer;
import com.torrazo.sbtgui.project.properties.model.BuildConfiguration;
import com.torrazo.sbtgui.project.properties.model.ModelApp;
import com.torrazo.sbtgui.project.properties.model.ModelAppValidator;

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
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * Issue 8 jobs on imported projects made by the tool stand-ins: property pages, build
 * configurations, add to / remove from build, commands and label decorations.
 */
public class ProjectJobsTest {

	@AfterEach
	void clean() throws Exception {
		Fixture.deleteProjects();
	}

	static Properties messages(Class<?> c, String name) throws Exception {
		Properties p = new Properties();
		p.load(c.getResourceAsStream(name + ".properties"));
		return p;
	}

	/** Runs a command of the workbench with the selection a user would have. */
	static void execute(String commandId, Object... selection) throws Exception {
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId);
		StructuredSelection s = new StructuredSelection(selection);
		EvaluationContext context = new EvaluationContext(handlers.createContextSnapshot(false), s.toList());
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, s);
		handlers.executeCommandInContext(new ParameterizedCommand(command, null), null, context);
	}

	static boolean test(String property, Object receiver, Object expected) throws Exception {
		String xml = "<test property=\"com.torrazo.sbtgui.project." + property + "\" value=\"" + expected + "\"/>";
		return ExpressionConverter.getDefault()
				.perform(DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(xml))).getDocumentElement())
				.evaluate(new EvaluationContext(null, receiver)) == EvaluationResult.TRUE;
	}

	@Test
	public void applicationPropertiesLoadAndSaveOnlyChangedValues() throws Exception {
		Fixture f = new Fixture();
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell, app,
				"com.torrazo.sbtgui.project.properties.app", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Properties labels = messages(com.torrazo.sbtgui.project.properties.PropertyPageApp.class, "PropertyPageApp");
		var elf = Fixture.textAfter(dialog.getShell(), labels.getProperty("ELFNAME"));
		// the page reads the settings again once the active configuration is selected
		var config = Fixture.controlAfter(dialog.getShell(), "Configuration:", Combo.class);
		Fixture.waitUntil("settings loaded", () -> "app.elf".equals(elf.getText()) && "default".equals(config.getText())
				&& Job.getJobManager().isIdle());
		var bsp = Fixture.textAfter(dialog.getShell(), labels.getProperty("BSP_PATH"));
		assertEquals("../bsp", bsp.getText());

		// a BSP folder that does not exist is refused with the validator's message
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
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
		int before = Fixture.calls().length();
		Fixture.click(Fixture.button(dialog.getShell(), "Apply and Close"));
		Fixture.waitUntil("dialog closed", () -> dialog.getShell() == null);
		String save = Fixture.calls().substring(before);
		assertTrue(Fixture.read(new File(f.app, "Makefile")).contains("ELF := renamed.elf"));
		assertTrue(save.contains("\"--set-elf-name\", \"renamed.elf\""), save);
		assertFalse(save.contains("--set-bsp-dir") || save.contains("--set-optimization"), save);
	}

	@Test
	public void buildConfigurationsCreateRenameActivate() throws Exception {
		Fixture f = new Fixture();
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		ModelApp model = new ModelApp(f.app, app);
		model.load();
		BuildConfiguration base = model.getBuildConfigurations().get(0);
		// what Manage Configurations does for New..., Rename... and Set Active
		model.addBuildConfiguration(new BuildConfiguration("Debug", false), base);
		model.addBuildConfiguration(new BuildConfiguration("Release", false), base);
		model.removeBuildConfiguration(new BuildConfiguration("Debug", false));
		model.setActiveBuildConfiguration(new BuildConfiguration("Release", false));
		List<String> names = new ArrayList<String>();
		for (BuildConfiguration c : model.getBuildConfigurations())
			names.add(c.getName() + (c.isActive() ? "*" : ""));
		assertEquals(List.of("default", "Release*"), names);
		String makefile = Fixture.read(new File(f.app, "Makefile"));
		assertTrue(makefile.contains("ACTIVE_BUILD_CONFIG := Release"), makefile);
		assertFalse(makefile.contains("Debug"));
	}

	@Test
	public void addRemoveFromBuildAndDecorations() throws Exception {
		Fixture f = new Fixture();
		IProject bsp = new Importer().importProject(f.bsp.getPath(), "bsp", null);
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		Fixture.waitUntil("BSP label", () -> "bsp [sys]".equals(
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator().decorateText("bsp", bsp)));
		IFile file = app.getFile("answer.c");
		ICElement answer = file.getAdapter(ICElement.class);
		assertTrue(test("managedProject", answer, "com.torrazo.sbtgui.project.SBTGUIAppNature"));
		assertFalse(test("managedProject", bsp, null));
		assertTrue(test("inBuild", answer, "remove"));
		assertFalse(test("inBuild", answer, "add"));
		assertTrue(overlay(file).contains("sbtgui_persp"));

		execute("com.torrazo.sbtgui.project.makefile.removeFromBuild", answer);
		waitForSources(f, false);
		Fixture.waitUntil("excluded", () -> inBuild(answer, "add") && overlay(file).contains("sbtgui_excluded"));

		execute("com.torrazo.sbtgui.project.makefile.addToBuild", answer);
		waitForSources(f, true);
		Fixture.waitUntil("included", () -> inBuild(answer, "remove"));
	}

	static void waitForSources(Fixture f, boolean withAnswer) {
		Fixture.waitUntil("source list", () -> {
			try {
				return Fixture.read(new File(f.app, "Makefile")).contains("answer.c") == withAnswer;
			} catch (Exception e) {
				return false;
			}
		});
	}

	static boolean inBuild(ICElement element, String expected) {
		try {
			return test("inBuild", element, expected);
		} catch (Exception e) {
			return false;
		}
	}

	/** The overlay the Nios II build decorator puts on the file. */
	static String overlay(IFile file) {
		List<String> overlays = new ArrayList<String>();
		Decor.getNiosIIBuildDecor().decorate(file, overlay(overlays));
		return overlays.toString();
	}

	/** A decoration that records the overlay images added. */
	static IDecoration overlay(final List<String> overlays) {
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

	@Test
	public void commandsRunTheirTools() throws Exception {
		Fixture f = new Fixture();
		IProject bsp = new Importer().importProject(f.bsp.getPath(), "bsp", null);
		int before = Fixture.calls().length();
		execute("com.torrazo.sbtgui.project.commands.bspEditor", bsp);
		Fixture.waitUntil("BSP editor", () -> {
			try {
				return Fixture.calls().substring(before).contains("nios2-bsp-editor\t" + f.bsp.getCanonicalPath()
						+ "\t[\"--settings\", \"settings.bsp\"]");
			} catch (Exception e) {
				return false;
			}
		});
	}
}
