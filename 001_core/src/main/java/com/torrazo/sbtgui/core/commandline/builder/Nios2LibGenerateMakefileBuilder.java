/*
 * Builds commands for nios2-lib-generate-makefile. It holds the flags for the library directory,
 * library name, BSP directory and skipping sources. Only the tool name reaches the base
 * constructor, so every setting must be added as an option.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;

/**
 * CommandLine for nios2-lib-generate-makefile executable generator
 */
public final class Nios2LibGenerateMakefileBuilder extends CommandBuilder
		implements ICommandBuilder
{
	private static final String NIOS2_LIB_GENERATE_MAKEFILE =
			"nios2-lib-generate-makefile";
	

	public static final String LIB_DIR  = "--lib-dir";	
	public static final String LIB_NAME = "--lib-name";	
	public static final String BSP_DIR  = "--bsp-dir";	
	public static final String NO_SRC   = "--no-src";
	
	public Nios2LibGenerateMakefileBuilder(String libDir)
	{
		super(NIOS2_LIB_GENERATE_MAKEFILE);
	}
}
