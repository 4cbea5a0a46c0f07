/*
 * A call-graph function entry with edges to callees and callers.
 */
package com.torrazo.sbtgui.gprof.core;

public interface IFunctionCall extends ISample {
	public ICallEdge [] getCalls();	
	public ICallEdge [] getCallers();
}
