/* Stand-in for Eclipse CDT (see README): opening a C file from the Project Explorer. */
package org.eclipse.cdt.internal.ui.navigator;

import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Opens the file of a selected C element in its editor on double-click or Enter, as the
 * workbench does for a selected file.
 */
public class COpenActionProvider extends CommonActionProvider {

	private OpenFileAction open;

	@Override
	public void init(ICommonActionExtensionSite site) {
		if (site.getViewSite() instanceof ICommonViewerWorkbenchSite) {
			open = new OpenFileAction(((ICommonViewerWorkbenchSite) site.getViewSite()).getPage());
		}
	}

	@Override
	public void fillActionBars(IActionBars bars) {
		IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
		Object element = selection.getFirstElement();
		if (open != null && selection.size() == 1 && element instanceof ICElement && !(element instanceof ICContainer)) {
			open.selectionChanged(new StructuredSelection(((ICElement) element).getResource()));
			bars.setGlobalActionHandler(ICommonActionConstants.OPEN, open);
		}
	}
}
