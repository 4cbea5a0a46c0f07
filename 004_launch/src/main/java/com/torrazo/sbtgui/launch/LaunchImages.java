package com.torrazo.sbtgui.launch;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the launch tabs and consoles, kept in this plug-in's image registry. Each key is
 * the path of its icon in the plug-in.
 */
public class LaunchImages {

	/**
	 * Each value is both the registry key and the icon's path inside this plug-in.
	 */
	public static final String IMG_VIEW_MAIN_TAB = "icons/main_tab.png"; //$NON-NLS-1$
	public static final String IMG_VIEW_CONNECTION_TAB = "icons/connection_tab.png"; //$NON-NLS-1$
	public static final String SYS_CONSOLE_ROOT = "icons/sys_console_root.png"; //$NON-NLS-1$
	public static final String SYS_CONSOLE_BYTESTREAMDEVICE = "icons/bytestream_device.png"; //$NON-NLS-1$
	public static final String SYS_CONSOLE_DEBUGMARKER = "icons/debug_marker.png"; //$NON-NLS-1$
	public static final String SYS_CONSOLE_BYTESREAMCONSOLE = "icons/bytestream_console.png"; //$NON-NLS-1$

	/**
	 * @return the image of the key, made at the first call (the "missing image" when the icon is
	 *         absent)
	 */
	public static Image get(String key) {
		ImageRegistry registry = Activator.getDefault().getImageRegistry();
		// Null means the key was never put in the registry.
		Image image = registry.get(key);
		if (image == null) {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, key);
			// An absent icon is stored as the missing-image descriptor, so the plug-in is searched
			// once per key and callers get a placeholder rather than null.
			registry.put(key, descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor());
			// The registry makes the image from the descriptor here and keeps it for later calls.
			image = registry.get(key);
		}
		return image;
	}
}
