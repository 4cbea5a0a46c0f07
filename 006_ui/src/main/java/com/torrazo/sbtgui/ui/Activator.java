package com.torrazo.sbtgui.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator for this bundle: holds the shared instance.
 */
public class Activator extends AbstractUIPlugin {

	public final static String PLUGIN_ID = "com.torrazo.sbtgui.ui";

	// The shared instance.
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start, so getDefault() gives null until the bundle has started.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared first, so getDefault() gives null while and after the bundle stops.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
