/*
 * Opens the preference page by its id in a non-blocking dialog and finds its first check box and
 * first text field by a depth-first walk. It checks that the override starts off and that the
 * field shows the inherited SOPC_KIT_NIOS2 value. It then stores a fresh temporary directory as
 * the override through performOk, and runs a shell echo through the Executor to check that started
 * tools see that directory. Both preference keys are reset to their defaults in a finally block,
 * so the stored override does not reach later tests.
 */
package com.torrazo.sbtgui.tests.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.core.Activator;
import com.torrazo.sbtgui.core.commandline.Executable;
import com.torrazo.sbtgui.core.commandline.Executor;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * The Nios II preference page shows the initializer's defaults, and the override it stores
 * reaches the environment of the tools started by the Executor.
 */
public class PreferencesTest {

	@Test
	public void pageShowsDefaultsAndOverrideReachesTools() throws Exception {
		File kit = Files.createTempDirectory("kit").toFile();
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
				"com.torrazo.sbtgui.core.preference.MainPreferencePage", null, null);
		// Without blocking, open() returns at once, so this thread can drive the page's widgets; a
		// blocking open would sit in the dialog's event loop until it closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			PreferencePage page = (PreferencePage) dialog.getSelectedPage();
			Button override = find(page.getControl(), Button.class);
			Text dir = find(page.getControl(), Text.class);
			assertFalse(override.getSelection());
			assertEquals(System.getenv("SOPC_KIT_NIOS2"), dir.getText());

			override.setSelection(true);
			dir.setText(kit.getPath());
			// performOk is the step that writes the widget values into the preference store;
			// closing the dialog alone would leave the store as it was.
			assertTrue(page.performOk());
		} finally {
			dialog.close();
		}
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		try {
			// The command goes through a shell, so "$SOPC_KIT_NIOS2" expands from the environment
			// the Executor gives the tool; echo ends the output with a line separator, which the
			// expected value includes.
			String out = new Executor().exec(new Executable("echo \"$SOPC_KIT_NIOS2\"", null, false)).getStdout();
			assertEquals(kit.getPath() + System.lineSeparator(), out);
		} finally {
			store.setToDefault("OVERRIDE_SOPC_KIT_NIOS2");
			store.setToDefault("SOPC_KIT_NIOS2");
		}
	}

	/** The first check box or text field of the page, depth first. */
	static <T extends Control> T find(Control control, Class<T> type) {
		// A Button matches only with the SWT.CHECK style, so push buttons on the page are passed
		// over; any Text matches.
		if (type.isInstance(control) && (type != Button.class || (control.getStyle() & SWT.CHECK) != 0))
			return type.cast(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		// Null here means nothing in this subtree matched, and the caller's loop moves on to the
		// next sibling.
		return null;
	}
}
