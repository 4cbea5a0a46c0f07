/* Stand-in for Eclipse CDT (see README): the thread of a stopped C program, for the Debug view. */
package org.eclipse.cdt.debug.internal.core.model;

import java.util.Map;

import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * The thread the program stopped in, with the frame it stopped in as its top (and only) frame.
 */
class CThread extends CDebugElement implements IThread {

	private final String id;
	private final CStackFrame frame;

	/**
	 * @param stop the fields the debugger reported with the stop
	 */
	CThread(CDebugTarget target, Map<String, String> stop) {
		super(target);
		id = stop.get("thread-id"); //$NON-NLS-1$
		frame = new CStackFrame(this, stop);
	}

	/**
	 * Only the stopped frame here; CDT gives the whole call stack.
	 */
	@Override
	public IStackFrame[] getStackFrames() {
		return new IStackFrame[] { frame };
	}

	@Override
	public boolean hasStackFrames() {
		return true;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public IStackFrame getTopStackFrame() {
		return frame;
	}

	@Override
	public String getName() {
		return "Thread [" + id + "] (Suspended)"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}
}
