/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.core.sourcelookup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.internal.core.sourcelookup.MapEntrySourceContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;

/**
 * A named set of path mappings; a source is looked up in each mapping in turn.
 */
public class MappingSourceContainer extends AbstractSourceContainer {

	private final String name;
	private final List<MapEntrySourceContainer> entries = new ArrayList<MapEntrySourceContainer>();

	/**
	 * @param name the name shown for the container
	 */
	public MappingSourceContainer(String name) {
		this.name = name;
	}

	/**
	 * Adds a mapping.
	 */
	public void addMapEntry(MapEntrySourceContainer entry) {
		entries.add(entry);
	}

	@Override
	public Object[] findSourceElements(String sourceName) throws CoreException {
		for (MapEntrySourceContainer e : entries) {
			Object[] found = e.findSourceElements(sourceName);
			if (found.length > 0) {
				return found;
			}
		}
		return EMPTY;
	}

	@Override
	public boolean isComposite() {
		return true;
	}

	@Override
	public ISourceContainer[] getSourceContainers() {
		return entries.toArray(new ISourceContainer[entries.size()]);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ISourceContainerType getType() {
		return getSourceContainerType("org.eclipse.cdt.debug.core.containerType.mapping"); //$NON-NLS-1$
	}
}
