/*
 * Imports folders made by Fixture, through the registered import wizards driven widget by widget
 * and through Importer directly, and checks the resulting projects' natures, CDT configuration,
 * tool chain and builder. Validation messages and the tool chain name are compared with values
 * loaded from properties files found beside Importer, so the assertions follow their text. Other
 * tests check that a folder without an SBT Makefile cannot be finished, that a failed import
 * leaves no project and frees its name, and that a plain Makefile folder imports through the
 * custom-Makefile wizard. ErrorDialog automated mode is switched on once before all tests, and
 * every project is deleted after each.
 */
package com.torrazo.sbtgui.tests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.project.importer.ImportWizardPage;
import com.torrazo.sbtgui.project.importer.Importer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * File > Import of folders made by the tool stand-ins, as the workbench offers the
 * wizards.
 */
public class ImportTest {

	/**
	 * Nature ids are this prefix plus a simple name, as in NATURE + "SBTGUIAppNature".
	 */
	static final String NATURE = "com.torrazo.sbtgui.project.";

	@BeforeAll
	static void noBlockingDialogs() {
		// Keeps ErrorDialog from opening a modal dialog that would wait for a user when an import
		// reports an error.
		ErrorDialog.AUTOMATED_MODE = true;
	}

	@AfterEach
	void clean() throws Exception {
		Fixture.deleteProjects();
	}

	/** Opens an import wizard from the workbench's import registry, as File > Import does. */
	static WizardDialog openImportWizard(String id) throws Exception {
		// findWizard returns null for an unknown id, which would show up here as a
		// NullPointerException; init with an empty selection matches File > Import with nothing
		// selected.
		IImportWizard wizard = (IImportWizard) PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id)
				.createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Without blocking, open returns at once, so the test can fill the page and press buttons
		// on the same UI thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Fills the first page (location, name) and presses Finish. */
	static IProject importWithWizard(String wizardId, File dir, String name) throws Exception {
		WizardDialog dialog = openImportWizard(wizardId);
		ImportWizardPage page = (ImportWizardPage) dialog.getCurrentPage();
		// Fixture.type sets the text and fires Modify, which the page's listeners react to.
		Fixture.type(page.getProjectLocationEditor(), dir.getPath());
		Fixture.type(page.getProjectNameField(), name);
		// settle runs the event loop for 300 ms so validation can finish; a null message means the
		// page shows neither error nor prompt.
		Fixture.settle(300);
		assertEquals(null, page.getMessage());
		// The Finish button is matched by its label with mnemonic ampersands removed, and clicked
		// only if enabled.
		Fixture.click(Fixture.button(dialog.getShell(), "Finish"));
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Turns the event loop for up to 60 s until the dialog's shell is gone and the project
		// exists in the workspace.
		Fixture.waitUntil("the import", () -> dialog.getShell() == null && project.exists());
		return project;
	}

	static void assertNatures(IProject project, String... natures) throws Exception {
		// Only the listed natures are checked, each with the prefix added, and the message names
		// the missing one; natures that must be absent are asserted separately.
		for (String n : natures)
			assertTrue(project.hasNature(NATURE + n), project.getName() + " has " + n);
	}

