package com.torrazo.sbtgui.project.nature;

import org.eclipse.core.resources.IProject;

/**
 * Nature of an application project built by the user's own Makefile.
 */
public class SBTGUICustomAppNature extends AbstractNature {

	public static final String ID = "com.torrazo.sbtgui.project.SBTGUICustomAppNature";

	/**
	 * Adds the nature; nothing is written when present, and failures are logged.
	 */
	public static void addNature(IProject project) {
		setNature(project, ID, true);
	}
}
