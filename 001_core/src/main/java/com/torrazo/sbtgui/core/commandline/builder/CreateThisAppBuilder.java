/*
 * Passes the create-this-app script, run by a path relative to the working directory, to the base
 * builder along with true, and holds two flags for it.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * CommandLine for create-this-app script
 */
public final class CreateThisAppBuilder extends CommandBuilder
{
	private static final String CREATE_THIS_APP = "./create-this-app";
	
	public static final String NO_MAKE = "--no-make";
	public static final String ELF_NAME = "--elf-name";
	
	public CreateThisAppBuilder()
	{
		super(CREATE_THIS_APP, true);
	}

}
