/*
 * Call-graph model exposing function entries and total profiled time, possibly null.
 */
package com.torrazo.sbtgui.gprof.core;

public interface ICallGraph extends IGprofModel {
	public IFunctionCall [] getCalls();
	public Float getTotalTime();
}
