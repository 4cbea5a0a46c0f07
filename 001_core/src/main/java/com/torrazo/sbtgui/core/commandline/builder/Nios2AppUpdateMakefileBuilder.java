/*
 * Builds commands for nios2-app-update-makefile. The shared update flags come from
 * IUpdateMakefileBuilder, and this class adds only the application directory and ELF-name flags.
 * It is not final, so it can be subclassed.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * CommandLine for nios2-app-update-makefile executable
 */
public class Nios2AppUpdateMakefileBuilder extends CommandBuilder implements
		IUpdateMakefileBuilder
{
	private static final String NIOS2_APP_UPDATE_MAKEFILE =
            "nios2-app-update-makefile";
	
	public static final String APP_DIR     = "--app-dir";
	
	public static final String SET_ELF_NAME = "--set-elf-name";
	public static final String GET_ELF_NAME = "--get-elf-name";
	

	public Nios2AppUpdateMakefileBuilder()
	{
		super(NIOS2_APP_UPDATE_MAKEFILE);
	}

}
