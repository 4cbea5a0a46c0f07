/*
 * Passes the quartus_pgmw program, found under the Quartus tool directory, to the base builder.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;
import com.torrazo.utilities.QuartusPlatform;

public class QuartusProgrammerBuilder extends CommandBuilder
{
	/**
	 * This path is fixed at class load.
	 */
	private final static String QUARTUS_PROGRAMMER =
    	QuartusPlatform.getQuartusToolDir() + "/quartus_pgmw";
	
	public QuartusProgrammerBuilder()
	{
		super(QUARTUS_PROGRAMMER);
	}
	
}
