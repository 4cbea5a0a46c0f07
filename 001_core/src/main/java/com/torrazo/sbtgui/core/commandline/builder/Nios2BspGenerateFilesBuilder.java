/*
 * Passes the nios2-bsp-generate-files tool name to the base builder and holds the flags that point
 * it at a settings file and an output BSP directory.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * CommandLine for nios2-bsp-generate-files executable generator
 */
public final class Nios2BspGenerateFilesBuilder extends CommandBuilder
{
	private static final String NIOS2_BSP_GENERATE_FILES = "nios2-bsp-generate-files";
	
	public static final String SETTINGS = "--settings";
	public static final String BSP_DIR = "--bsp-dir";
	
	public Nios2BspGenerateFilesBuilder()
	{
		super(NIOS2_BSP_GENERATE_FILES);
	}

}
