/*
 * Asks a yes/no question using the parent shell, title and question text given at construction;
 * ask blocks until the user answers and returns true for yes.
 */
package com.torrazo.sbtgui.project.importer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ManagedDialog implements IManagedDialog {

	Shell parent = null;
	String title = null;
	String question = null;

	public ManagedDialog(Shell parent, String title, String question)
	{
		this.parent = parent;
		this.title = title;
		this.question = question;
	}

	@Override
	public boolean ask() {
		return MessageDialog.openQuestion(parent, title, question);
	}

}
