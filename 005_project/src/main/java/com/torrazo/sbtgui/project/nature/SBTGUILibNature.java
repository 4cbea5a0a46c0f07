package com.torrazo.sbtgui.project.nature;

import org.eclipse.core.resources.IProject;

/**
 * Nature of a Nios II library project (a Makefile of type LIB_MAKEFILE).
 */
public class SBTGUILibNature extends AbstractNature {

	public static final String ID = "com.torrazo.sbtgui.project.SBTGUILibNature";

	/**
	 * Adds the nature; nothing is written when present, and failures are logged.
	 */
	public static void addNature(IProject project) {
		setNature(project, ID, true);
	}
}
