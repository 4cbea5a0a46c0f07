/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.debug.internal.core.model;

import java.util.Map;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDILocation;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * The debug target of a C program run by a debugger target (ICDITarget). While the program is
 * stopped in a frame, the target holds one thread with that frame.
 */
public class CDebugTarget extends DebugElement implements IDebugTarget, IDebugEventSetListener {

	/** The debug model id. */
	public static final String MODEL_ID = "org.eclipse.cdt.debug.core"; //$NON-NLS-1$

	private final ILaunch launch;
	private final IProject project;
	private final ICDITarget cdiTarget;
	private final String name;
	private final IProcess process;
	private final IBinaryObject binary;
	private final boolean allowTerminate;
	private final boolean allowDisconnect;
	private boolean disconnected;
	private volatile CThread thread;

	/**
	 * @param launch the launch the target belongs to
	 * @param project the project of the program
	 * @param cdiTarget the debugger target
	 * @param name the label
	 * @param process the debugger process, or null
	 * @param binary the program
	 * @param allowTerminate whether the user may terminate the target
	 * @param allowDisconnect whether the user may disconnect the target
	 */
	public CDebugTarget(ILaunch launch, IProject project, ICDITarget cdiTarget, String name, IProcess process,
			IBinaryObject binary, boolean allowTerminate, boolean allowDisconnect) {
		super(null);
		this.launch = launch;
		this.project = project;
		this.cdiTarget = cdiTarget;
		this.name = name;
		this.process = process;
		this.binary = binary;
		this.allowTerminate = allowTerminate;
		this.allowDisconnect = allowDisconnect;
		DebugPlugin.getDefault().addDebugEventListener(this);
		cdiTarget.setStateListener(this::changed);
	}

	/**
	 * Follows the program as the debugger reports it: running (null), or stopped, with a thread
	 * when it stopped in a frame.
	 */
	private void changed(Map<String, String> stop) {
		thread = stop != null && stop.containsKey("func") ? new CThread(this, stop) : null; //$NON-NLS-1$
		if (stop == null) {
			fireResumeEvent(DebugEvent.CLIENT_REQUEST);
			return;
		}
		// the Debug view selects the top frame of a thread suspended at a breakpoint
		int detail = "breakpoint-hit".equals(stop.get("reason")) ? DebugEvent.BREAKPOINT : DebugEvent.UNSPECIFIED; //$NON-NLS-1$ //$NON-NLS-2$
		fireSuspendEvent(detail);
		if (thread != null) {
			thread.fireSuspendEvent(detail);
		}
	}

	/**
	 * Ends the target when the debugger process ends.
	 */
	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent e : events) {
			if (e.getKind() == DebugEvent.TERMINATE && process != null && e.getSource() == process) {
				DebugPlugin.getDefault().removeDebugEventListener(this);
				fireTerminateEvent();
			}
		}
	}

	private DebugException failure(CDIException e) {
		return new DebugException(new Status(IStatus.ERROR, MODEL_ID, DebugException.TARGET_REQUEST_FAILED,
				e.getMessage(), e));
	}

	/**
	 * @return the debugger target
	 */
	public ICDITarget getCDITarget() {
		return cdiTarget;
	}

	/**
	 * @return the project of the program
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * @return the program
	 */
	public IBinaryObject getBinary() {
		return binary;
	}

	/**
	 * Sets a breakpoint the debugger deletes when it is hit.
	 */
	public void setInternalTemporaryBreakpoint(ICDILocation location) throws DebugException {
		try {
			cdiTarget.setTemporaryBreakpoint(location);
		} catch (CDIException e) {
			throw failure(e);
		}
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	public String getModelIdentifier() {
		return MODEL_ID;
	}

	@Override
	public IProcess getProcess() {
		return process;
	}

	/**
	 * This stub shows only the thread the program stopped in, unlike CDT, which lists every thread
	 * of the program.
	 */
	@Override
	public IThread[] getThreads() {
		CThread t = thread;
		return t == null || isTerminated() ? new IThread[0] : new IThread[] { t };
	}

	@Override
	public boolean hasThreads() {
		return getThreads().length > 0;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * This stub takes no breakpoints, unlike CDT, whose targets install C/C++ breakpoints through
	 * the debugger.
	 */
	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	@Override
	public boolean canTerminate() {
		return allowTerminate && !isTerminated();
	}

	@Override
	public boolean isTerminated() {
		return cdiTarget.isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		try {
			cdiTarget.terminate();
		} catch (CDIException e) {
			throw failure(e);
		}
		fireTerminateEvent();
	}

	@Override
	public boolean canResume() {
		return !isTerminated() && cdiTarget.isSuspended();
	}

	@Override
	public boolean canSuspend() {
		return !isTerminated() && !cdiTarget.isSuspended();
	}

	@Override
	public boolean isSuspended() {
		return cdiTarget.isSuspended();
	}

	@Override
	public void resume() throws DebugException {
		try {
			cdiTarget.resume();
		} catch (CDIException e) {
			throw failure(e);
		}
	}

	@Override
	public void suspend() throws DebugException {
		try {
			cdiTarget.suspend();
		} catch (CDIException e) {
			throw failure(e);
		}
		fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
	}

	/**
	 * Breakpoint changes are ignored here, unlike CDT, which passes them on to the debugger.
	 */
	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public boolean canDisconnect() {
		return allowDisconnect && !disconnected && !isTerminated();
	}

	@Override
	public void disconnect() throws DebugException {
		disconnected = true;
		terminate();
	}

	@Override
	public boolean isDisconnected() {
		return disconnected;
	}

	/**
	 * This stub reads no memory, unlike CDT, whose targets serve the Memory view.
	 */
	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		throw new DebugException(new Status(IStatus.ERROR, MODEL_ID, DebugException.NOT_SUPPORTED,
				"Memory is not read", null)); //$NON-NLS-1$
	}
}
