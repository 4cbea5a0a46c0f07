/*
 * Builds commands for nios2-lib-update-makefile. The shared update flags come from
 * IUpdateMakefileBuilder, and this class adds the library directory, library name and public
 * include-directory flags. Public include directories come in add and remove pairs.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * CommandLine for nios2-lib-update-makefile executable
 */
public class Nios2LibUpdateMakefileBuilder extends CommandBuilder implements
		IUpdateMakefileBuilder
{
	private static final String NIOS2_LIB_UPDATE_MAKEFILE =
                        "nios2-lib-update-makefile";
	
	public static final String LIB_DIR      = "--lib-dir"; 
	public static final String SET_LIB_NAME = "--set-lib-name";
	public static final String ADD_PUBLIC_INC_DIR    = "--add-public-inc-dir";
	public static final String REMOVE_PUBLIC_INC_DIR = "--remove-public-inc-dir";
	

	public Nios2LibUpdateMakefileBuilder()
	{
		super(NIOS2_LIB_UPDATE_MAKEFILE);
	}

}
