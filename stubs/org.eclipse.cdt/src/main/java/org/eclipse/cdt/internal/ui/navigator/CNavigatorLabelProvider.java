/* Stand-in for Eclipse CDT (see README): labels of the C elements in the Project Explorer. */
package org.eclipse.cdt.internal.ui.navigator;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;
import org.eclipse.ui.navigator.IDescriptionProvider;

/**
 * Labels a C element as the viewer labels its resource (the workbench's resource labels, with
 * problem overlays), and the other files of C folders with the workbench's plain labels.
 */
public class CNavigatorLabelProvider extends LabelProvider implements ICommonLabelProvider {

	private final ILabelProvider files = new WorkbenchLabelProvider();
	private ILabelProvider resources;
	private IDescriptionProvider descriptions;

	@Override
	public void init(ICommonContentExtensionSite site) {
		resources = site.getService().createCommonLabelProvider();
		descriptions = site.getService().createCommonDescriptionProvider();
	}

	@Override
	public String getText(Object element) {
		return element instanceof ICElement ? resources.getText(((ICElement) element).getResource())
				: files.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		return element instanceof ICElement ? resources.getImage(((ICElement) element).getResource())
				: files.getImage(element);
	}

	@Override
	public String getDescription(Object element) {
		return element instanceof ICElement ? descriptions.getDescription(((ICElement) element).getResource())
				: null;
	}

	@Override
	public void restoreState(IMemento memento) {
	}

	@Override
	public void saveState(IMemento memento) {
	}

	@Override
	public void dispose() {
		files.dispose();
		resources.dispose();
		super.dispose();
	}
}
