/*
 * Passes the create-this-bsp script, run by a path relative to the working directory, to the base
 * builder along with true, and holds two flags for it.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * CommandLine for create-this-bsp script
 */
public final class CreateThisBspBuilder extends CommandBuilder
{
	private static final String CREATE_THIS_BSP = "./create-this-bsp";
	
	public static final String NO_MAKE = "--no-make";
	public static final String CPU_NAME = "--cpu-name";
	
	public CreateThisBspBuilder()
	{
		super(CREATE_THIS_BSP, true);
	}

}
