/*
 * Builds a map from function name to symbol (name, start and end address, first line, compilation
 * unit) out of debug-entry callbacks. enterCompilationUnit records the unit name, enterFunction
 * creates or reuses a symbol and makes it current, acceptStatement sets its first line, and
 * exitFunction sets its end address. All other callbacks are ignored. acceptStatement and
 * exitFunction act on the current symbol, so they need an enterFunction call before them.
 */
package com.torrazo.sbtgui.gprof.dwarf;

import com.torrazo.sbtgui.gprof.core.IFunctionSymbol;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.utils.debug.DebugParameterKind;
import org.eclipse.cdt.utils.debug.DebugType;
import org.eclipse.cdt.utils.debug.DebugVariableKind;
import org.eclipse.cdt.utils.debug.IDebugEntryRequestor;

public class FunctionSymbolCollector implements IDebugEntryRequestor
{
	
	/**
	 * Returns the live internal map, keyed by function name with FunctionSymbol values.
	 */
	public Map getFunctionSymbols() 
	{
		return symbols;
	}

	public void acceptCaughtException(String name, DebugType type, long offset) 
	{
		// do nothing
	}

	public void acceptFloatConst(String name, // does nothing
			double value) 
	{
	}

	public void acceptIntegerConst(String name, // does nothing
			int value) 
	{
	}

	public void acceptParameter(String name, // does nothing
			DebugType type, DebugParameterKind kind, long offset) 
	{
	}

	public void acceptStatement(int line, long offset) 
	{
			// Only the first statement seen for a function sets its line, because -1 marks it as
			// unset.
			if(this.currentFunction.startLine == -1) 
			{
			this.currentFunction.startLine = line;
		}
	}

	public void acceptTypeConst(String name, // does nothing
			DebugType type, int value) 
	{
	}

	public void acceptTypeDef(String name, // does nothing
			DebugType type) 
	{
	}

	public void acceptVariable(String name, // does nothing
			DebugType type, DebugVariableKind kind, long offset) 
	{
	}

	public void enterCodeBlock(long offset) 
	{
		// do nothing
	}

	public void enterCompilationUnit(String name, long offset) 
	{
		currentCompilationUnit = name;
	}

	public void enterFunction(String name, DebugType type, boolean ext,
			long offset) 
	{
			FunctionSymbol sym = (FunctionSymbol) symbols.get(name);
			// For a repeated name, the first start address and filename are kept, but the symbol
			// becomes current again, so a later exitFunction overwrites its end address.
			if(sym == null) 
			{
			sym = new FunctionSymbol();
			sym.name = name;
			sym.startAddress = offset;
			sym.filename = currentCompilationUnit; 
			symbols.put(name, sym);
		}
		currentFunction = sym;
	}

	public void enterInclude(String file) 
	{
	}

	public void exitCodeBlock(long offset) 
	{
	}

	public void exitCompilationUnit(long offset) 
	{
	}

	public void exitFunction(long offset) 
	{
		currentFunction.endAddress = offset;
	}

	public void exitInclude() {
	}

	private Map symbols = new HashMap();
	private String currentCompilationUnit;
	private FunctionSymbol currentFunction;

	static class FunctionSymbol implements IFunctionSymbol
	{
		long endAddress;
		long startAddress;
		String name;
		/**
		 * Stays -1 if no statement arrives for the function.
		 */
		int startLine = -1;
		String filename;

		public String getFilename() 
		{
			return filename;
		}

		public final long getEndAddress() 
		{
			return endAddress;
		}

		public final String getName() 
		{
			return name;
		}

		public final long getStartAddress() 
		{
			return startAddress;
		}

		public final int getStartLine() 
		{
			return startLine;
		}

		public String toString() 
		{
			return name + " " + startLine + "@" + filename;
		}
	}
}
