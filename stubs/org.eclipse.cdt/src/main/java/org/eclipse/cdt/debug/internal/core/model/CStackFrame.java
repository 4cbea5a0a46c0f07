/* Stand-in for Eclipse CDT (see README): the frame a C program stopped in, for the Debug view and source lookup. */
package org.eclipse.cdt.debug.internal.core.model;

import java.util.Map;

import org.eclipse.cdt.debug.core.model.ICStackFrame;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * A frame as the debugger reported it with a stop: its function, source file and line. It shows
 * no variables or registers.
 */
class CStackFrame extends CDebugElement implements ICStackFrame {

	private final IThread thread;
	private final String function;
	private final String file;
	private final int line;

	/**
	 * @param stop the fields the debugger reported with the stop
	 */
	CStackFrame(CThread thread, Map<String, String> stop) {
		super((CDebugTarget) thread.getDebugTarget());
		this.thread = thread;
		function = stop.get("func"); //$NON-NLS-1$
		file = stop.getOrDefault("file", ""); //$NON-NLS-1$ //$NON-NLS-2$
		line = Integer.parseInt(stop.getOrDefault("line", "-1")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getFile() {
		return file;
	}

	@Override
	public IThread getThread() {
		return thread;
	}

	/**
	 * This stub shows no variables, unlike CDT, whose frames show locals and arguments.
	 */
	@Override
	public IVariable[] getVariables() {
		return new IVariable[0];
	}

	@Override
	public boolean hasVariables() {
		return false;
	}

	@Override
	public int getLineNumber() {
		return line;
	}

	@Override
	public int getCharStart() {
		return -1;
	}

	@Override
	public int getCharEnd() {
		return -1;
	}

	@Override
	public String getName() {
		return function + "() at " + file + ":" + line; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IRegisterGroup[] getRegisterGroups() {
		return new IRegisterGroup[0];
	}

	@Override
	public boolean hasRegisterGroups() {
		return false;
	}
}
