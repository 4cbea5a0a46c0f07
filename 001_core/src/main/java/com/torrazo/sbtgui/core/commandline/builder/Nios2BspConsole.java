/*
 * Passes the nios2-bsp-console tool name to the base builder. CMD is the only flag it defines.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * CommandLine for nios2-bsp-console executable
 */
public class Nios2BspConsole extends CommandBuilder
{
	private static final String NIOS2_BSP_CONSOLE = "nios2-bsp-console";
	
	public static final String CMD = "--cmd";
	
	public Nios2BspConsole()
	{
		super(NIOS2_BSP_CONSOLE);
	}

}