	@Test
	public void importApplicationBspAndLibrary() throws Exception {
		Fixture f = new Fixture();
		// Only the application goes through the wizard; the BSP and library are imported through
		// Importer.
		IProject app = importWithWizard("com.torrazo.sbtgui.project.importer.ImportWizard", f.app, "app");
		// the wizard's own back end for the other two kinds
		IProject bsp = new Importer().importProject(f.bsp.getPath(), "bsp", null);
		// The four-argument call with false is the case the unmanaged-library check below expects.
		IProject lib = new Importer().importProject(f.lib.getPath(), "mylib", null, false);

		assertNatures(app, "SBTGUINature", "SBTGUIAppNature", "SBTGUIManagedNature");
		assertNatures(bsp, "SBTGUINature", "SBTGUIBspNature");
		assertNatures(lib, "SBTGUINature", "SBTGUILibNature");
		assertFalse(lib.hasNature(NATURE + "SBTGUIManagedNature"), "unmanaged library");
		assertFalse(bsp.hasNature(NATURE + "SBTGUIAppNature"));

		Properties names = new Properties();
		// getResourceAsStream resolves the name relative to Importer's package; a missing file
		// gives a null stream and load throws.
		names.load(Importer.class.getResourceAsStream("ToolChainHelper.properties"));
		for (IProject p : new IProject[] { app, bsp, lib }) {
			// All three kinds must get a configuration named "Nios II" whose tool chain derives
			// from the Linux GCC4 extension, and a build spec containing the makefile builder.
			IConfiguration config = ManagedBuildManager.getConfigurationForDescription(
					CCorePlugin.getDefault().getProjectDescription(p).getActiveConfiguration());
			assertEquals("Nios II", config.getName());
			assertEquals("altera.nios2.linux.gcc4", config.getToolChain().getSuperClass().getId());
			assertEquals(names.getProperty("LINUX_GCC4"), config.getToolChain().getName());
			assertTrue(Arrays.stream(p.getDescription().getBuildSpec()).map(ICommand::getBuilderName)
					.anyMatch("com.torrazo.sbtgui.project.makefileBuilder"::equals), "Nios II builder");
		}
	}

	@Test
	public void folderWithoutSbtMakefileIsRefused() throws Exception {
		Fixture f = new Fixture();
		Properties messages = new Properties();
		// Expected messages come from Validator.properties beside Importer, looked up by key
		// below.
		messages.load(Importer.class.getResourceAsStream("Validator.properties"));
		WizardDialog dialog = openImportWizard("com.torrazo.sbtgui.project.importer.ImportWizard");
		try {
			ImportWizardPage page = (ImportWizardPage) dialog.getCurrentPage();
			// f.root holds sys.sopcinfo and the three generated folders but no Makefile of its
			// own, so MAKEFILE_NOT_FOUND is expected.
			Fixture.type(page.getProjectLocationEditor(), f.root.getPath());
			Fixture.type(page.getProjectNameField(), "none");
			Fixture.settle(300);
			assertEquals(messages.getProperty("MAKEFILE_NOT_FOUND"), page.getMessage());
			File other = new File(f.root, "other");
			// A Makefile with a single echo rule exists, yet it is not one the validator accepts
			// as SBT, giving MAKEFILE_NOT_SBT.
			Fixture.write(new File(other, "Makefile"), "all:\n\techo hi\n");
			Fixture.type(page.getProjectLocationEditor(), other.getPath());
			Fixture.settle(300);
			assertEquals(messages.getProperty("MAKEFILE_NOT_SBT"), page.getMessage());
			IWizard wizard = dialog.getCurrentPage().getWizard();
			// After the refused location the wizard must not allow Finish.
			assertFalse(wizard.canFinish());
		} finally {
			// Closing in finally keeps a failed assertion from leaving the dialog open for later
			// tests.
			dialog.close();
		}
	}

	@Test
	public void failedImportLeavesNoProject() throws Exception {
		Fixture f = new Fixture();
		File empty = new File(f.root, "empty");
		empty.mkdirs();
		// An empty folder has no Makefile, so importProject throws FileNotFoundException, and no
		// project named "again" may remain.
		assertThrows(FileNotFoundException.class, () -> new Importer().importProject(empty.getPath(), "again", null));
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("again").exists());
		// the name is free for the next import
		assertNatures(new Importer().importProject(f.app.getPath(), "again", null), "SBTGUINature", "SBTGUIAppNature");
	}

	@Test
	public void importCustomMakefileProject() throws Exception {
		Fixture f = new Fixture();
		File custom = new File(f.root, "custom");
		// A plain Makefile with only all and clean rules, not generated by the SBT tools.
		Fixture.write(new File(custom, "Makefile"), "all:\n\ttouch built\nclean:\n\trm -f built\n");
		IProject project = importWithWizard("com.torrazo.sbtgui.project.importer.CustomMakefileImportWizard", custom,
				"custom");
		assertNatures(project, "SBTGUINature", "SBTGUICustomAppNature");
		assertFalse(project.hasNature(NATURE + "SBTGUIAppNature"));
		// A CDT project description exists, so the custom project is a C/C++ project even without
		// the application nature.
		assertNotNull(CCorePlugin.getDefault().getProjectDescription(project));
	}
}
