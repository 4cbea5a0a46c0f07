/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.cdt.debug.core.model.ICStackFrame;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

/**
 * Finds the source of C stack frames (their file name) and of plain file names.
 */
public class CSourceLookupParticipant extends AbstractSourceLookupParticipant {

	@Override
	public String getSourceName(Object object) throws CoreException {
		if (object instanceof String) {
			return (String) object;
		}
		if (object instanceof IAdaptable) {
			ICStackFrame frame = ((IAdaptable) object).getAdapter(ICStackFrame.class);
			if (frame != null) {
				return frame.getFile();
			}
		}
		return null;
	}
}
