/* Stand-in for Eclipse CDT (see README): what the thread and the stack frame share. */
package org.eclipse.cdt.debug.internal.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.ISuspendResume;
import org.eclipse.debug.core.model.IStep;
import org.eclipse.debug.core.model.ITerminate;

/**
 * An element of a C debug target that is resumed, suspended and terminated with its target. It
 * does not step.
 */
abstract class CDebugElement extends DebugElement implements ISuspendResume, IStep, ITerminate {

	CDebugElement(CDebugTarget target) {
		super(target);
	}

	@Override
	public String getModelIdentifier() {
		return CDebugTarget.MODEL_ID;
	}

	@Override
	public boolean canResume() {
		return getDebugTarget().canResume();
	}

	@Override
	public boolean canSuspend() {
		return getDebugTarget().canSuspend();
	}

	@Override
	public boolean isSuspended() {
		return getDebugTarget().isSuspended();
	}

	@Override
	public void resume() throws DebugException {
		getDebugTarget().resume();
	}

	@Override
	public void suspend() throws DebugException {
		getDebugTarget().suspend();
	}

	@Override
	public boolean canTerminate() {
		return getDebugTarget().canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return getDebugTarget().isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		getDebugTarget().terminate();
	}

	/**
	 * This stub never steps, unlike CDT, whose threads and frames step into, over and out of
	 * calls.
	 */
	@Override
	public boolean canStepInto() {
		return false;
	}

	@Override
	public boolean canStepOver() {
		return false;
	}

	@Override
	public boolean canStepReturn() {
		return false;
	}

	@Override
	public boolean isStepping() {
		return false;
	}

	/**
	 * Not offered (canStepInto is false).
	 */
	@Override
	public void stepInto() {
	}

	/**
	 * Not offered (canStepOver is false).
	 */
	@Override
	public void stepOver() {
	}

	/**
	 * Not offered (canStepReturn is false).
	 */
	@Override
	public void stepReturn() {
	}
}
