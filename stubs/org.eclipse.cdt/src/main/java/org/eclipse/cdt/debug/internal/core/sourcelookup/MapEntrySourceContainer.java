/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;

/**
 * Maps source paths under a back-end path (as the compiler recorded them) to a local path.
 */
public class MapEntrySourceContainer extends AbstractSourceContainer {

	private final IPath backendPath;
	private final IPath localPath;

	/**
	 * @param backendPath the path prefix in the debug information
	 * @param localPath the local path it stands for
	 */
	public MapEntrySourceContainer(IPath backendPath, IPath localPath) {
		this.backendPath = backendPath;
		this.localPath = localPath;
	}

	/**
	 * @return the local file a back-end name maps to, or null when it is not under the back-end path
	 */
	public IPath map(String name) {
		IPath p = new Path(name);
		if (!backendPath.isPrefixOf(p)) {
			return null;
		}
		return localPath.append(p.removeFirstSegments(backendPath.segmentCount()).setDevice(null));
	}

	@Override
	public Object[] findSourceElements(String name) throws CoreException {
		IPath local = map(name);
		if (local == null || !local.toFile().isFile()) {
			return EMPTY;
		}
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(local.toFile().toURI());
		if (files.length > 0) {
			return files;
		}
		return new Object[] { new LocalFileStorage(new File(local.toOSString())) };
	}

	@Override
	public String getName() {
		return backendPath + " -> " + localPath; //$NON-NLS-1$
	}

	@Override
	public ISourceContainerType getType() {
		return getSourceContainerType("org.eclipse.cdt.debug.core.containerType.mapEntry"); //$NON-NLS-1$
	}
}
