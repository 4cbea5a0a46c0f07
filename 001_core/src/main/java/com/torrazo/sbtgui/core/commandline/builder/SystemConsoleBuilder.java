/*
 * Passes the system-console path under the Quartus root directory to the base builder.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;

/**
 * SystemConsole Builder. For Windows the <b><tt>.exe</tt></b> extension is added.
 * 
 */
public class SystemConsoleBuilder extends CommandBuilder
{
	/**
	 * This path is fixed at class load. If QUARTUS_ROOTDIR is unset, getenv returns null and the
	 * path begins with the text "null".
	 */
	public static final String SYSTEM_CONSOLE = System.getenv("QUARTUS_ROOTDIR") +
			"/sopc_builder/bin/system-console";

	public static final String PROJECT_DIR = "--project_dir";
	
	public SystemConsoleBuilder()
	{
		// Any os.name containing "win" in lower case, such as Windows 10, gets .exe appended.
		super(System.getProperty("os.name").toLowerCase().indexOf("win") >= 0 ?
			SYSTEM_CONSOLE + ".exe" :
			SYSTEM_CONSOLE);
	}

    public void addOption(String optionName, String value)
    {
        getOptions().add(optionName + "=" + quote(value));
    }
    
}
