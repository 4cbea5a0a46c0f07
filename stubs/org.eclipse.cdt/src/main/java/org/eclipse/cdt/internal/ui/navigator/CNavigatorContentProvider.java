/* Stand-in for Eclipse CDT (see README): the C elements CDT shows in the Project Explorer. */
package org.eclipse.cdt.internal.ui.navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.IPipelinedTreeContentProvider;
import org.eclipse.ui.navigator.PipelinedShapeModification;
import org.eclipse.ui.navigator.PipelinedViewerUpdate;

/**
 * Shows the folders and source files of C projects as C elements (ICContainer, ICElement), in
 * place of the resources the workbench's resource content gives; other files stay resources.
 */
public class CNavigatorContentProvider implements IPipelinedTreeContentProvider {

	/**
	 * @return the C element shown for the object: folders and translation units of a C project;
	 *         anything else is shown as it is
	 */
	static Object convert(Object o) {
		if (o instanceof IFolder || o instanceof IResource && CoreModel.isTranslationUnit((IResource) o)) {
			ICElement e = CoreModel.getDefault().create((IResource) o);
			return e == null ? o : e;
		}
		return o;
	}

	/** Replaces the members of the set by what is shown for them; true when one was replaced. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static boolean convert(Set set) {
		List<Object> all = new ArrayList<Object>(set);
		set.clear();
		boolean changed = false;
		for (Object o : all) {
			Object c = convert(o);
			changed |= c != o;
			set.add(c);
		}
		return changed;
	}

	@Override
	public Object[] getChildren(Object parent) {
		Object p = parent instanceof ICContainer ? ((ICContainer) parent).getResource() : parent;
		if (!(p instanceof IContainer) || !CoreModel.hasCNature(((IContainer) p).getProject())) {
			return new Object[0];
		}
		try {
			IResource[] members = ((IContainer) p).members();
			Object[] children = new Object[members.length];
			for (int i = 0; i < members.length; i++) {
				children[i] = convert(members[i]);
			}
			return children;
		} catch (CoreException e) {
			return new Object[0];
		}
	}

	@Override
	public Object[] getElements(Object input) {
		return getChildren(input);
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof ICElement) {
			return convert(((ICElement) element).getResource().getParent());
		}
		return element instanceof IResource ? convert(((IResource) element).getParent()) : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPipelinedChildren(Object parent, Set children) {
		convert(children);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPipelinedElements(Object input, Set elements) {
		convert(elements);
	}

	@Override
	public Object getPipelinedParent(Object object, Object suggestedParent) {
		return convert(suggestedParent);
	}

	@Override
	public PipelinedShapeModification interceptAdd(PipelinedShapeModification modification) {
		modification.setParent(convert(modification.getParent()));
		convert(modification.getChildren());
		return modification;
	}

	@Override
	public PipelinedShapeModification interceptRemove(PipelinedShapeModification modification) {
		convert(modification.getChildren());
		return modification;
	}

	@Override
	public boolean interceptRefresh(PipelinedViewerUpdate update) {
		return convert(update.getRefreshTargets());
	}

	@Override
	public boolean interceptUpdate(PipelinedViewerUpdate update) {
		return convert(update.getRefreshTargets());
	}

	@Override
	public void init(ICommonContentExtensionSite site) {
	}

	@Override
	public void restoreState(IMemento memento) {
	}

	@Override
	public void saveState(IMemento memento) {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}
}
