/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.internal.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * A project with the C nature.
 */
public class CProject extends CContainer implements ICProject {

	/**
	 * @param project the project
	 */
	public CProject(IProject project) {
		super(project);
	}

	@Override
	public IProject getProject() {
		return (IProject) resource;
	}

	@Override
	public ICProject getCProject() {
		return this;
	}

	@Override
	public ICElement getParent() {
		return null;
	}

	/**
	 * Walks the whole project on every call, not descending into resources whose names start with
	 * a dot; CDT's binary container is instead filled by a background search and cached.
	 */
	@Override
	public IBinaryContainer getBinaryContainer() {
		return new IBinaryContainer() {
			@Override
			public IBinary[] getBinaries() throws CModelException {
				final List<IBinary> list = new ArrayList<IBinary>();
				try {
					resource.accept(new IResourceProxyVisitor() {
						@Override
						public boolean visit(IResourceProxy proxy) {
							if (proxy.getType() == IResource.FILE) {
								IFile f = (IFile) proxy.requestResource();
								if (CoreModel.isBinary(f)) {
									list.add((IBinary) CoreModel.getDefault().create(f));
								}
							}
							return !proxy.getName().startsWith("."); //$NON-NLS-1$
						}
					}, IResource.NONE);
				} catch (CoreException e) {
					throw new CModelException(e.getStatus());
				}
				return list.toArray(new IBinary[list.size()]);
			}
		};
	}
}
