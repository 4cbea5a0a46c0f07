/*
 * Value holder implementing IImportProject; the constructors set every field once and the getters
 * only read them afterwards.
 */
package com.torrazo.sbtgui.ui.model;

import com.torrazo.sbtgui.core.commandline.IExecutable;

public class ImportProject implements IImportProject {
	
	private String name;
	private String location;
	/**
	 * May be null, because the two-argument constructor passes none.
	 */
	private IExecutable cmd;
	private boolean useDefaultLocation;
	
	/**
	 * Shorthand for an entry with no command and useDefaultLocation false.
	 */
	public ImportProject(String name, String location) {
		this(name, location, null, false);
	}
	
	public ImportProject(String name, String location, IExecutable cmd, boolean useDefaultLocation) {
		this.name = name;
		this.location = location;
		this.cmd = cmd;
		this.useDefaultLocation = useDefaultLocation;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IExecutable getCommand() {
		return cmd;
	}
	
	@Override
	public boolean getUseDefaultLocation() {
		return useDefaultLocation;
	}

}
