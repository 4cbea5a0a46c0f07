/*
 * Flat-profile model giving its rows as an array of samples.
 */
package com.torrazo.sbtgui.gprof.core;

public interface IHistogram extends IGprofModel {
	public ISample[] getSamples();
}
