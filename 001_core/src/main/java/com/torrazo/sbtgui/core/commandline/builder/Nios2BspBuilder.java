/*
 * Passes the nios2-bsp tool to the base builder with true as its second argument, as the
 * create-this scripts do, and holds the CPU and type-version flags.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * CommandLine for nios2-bsp executable generator
 */
public final class Nios2BspBuilder extends CommandBuilder
{
	private static final String NIOS2_BSP = "nios2-bsp";
	
	public static final String CPU_NAME = "--cpu-name";
	public static final String BSP_TYPE_VERSION = "--type-version";
	
	public Nios2BspBuilder()
	{
		super(NIOS2_BSP, true);
	}

}
