/*
 * Drives the BSP, application, library and template wizards through their widgets in non-blocking
 * WizardDialogs, checking validation messages and the projects and files each Finish makes. Tests
 * run in Order 1 to 3 and share the workspace and a software folder beside a .sopcinfo written
 * once in a temporary directory: bsp1 from the first test is the BSP that the second test's
 * application and library build on, and the third test reuses it. No project is deleted between
 * tests. Local helpers fire the Selection events of a user's click, and finish calls performFinish
 * directly instead of pressing the dialog's Finish button.
 */
package com.torrazo.sbtgui.tests.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.ui.wizards.NewApplicationWizard;
import com.torrazo.sbtgui.ui.wizards.NewApplicationWizardPage;
import com.torrazo.sbtgui.ui.wizards.NewBspUI;
import com.torrazo.sbtgui.ui.wizards.NewBspWizard;
import com.torrazo.sbtgui.ui.wizards.NewBspWizardPage;
import com.torrazo.sbtgui.ui.wizards.NewLibraryWizard;
import com.torrazo.sbtgui.ui.wizards.NewLibraryWizardPage;
import com.torrazo.sbtgui.ui.wizards.NewSoftwareExampleUI2;
import com.torrazo.sbtgui.ui.wizards.NewSoftwareExampleWizard;
import com.torrazo.sbtgui.ui.wizards.NewSoftwareExampleWizardPage;
import com.torrazo.sbtgui.ui.wizards.NewSoftwareExampleWizardPage2;
import com.torrazo.sbtgui.ui.wizards.SoftwareExampleBspWizard;
import com.torrazo.sbtgui.ui.wizards.SoftwareExampleBspWizardPage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The File > New wizards, driven through their widgets in a WizardDialog, with the tool
 * stand-ins behind them. The projects of one test are used by the next.
 */
@TestMethodOrder(OrderAnnotation.class)
public class NewWizardsTest {

	static final String BSP_NATURE = "com.torrazo.sbtgui.project.SBTGUIBspNature";
	/**
	 * Written once before all tests; default project locations fall under the software folder
	 * beside it, as the first test checks for bsp1.
	 */
	static File sopcinfo;
	/**
	 * The test never creates this folder itself; the wizards put project folders under it.
	 */
	static File software;

	@BeforeAll
	static void writeSopcinfo() throws Exception {
		// Each run gets a fresh temporary folder, so software starts empty.
		File hw = Files.createTempDirectory("hw").toFile();
		sopcinfo = new File(hw, "sys.sopcinfo");
		// Same two modules as Fixture.SOPCINFO: one Nios II gen2 CPU named cpu and a JTAG UART, so
		// the CPU combo offers only "cpu".
		Files.writeString(sopcinfo.toPath(), "<EnsembleReport name=\"sys\">\n"
				+ " <module name=\"cpu\" kind=\"altera_nios2_gen2\"/>\n"
				+ " <module name=\"jtag_uart\" kind=\"altera_avalon_jtag_uart\"/>\n</EnsembleReport>\n");
		software = new File(hw, "software");
	}

	@Test
	@Order(1)
	public void newBspRunsNios2BspAndImportsTheProject() throws Exception {
		WizardDialog dialog = open(new NewBspWizard());
		NewBspWizardPage page = (NewBspWizardPage) dialog.getCurrentPage();
		NewBspUI ui = page.getUI();
		// SWT's Text.setText fires Modify, so the page validates after each call as it would on
		// typing.
		ui.getNameText().setText("bsp1");
		ui.getSopcinfoFileText().setText(sopcinfo.getPath());
		// With the file at hw/sys.sopcinfo and name bsp1, the default location becomes
		// hw/software/bsp1.
		assertEquals(new File(software, "bsp1").getPath(), ui.getDefaultLocationText().getText());
		// the location is kept, else a missing .sopcinfo empties the default location first
		click(ui.getDefaultLocationCheckbox());
		ui.getSopcinfoFileText().setText(sopcinfo.getParent() + "/missing.sopcinfo");
		// The missing file is refused with an error and Finish stays disabled.
		assertRefused(page, "The SOPC Information File does not exist.");

		// A valid path again refills the combos from the file's modules and the kit's BSP types.
		ui.getSopcinfoFileText().setText(sopcinfo.getPath());
		assertArrayEquals(new String[] { "cpu" }, ui.getCpuCombo().getItems());
		assertEquals("HAL", ui.getTypeCombo().getText());
		assertEquals("default", ui.getTypeVersionCombo().getText());
		assertTrue(Arrays.asList(ui.getTypeVersionCombo().getItems()).contains("18.1"));
		// nios2-bsp runs inside performFinish; the project is imported before finish returns.
		finish(dialog);

		IProject bsp = project("bsp1");
		assertTrue(bsp.hasNature(BSP_NATURE));
		// The generated Makefile sits at the default location derived above.
		assertTrue(new File(software, "bsp1/Makefile").isFile());

		// a taken name, cleared again, leaves the prompt and no error
		dialog = open(new NewBspWizard());
		page = (NewBspWizardPage) dialog.getCurrentPage();
		page.getUI().getSopcinfoFileText().setText(sopcinfo.getPath());
		// Once bsp1 exists the same name gives an error; emptying the name must clear that error
		// and leave only the prompt.
		page.getUI().getNameText().setText("bsp1");
		assertRefused(page, "A project with this name already exists.");
		page.getUI().getNameText().setText("");
		// A null error message shows the empty name is treated as a prompt, which assertRefused
		// then reads from getMessage.
		assertEquals(null, page.getErrorMessage());
		assertRefused(page, "Enter a project name.");
		// Closed without finishing, so no second project is made.
		dialog.close();
	}

