/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.internal.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICElementVisitor;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A folder of a C project. Its members are its sub-folders and its C, C++ and assembly files
 * (translation units); other files and names starting with a dot are left out.
 */
public class CContainer extends CElement implements ICContainer {

	/**
	 * @param container the folder or project
	 */
	public CContainer(IContainer container) {
		super(container);
	}

	@Override
	public void accept(ICElementVisitor visitor) throws CoreException {
		if (visitor.visit(this)) {
			for (ICElement child : getChildren()) {
				if (child instanceof ICContainer) {
					((ICContainer) child).accept(visitor);
				} else {
					visitor.visit(child);
				}
			}
		}
	}

	@Override
	public ICElement[] getChildren() throws CModelException {
		List<ICElement> list = new ArrayList<ICElement>();
		try {
			for (IResource r : ((IContainer) resource).members()) {
				if (r.getName().startsWith(".")) { //$NON-NLS-1$
					continue;
				}
				if (r.getType() == IResource.FOLDER || CoreModel.isTranslationUnit(r)) {
					list.add(CoreModel.getDefault().create(r));
				}
			}
		} catch (CoreException e) {
			throw new CModelException(e.getStatus());
		}
		return list.toArray(new ICElement[list.size()]);
	}
}
