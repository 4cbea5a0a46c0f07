package com.torrazo.sbtgui.ui.model;

import com.torrazo.sbtgui.core.commandline.IExecutable;

import java.util.List;

public interface ISbtguiProject {
	
	/**
	 * @return the name of the project
	 */
	String getName();
	
	/**
	 * @return the location of the project
	 */
	String getLocation();
	
	/**
	 * True when the location is derived rather than chosen by the user.
	 */
	boolean getUseDefaultLocation();
	
	/**
	 * @return the commands to generate the project
	 */
	List<IExecutable> getSbtCommands();
	
	/**
	 * @return the IImportProject list or null
	 */
	List<IImportProject> getProjects();
	
	

}
