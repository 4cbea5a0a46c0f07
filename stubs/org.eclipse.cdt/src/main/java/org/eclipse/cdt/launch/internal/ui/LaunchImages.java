/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.launch.internal.ui;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Images of the C/C++ launch tabs, taken from the workbench's shared images.
 */
public class LaunchImages {

	/** Image of the Main tab. */
	public static final String IMG_VIEW_MAIN_TAB = ISharedImages.IMG_OBJ_ELEMENT;
	/** Image of the Debugger tab. */
	public static final String IMG_VIEW_DEBUGGER_TAB = ISharedImages.IMG_OBJ_FILE;

	private static ImageRegistry registry;

	/**
	 * @return the image of the key (a shared workbench image name)
	 */
	public static synchronized Image get(String key) {
		if (registry == null) {
			registry = new ImageRegistry(Display.getDefault());
		}
		Image image = registry.get(key);
		if (image == null) {
			registry.put(key, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(key));
			image = registry.get(key);
		}
		return image;
	}
}
