/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts the projects, folders and source files (translation units) of C projects to their C
 * elements; other files (objects, executables, dependency files) have none.
 */
public class CElementAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof IResource && adapterType == ICElement.class
				&& (((IResource) adaptableObject).getType() != IResource.FILE
						|| CoreModel.isTranslationUnit((IResource) adaptableObject))) {
			return adapterType.cast(CoreModel.getDefault().create((IResource) adaptableObject));
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { ICElement.class };
	}
}
