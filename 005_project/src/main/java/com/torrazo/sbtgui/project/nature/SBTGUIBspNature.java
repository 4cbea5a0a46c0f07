package com.torrazo.sbtgui.project.nature;

import org.eclipse.core.resources.IProject;

/**
 * Nature of a Nios II board support package project (a Makefile of type BSP_PRIVATE_MAKEFILE).
 */
public class SBTGUIBspNature extends AbstractNature {

	public static final String ID = "com.torrazo.sbtgui.project.SBTGUIBspNature";

	/**
	 * Adds the nature; nothing is written when present, and failures are logged.
	 */
	public static void addNature(IProject project) {
		setNature(project, ID, true);
	}

	/**
	 * False for a closed project and for a failed check, which is logged.
	 */
	public static boolean hasNature(IProject project) {
		return hasNature(project, ID);
	}
}
