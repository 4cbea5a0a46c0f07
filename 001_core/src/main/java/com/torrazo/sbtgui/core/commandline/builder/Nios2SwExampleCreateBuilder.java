/*
 * Builds commands for nios2-swexample-create, passing true to the base builder. It holds the flags
 * for listing and describing examples, choosing a type, and pointing at the SOPC file, app and BSP
 * directories, ELF name and CPU. Options are added as joined name=value entries.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;

/**
 * CommandLine for nios2-swexample-create executable
 */
public final class Nios2SwExampleCreateBuilder extends CommandBuilder implements
		ICommandBuilder
{
	private static final String NIOS2_SWEXAMPLE_CREATE =
			"nios2-swexample-create";
	

	public static final String LIST        = "--list";
	public static final String TYPE        = "--type";
	public static final String DESCRIBEX    = "--describeX";
	public static final String SOPC_FILE   = "--sopc-file";
	public static final String APP_DIR     = "--app-dir";
	public static final String BSP_DIR     = "--bsp-dir";
	public static final String NO_BSP      = "--no-bsp";
	public static final String ELF_NAME    = "--elf-name";
	public static final String DESCRIBEALL  = "--describeAll";
	public static final String CPU_NAME    = "--cpu-name";
        
	/**
	 * This is read once at class load from the JVM's line.separator property, so it is a line feed
	 * on Unix-like systems and carriage return plus line feed on Windows.
	 */
	public static final String NL = System.getProperty("line.separator");
	
	public Nios2SwExampleCreateBuilder()
	{
		super(NIOS2_SWEXAMPLE_CREATE, true);
	}

    /**
     * Adds a single entry of the form name=quoted value. For example, ELF_NAME with app.elf gives
     * --elf-name= followed by quote("app.elf").
     */
    public void addOption(String optionName, String value)
    {
        getOptions().add(optionName + "=" + quote(value));
    }
}
