/*
 * Shows a single-choice list of the open workspace projects that carry the SBTGUI BSP nature,
 * labeled by the workbench's decorating label provider. The constructor scans the workspace once,
 * stores the matching projects in list, and records in selected the project whose folder equals
 * the given BSP directory. A project whose nature check throws CoreException is left out of the
 * list.
 */
package com.torrazo.sbtgui.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class BspProjectSelectionDialog extends ElementListSelectionDialog {

	private enum Message {
		MESSAGE,
		TITLE
	}
	
	IProject selected = null;
	Object[] list = null;
	private Messages m = new Messages(BspProjectSelectionDialog.class);

	/**
	 * @param parent - parent shell
	 * @param bspDir - location of the currently selected BSP
	 */
	public BspProjectSelectionDialog(Shell parent, String bspDir) {
		super(parent, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		setTitle(m.getString(Message.TITLE));
		setMessage(m.getString(Message.MESSAGE));
		setMultipleSelection(false);
		List<IProject> projects = new ArrayList<IProject>();

		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {

			try {
				if (project.isOpen() && project.hasNature("com.torrazo.sbtgui.project.SBTGUIBspNature") ) {
					projects.add(project);
					// The match is an exact string comparison of absolute paths, so a trailing
					// separator or a different letter case in bspDir gives no match.
					if (project.getLocation().toFile().getAbsolutePath().equals(bspDir)) {
						selected = project;
					}
				}
			} catch (CoreException e) {
			}
		} 
		list = projects.toArray();
		setElements(list);
	}
}