	@Test
	@Order(2)
	public void newApplicationAndLibraryBuildOnTheBsp() throws Exception {
		// bsp1 was created by the first test at this location.
		String bspDir = new File(software, "bsp1").getPath();
		// A folder named old that already holds a Makefile makes the name "old" collide at its
		// default location under software.
		new File(software, "old").mkdirs();
		Files.writeString(new File(software, "old/Makefile").toPath(), "all:\n");

		WizardDialog dialog = open(new NewApplicationWizard());
		NewApplicationWizardPage appPage = (NewApplicationWizardPage) dialog.getCurrentPage();
		appPage.getUI().getBspLocationText().setText(bspDir);
		appPage.getUI().getNameText().setText("old");
		assertRefused(appPage, "The project location already contains a Makefile.");
		appPage.getUI().getNameText().setText("app1");
		finish(dialog);
		// build adds main.c, waits for jobs and runs a full build; the ELF is named after the
		// project, here app1.elf.
		build(project("app1"), "main.c", "int main(void) { return 0; }\n");
		assertTrue(new File(software, "app1/app1.elf").isFile());

		dialog = open(new NewLibraryWizard());
		NewLibraryWizardPage libPage = (NewLibraryWizardPage) dialog.getCurrentPage();
		// click toggles the check box and fires Selection, so the page takes up the changed
		// option.
		click(libPage.getUI().getUseBspCheckbox());
		libPage.getUI().getBspLocationText().setText(bspDir);
		// a location typed from the root folder on, before the default location is chosen
		List<IStatus> logged = new ArrayList<>();
		ILogListener log = (status, plugin) -> logged.add(status);
		Platform.addLogListener(log);
		libPage.getUI().getDefaultLocationText().setText("/");
		Platform.removeLogListener(log);
		assertEquals(List.of(), logged);
		// Toggling the default location check box sets the location from the name, still empty
		// here, hence the prompt below.
		click(libPage.getUI().getDefaultLocationCheckbox());
		assertRefused(libPage, "Enter a project name.");
		libPage.getUI().getNameText().setText("lib1");
		finish(dialog);
		build(project("lib1"), "lib1.c", "int lib1(void) { return 1; }\n");
		// The archive is named lib plus the project name plus .a, so lib1 gives liblib1.a.
		assertTrue(new File(software, "lib1/liblib1.a").isFile());
	}

	@Test
	@Order(3)
	public void templateWizardCreatesOrReusesTheBsp() throws Exception {
		// a new BSP named after the application
		WizardDialog dialog = templateDialog("app2");
		NewSoftwareExampleWizardPage page1 = (NewSoftwareExampleWizardPage) dialog.getCurrentPage().getPreviousPage();
		// The template selected by default is hello_world.
		assertEquals("hello_world", page1.getModel().getTemplates().get(page1.getModel().getTypeIndex()).getName());
		page1.getUI().getNameText().setText("");
		assertRefused(page1, "Enter a project name.");
		page1.getUI().getNameText().setText("app2");
		// With a valid name and no choice made on page 2, Finish is allowed.
		assertTrue(dialog.getCurrentPage().getWizard().canFinish());
		finish(dialog);
		// Without a chosen BSP the wizard makes one named after the application plus "_bsp".
		assertTrue(project("app2_bsp").hasNature(BSP_NATURE));
		assertTrue(project("app2").exists());

		// an existing BSP chosen on page 2
		dialog = templateDialog("app3");
		NewSoftwareExampleUI2 ui2 = page2(dialog).getUI();
		// Choosing to reuse a BSP disables Finish until a BSP project is selected in the table.
		click(ui2.getReuseBspButton());
		assertFalse(dialog.getCurrentPage().getWizard().canFinish());
		// Selecting bsp1 through the viewer, with reveal true, fires the selection listeners as a
		// user's pick would.
		ui2.getTableViewer().setSelection(new StructuredSelection(project("bsp1")), true);
		finish(dialog);
		assertTrue(project("app3").exists());
		// Reusing bsp1 must not make an app3_bsp folder.
		assertFalse(new File(software, "app3_bsp").exists());

		// a BSP made through SoftwareExampleBspWizard, opened from page 2
		dialog = templateDialog("app4");
		ui2 = page2(dialog).getUI();
		click(ui2.getReuseBspButton());
		// The timer is armed before clicking the button that opens the nested BSP wizard, and
		// rearms itself every 100 ms until a visible shell carries a WizardDialog showing
		// SoftwareExampleBspWizardPage; it then names the BSP bsp4 and clicks Finish.
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof WizardDialog
							&& ((WizardDialog) shell.getData()).getCurrentPage() instanceof SoftwareExampleBspWizardPage) {
						SoftwareExampleBspWizardPage page = (SoftwareExampleBspWizardPage) ((WizardDialog) shell
								.getData()).getCurrentPage();
						assertEquals(SoftwareExampleBspWizard.class, page.getWizard().getClass());
						page.getUI().getNameText().setText("bsp4");
						// findButton compares the exact label, so FINISH_LABEL must match
						// including any mnemonic ampersand.
						click(findButton(shell, IDialogConstants.FINISH_LABEL));
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		click(ui2.getCreateNewBspButton());
		// Once the nested wizard has finished, page 2's model must hold the new bsp4 project.
		assertEquals(project("bsp4"), page2(dialog).getModel().getBspProject());
		finish(dialog);
		assertTrue(project("bsp4").hasNature(BSP_NATURE));
		assertTrue(project("app4").exists());
	}

