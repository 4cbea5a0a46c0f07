/*
 * Passes the nios2-flash-programmer-gui tool name to the base builder and defines no flags or
 * methods.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

public class Nios2FlashProgrammerGuiBuilder extends CommandBuilder
{
	private static final String NIOS2_FLASH_PROGRAMMER_GUI =
			"nios2-flash-programmer-gui";
	
	public Nios2FlashProgrammerGuiBuilder()
	{
		super(NIOS2_FLASH_PROGRAMMER_GUI);
	}
}
