package com.torrazo.sbtgui.gprof.core;

public interface ICallEdge extends ISample {
	/**
	 * Derived from the called column: the total call count in "n/m".
	 */
	Integer getCount(); // based on the called string
	Float getCallRatio();  // based on the called string
}
