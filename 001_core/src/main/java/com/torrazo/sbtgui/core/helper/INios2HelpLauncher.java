package com.torrazo.sbtgui.core.helper;

/**
 * Launchers open the Nios 2 documentation.
 */
public interface INios2HelpLauncher {

	/** Display the nios2 help
	 * 
	 */
	public void  launch();
}
