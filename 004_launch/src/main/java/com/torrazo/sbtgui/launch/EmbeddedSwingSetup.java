package com.torrazo.sbtgui.launch;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import javax.swing.UIManager;

/**
 * Prepares Swing for panels embedded in SWT composites (SWT_AWT).
 */
public final class EmbeddedSwingSetup {

	/**
	 * Both flags are read and set only inside the synchronized methods, so concurrent first calls
	 * do the work once.
	 */
	private static boolean initialized;
	private static boolean toolkitLoaded;

	private EmbeddedSwingSetup() {
	}

	/**
	 * Sets up Swing once, before the first embedded frame: the embedded frames do not erase their
	 * background (SWT paints it), and Swing uses the look of the platform.
	 */
	public static synchronized void initialize() {
		if (initialized) {
			return;
		}
		// Set before the work, so a failing look-and-feel is tried once only, not on every call.
		initialized = true;
		System.setProperty("sun.awt.noerasebackground", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// On failure Swing keeps its default look.
			Activator.log(e);
		}
	}

	/**
	 * Loads the AWT toolkit on the AWT event thread before the first Swing component of an
	 * embedded frame is made, so that on X11 the toolkit sets up its display connection and X
	 * error handler once, from that thread, and not while SWT is handling an event.
	 */
	public static synchronized void initX11ErrorHandlerFix() {
		// A headless run has no display; the flag then stays false.
		if (toolkitLoaded || GraphicsEnvironment.isHeadless()) {
			return;
		}
		toolkitLoaded = true;
		Toolkit.getDefaultToolkit().sync();
	}
}