	/** Opens the template wizard on the test's .sopcinfo with the given name and goes to page 2. */
	static WizardDialog templateDialog(String name) {
		WizardDialog dialog = open(new NewSoftwareExampleWizard());
		NewSoftwareExampleWizardPage page = (NewSoftwareExampleWizardPage) dialog.getCurrentPage();
		page.getUI().getSopcinfoFileText().setText(sopcinfo.getPath());
		page.getUI().getNameText().setText(name);
		// On failure the page's message becomes the assertion message.
		assertTrue(page.isPageComplete(), page.getMessage());
		// showPage moves to page 2 directly, without pressing Next.
		dialog.showPage(page.getNextPage());
		return dialog;
	}

	static NewSoftwareExampleWizardPage2 page2(WizardDialog dialog) {
		return (NewSoftwareExampleWizardPage2) dialog.getCurrentPage();
	}

	static WizardDialog open(IWizard wizard) {
		// Opened without blocking so the test keeps control of the UI thread.
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** The page shows the message (as error or as prompt) and Finish stays disabled. */
	static void assertRefused(WizardPage page, String message) {
		// An error message takes precedence; only without one is the plain message compared.
		String shown = page.getErrorMessage() != null ? page.getErrorMessage() : page.getMessage();
		assertEquals(message, shown);
		assertFalse(page.isPageComplete());
		assertFalse(page.getWizard().canFinish());
	}

	static void finish(WizardDialog dialog) {
		IWizardPage page = dialog.getCurrentPage();
		// The page's error message explains a failed canFinish; performFinish is called directly,
		// so the dialog is then closed by hand.
		assertTrue(page.getWizard().canFinish(), ((WizardPage) page).getErrorMessage());
		assertTrue(page.getWizard().performFinish());
		dialog.close();
	}

	static IProject project(String name) {
		// getProject returns a handle even for a missing project, and isOpen is false then, so
		// this also asserts existence.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		assertTrue(project.isOpen(), name);
		return project;
	}

	/** Adds a source file as a user does, lets the Makefile take it in, and builds the project. */
	static void build(IProject project, String file, String text) throws Exception {
		// force true creates the file even if the workspace is out of sync; the loop turns the
		// event loop, sleeping 20 ms when no event is waiting, until the job manager is idle or 30
		// s pass, and builds even after a timeout.
		project.getFile(file).create(new ByteArrayInputStream(text.getBytes()), true, null);
		Display display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + 30000; !Job.getJobManager().isIdle()
				&& System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
	}

	/**
	 * Clicks the button as a user does: a check box toggles, a radio button first deselects the
	 * others of its group.
	 */
	static void click(Button button) {
		// For a radio button, every other selected radio button with the same parent is deselected
		// first, and its listeners are told.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control c : button.getParent().getChildren()) {
				if (c != button && c instanceof Button && (c.getStyle() & SWT.RADIO) != 0 && ((Button) c).getSelection()) {
					((Button) c).setSelection(false);
					c.notifyListeners(SWT.Selection, null);
				}
			}
		}
		// A check box flips, selected to unselected or back; a radio or push button is always set
		// selected.
		button.setSelection((button.getStyle() & SWT.CHECK) == 0 || !button.getSelection());
		button.notifyListeners(SWT.Selection, null);
	}

	static Button findButton(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			// Exact label match, so unlike Fixture.button a mnemonic ampersand must be part of the
			// text searched for.
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				return (Button) c;
			}
			if (c instanceof Composite) {
				Button b = findButton((Composite) c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
