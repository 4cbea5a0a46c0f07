/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.utils.debug;

/**
 * Receives the entries of a debug-information reader in file order.
 */
public interface IDebugEntryRequestor {

	void enterCompilationUnit(String name, long address);

	void exitCompilationUnit(long address);

	void enterInclude(String name);

	void exitInclude();

	void enterFunction(String name, DebugType type, boolean isGlobal, long address);

	void exitFunction(long address);

	void enterCodeBlock(long offset);

	void exitCodeBlock(long offset);

	void acceptStatement(int line, long address);

	void acceptIntegerConst(String name, int value);

	void acceptFloatConst(String name, double value);

	void acceptTypeConst(String name, DebugType type, int value);

	void acceptParameter(String name, DebugType type, DebugParameterKind kind, long offset);

	void acceptVariable(String name, DebugType type, DebugVariableKind kind, long offset);

	void acceptCaughtException(String name, DebugType type, long address);

	void acceptTypeDef(String name, DebugType type);
}
