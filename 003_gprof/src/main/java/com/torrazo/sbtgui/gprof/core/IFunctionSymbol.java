/*
 * Function symbol: name, source file, start line and address range.
 */
package com.torrazo.sbtgui.gprof.core;

public interface IFunctionSymbol {
	public String getName();
	public String getFilename();
	public int getStartLine();

	public long getStartAddress();
	public long getEndAddress();

}
