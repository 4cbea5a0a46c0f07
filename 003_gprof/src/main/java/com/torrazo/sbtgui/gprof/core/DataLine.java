package com.torrazo.sbtgui.gprof.core;

/**
 * Base class for Histogram.Sample and CallGraph.CallText.
 * This class really just wraps a string in objects in an interface specific to this package.
 */

public abstract class DataLine implements ISample {
	
	DataLine(String data) {
		this.data = data;
	}
	
	public String getName() {
		return data;
	}
	
	/**
	 * Compares against the other object's toString(), so a plain String with the same text counts
	 * as equal. A null argument throws NullPointerException.
	 */
	public boolean equals(Object obj) {
		return data.equals(obj.toString());
	}
	
	public int hashCode() {
		return data.hashCode();
	}
	
	public String toString() {
		return data;
	}

	public Integer getLineNumber() {
		return null;
	}

	/**
	 * Returns null instead of throwing for empty or non-numeric text.
	 */
	protected final Float toFloat(String s) {
		Float value = null;
		try {
			value = Float.valueOf(s);
		} catch(NumberFormatException e) {
			value = null;
		}
		return value;
	}
	
	protected final Integer toInteger(String s) {
		Integer value = null;
		try {
			value = Integer.valueOf(s);
		} catch(NumberFormatException e) {
			value = null;
		}
		return value;
	}
	
	protected String data;
}
