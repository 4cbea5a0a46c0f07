/*
 * Common view of profile rows: name, line, self and cumulative time.
 */
package com.torrazo.sbtgui.gprof.core;

public interface ISample {
	public String getName();
	public Integer getLineNumber();
	public Float getSelfTime(); 
	public Float getCumulativeTime();
}
