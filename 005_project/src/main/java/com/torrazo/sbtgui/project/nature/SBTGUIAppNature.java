package com.torrazo.sbtgui.project.nature;

import org.eclipse.core.resources.IProject;

/**
 * Nature of a Nios II application project (a Makefile of type APP_MAKEFILE).
 */
public class SBTGUIAppNature extends AbstractNature {

	public static final String ID = "com.torrazo.sbtgui.project.SBTGUIAppNature";

	/**
	 * Adds the nature; nothing is written when present, and failures are logged.
	 */
	public static void addNature(IProject project) {
		setNature(project, ID, true);
	}
}
