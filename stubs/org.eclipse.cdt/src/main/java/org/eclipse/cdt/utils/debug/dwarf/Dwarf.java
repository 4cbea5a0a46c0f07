/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.utils.debug.dwarf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.utils.debug.IDebugEntryRequestor;
import org.eclipse.cdt.utils.elf.Elf;

/**
 * Reads the compilation units, functions and line statements of an ELF file. The line table
 * (DWARF .debug_line) is decoded by binutils' "objdump --dwarf=decodedline"; function names and
 * address ranges come from the ELF symbol table.
 */
public class Dwarf {

	private final Elf elf;

	/**
	 * @param exe the ELF file
	 * @throws IOException when it has no DWARF line information
	 */
	public Dwarf(Elf exe) throws IOException {
		elf = exe;
		if (exe.getSectionByName(".debug_line") == null) { //$NON-NLS-1$
			throw new IOException("No DWARF line information in " + exe.getFilename()); //$NON-NLS-1$
		}
	}

	/**
	 * A row of the line table.
	 */
	private static class Row {
		String unit;
		int line;
		long address;
	}

	/**
	 * Hands the entries to the requestor: per compilation unit, each function whose start has a
	 * line row, with the statements inside it.
	 */
	public void parse(IDebugEntryRequestor requestor) throws IOException {
		List<Row> rows = lineTable();
		Elf.Symbol[] symbols = elf.getSymbols();
		String unit = null;
		long unitEnd = 0;
		for (Elf.Symbol s : symbols) {
			if (s.type != Elf.Symbol.STT_FUNC || s.size == 0 || s.shndx == 0) {
				continue;
			}
			long end = s.value + s.size;
			List<Row> inside = new ArrayList<Row>();
			for (Row r : rows) {
				if (r.address >= s.value && r.address < end) {
					inside.add(r);
				}
			}
			if (inside.isEmpty()) {
				continue;
			}
			String u = inside.get(0).unit;
			if (!u.equals(unit)) {
				if (unit != null) {
					requestor.exitCompilationUnit(unitEnd);
				}
				unit = u;
				requestor.enterCompilationUnit(unit, s.value);
			}
			requestor.enterFunction(s.name, null, s.bind == Elf.Symbol.STB_GLOBAL, s.value);
			for (Row r : inside) {
				requestor.acceptStatement(r.line, r.address);
			}
			requestor.exitFunction(end);
			unitEnd = end;
		}
		if (unit != null) {
			requestor.exitCompilationUnit(unitEnd);
		}
	}

	private List<Row> lineTable() throws IOException {
		List<Row> rows = new ArrayList<Row>();
		// CDT's Dwarf decodes the sections itself. This one needs objdump on the PATH, and if
		// objdump cannot start, parse throws IOException.
		Process p = new ProcessBuilder("objdump", "--dwarf=decodedline", elf.getFilename()).redirectErrorStream(true) //$NON-NLS-1$ //$NON-NLS-2$
				.start();
		String unit = ""; //$NON-NLS-1$
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				String[] f = line.trim().split("\\s+"); //$NON-NLS-1$
				if (line.startsWith("CU: ") || (f.length == 1 && (line.endsWith(":") || line.endsWith(":[++]")))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					unit = line.replaceFirst("^CU: ", "").replaceFirst(":(\\[\\+\\+\\])?$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				} else if (f.length >= 3 && f[1].matches("\\d+") && f[2].startsWith("0x")) { //$NON-NLS-1$ //$NON-NLS-2$
					Row row = new Row();
					row.unit = unit;
					row.line = Integer.parseInt(f[1]);
					row.address = Long.parseLong(f[2].substring(2), 16);
					rows.add(row);
				}
			}
		}
		try {
			p.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return rows;
	}
}
