/*
 * Passes the nios2-bsp-editor tool name to the base builder and defines no flags of its own.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * CommandLine for nios2-bsp-editor executable
 */
public final class Nios2BspEditorBuilder extends CommandBuilder
{
	private static final String NIOS2_BSP_EDITOR = "nios2-bsp-editor";
	
	public Nios2BspEditorBuilder()
	{
		super(NIOS2_BSP_EDITOR);
	}

}
