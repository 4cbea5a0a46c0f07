/*
 * Base for wizard project models: adds a workspace directory that subclasses read during
 * validation, and requires a command preview and a refresh.
 */
package com.torrazo.sbtgui.ui.model;

import java.io.File;

public abstract class AbstractProjectModel extends AbstractPropertyChange implements ISbtguiProject {
	
	private File workspaceLocation;
	
	public abstract String getCommand();
	public abstract void refresh();
	
	public void setWorkspaceLocation(File workspaceLocation) {
		this.workspaceLocation = workspaceLocation;
	}
	
	public File getWorkspaceLocation() {
		return workspaceLocation;
	}

}
