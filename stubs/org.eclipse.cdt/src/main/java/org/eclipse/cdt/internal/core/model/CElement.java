/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * A C element over a workspace resource; elements of the same resource are equal.
 */
public class CElement implements ICElement {

	/** The underlying resource. */
	protected final IResource resource;

	/**
	 * @param resource the underlying resource
	 */
	public CElement(IResource resource) {
		this.resource = resource;
	}

	@Override
	public String getElementName() {
		return resource.getName();
	}

	@Override
	public IResource getResource() {
		return resource;
	}

	@Override
	public IPath getPath() {
		return resource.getFullPath();
	}

	@Override
	public ICProject getCProject() {
		return CoreModel.getDefault().create(resource.getProject());
	}

	@Override
	public ICElement getParent() {
		return resource.getParent() == null ? null : CoreModel.getDefault().create(resource.getParent());
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(resource)) {
			return adapter.cast(resource);
		}
		if (adapter.isInstance(this)) {
			return adapter.cast(this);
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((CElement) o).resource.equals(resource);
	}

	@Override
	public int hashCode() {
		return resource.hashCode();
	}

	@Override
	public String toString() {
		return getElementName();
	}
}
