/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Labels C elements by name, with the workbench's project, folder and file images.
 */
public class CElementLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		return element instanceof ICElement ? ((ICElement) element).getElementName() : super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof ICElement)) {
			return null;
		}
		String key = element instanceof ICProject ? IDE.SharedImages.IMG_OBJ_PROJECT
				: element instanceof ICContainer ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE;
		return PlatformUI.getWorkbench().getSharedImages().getImage(key);
	}
}
