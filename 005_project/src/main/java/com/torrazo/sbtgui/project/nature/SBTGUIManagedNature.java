package com.torrazo.sbtgui.project.nature;

import org.eclipse.core.resources.IProject;

/**
 * Nature of an application or library whose Makefile source list follows the project's files.
 */
public class SBTGUIManagedNature extends AbstractNature {

	public static final String ID = "com.torrazo.sbtgui.project.SBTGUIManagedNature";

	/**
	 * Adds the nature; nothing is written when present, and failures are logged.
	 */
	public static void addNature(IProject project) {
		setNature(project, ID, true);
	}

	/**
	 * Removing a nature the project lacks writes nothing.
	 */
	public static void removeNature(IProject project) {
		setNature(project, ID, false);
	}
}
