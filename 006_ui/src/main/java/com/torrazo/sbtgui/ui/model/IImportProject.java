/*
 * Read-only description of one project to import, with its optional generating command.
 */
package com.torrazo.sbtgui.ui.model;

import com.torrazo.sbtgui.core.commandline.IExecutable;

public interface IImportProject {

	String getLocation();
	String getName();
	IExecutable getCommand();
	boolean getUseDefaultLocation();
}
