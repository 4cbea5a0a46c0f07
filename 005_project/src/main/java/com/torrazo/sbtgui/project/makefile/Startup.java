package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.project.Activator;

import org.eclipse.ui.IStartup;

/**
 * An early startup hook to initialize the Bundle
 */
public class Startup implements IStartup {

	/**
	 * Getting the bundle forces the plug-in to activate during workbench startup.
	 */
	public void earlyStartup() {
		Activator.getDefault().getBundle();
	}
}
