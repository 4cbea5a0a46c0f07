/*
 * Passes the nios2-app-generate-makefile tool name to the base builder and holds the flags that
 * locate the application and board support package directories, name the ELF output and skip
 * sources.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * CommandLine for nios2-app-generate-makefile executable generator
 */
public final class Nios2AppGenerateMakefileBuilder extends CommandBuilder
{
	private static final String NIOS2_APP_GENERATE_MAKEFILE =
					"nios2-app-generate-makefile";
	
	public static final String APP_DIR   = "--app-dir";
	public static final String BSP_DIR   = "--bsp-dir";
	public static final String ELF_NAME  = "--elf-name";
	public static final String NO_SRC    = "--no-src";
	
	public Nios2AppGenerateMakefileBuilder(String appDir, String bspDir)
	{
		super(NIOS2_APP_GENERATE_MAKEFILE);
	}

}
