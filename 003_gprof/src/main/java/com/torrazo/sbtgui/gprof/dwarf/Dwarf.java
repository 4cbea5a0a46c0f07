package com.torrazo.sbtgui.gprof.dwarf;

import java.io.IOException;

import org.eclipse.cdt.utils.elf.Elf;

/**
 * DWARF debug information reader of the profiler: reads the compilation units, functions and
 * line statements of an ELF file and hands them to an IDebugEntryRequestor such as
 * FunctionSymbolCollector through parse.
 */
public class Dwarf extends org.eclipse.cdt.utils.debug.dwarf.Dwarf {

	/**
	 * @param exe the ELF file to read the debug information of
	 * @throws IOException if the ELF file cannot be read
	 */
	public Dwarf(Elf exe) throws IOException {
		// This subclass adds no behaviour; reading and parsing are all done by CDT's reader.
		super(exe);
	}
}
