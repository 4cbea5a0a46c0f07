/*
 * Builds commands for nios2-bsp-create-settings. Unlike most builders here, it overrides how
 * options are added, so each flag and its value travel together.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * CommandLine for nios2-bsp-create-settings executable generator
 */
public class Nios2BspCreateSettingsBuilder extends CommandBuilder
{
	private static final String NIOS2_BSP_CREATE_SETTINGS =
			"nios2-bsp-create-settings";
	
	public static final String CPU_NAME = "--cpu-name";
	public static final String SOPC = "--sopc";
	public static final String TYPE = "--type";
	public static final String CMD  = "--cmd";
        /**
         * ASK and ASK_BSP are option values, not flags, since neither starts with a double dash.
         */
        public static final String ASK  = "?";
        
        /**
         * List of the values "names" and "types".
         */
        public static final String ASK_BSP = "names,types";
	
	public Nios2BspCreateSettingsBuilder()
	{
		super(NIOS2_BSP_CREATE_SETTINGS);
	}

    /**
     * Stores one entry, the name joined to the quoted value by an equals sign. For example,
     * addOption(CPU_NAME, "cpu0") adds --cpu-name= followed by quote("cpu0"), not two separate
     * entries.
     */
    public void addOption(String optionName, String value)
    {
        getOptions().add(optionName + "=" + quote(value));
    }
        
}
