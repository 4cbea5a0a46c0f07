/*
 * Supplies a string through a JFace input dialog where a directory chooser is expected. Both
 * getDirectory forms open a modal dialog whose validator refuses empty text, and return what was
 * typed, or null if the dialog is cancelled.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import java.io.File;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

public class StringDialogGetter implements IFileDialogDirectoryGetter {

	/**
	 * The starting directory is ignored, and the title and message are fixed.
	 */
	public String getDirectory(File startingDirectory, Shell shell) {

		InputDialog inputDialog = new InputDialog(shell, "Library name",
				"Enter library name", "", new NotEmptyValidator());

		inputDialog.open();
		return inputDialog.getValue();

	}

	public String getDirectory(String startingDirectory, Shell shell,
			String message, String title) {
		InputDialog inputDialog = new InputDialog(shell, title, message, "",
				new NotEmptyValidator());

		inputDialog.open();
		return inputDialog.getValue();
	}

	class NotEmptyValidator implements IInputValidator {
		public String isValid(String newText) {
			// A non-null result is shown as the error and keeps OK disabled, while null accepts
			// the text.
			if (newText.equals("")) {
				return "Please input library name";
			}
			return null;
		}
	}

	public boolean requestRelative(Shell shell) {
		return false;
	}

}
