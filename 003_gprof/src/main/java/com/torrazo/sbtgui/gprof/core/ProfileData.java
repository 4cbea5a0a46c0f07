/*
 * Tracks one gmon profiling output file and the views derived from it. setInput records the file
 * and its modification stamp, saves its path in the plugin preferences, and passes the file on to
 * any call graph or histogram already built. Each getter builds its view on first request and
 * feeds it the current file. Debug symbols are read from the project's first ELF file through its
 * DWARF data and cached by function name until the input changes.
 */
package com.torrazo.sbtgui.gprof.core;

import com.torrazo.sbtgui.gprof.Activator;
import com.torrazo.sbtgui.gprof.dwarf.Dwarf;
import com.torrazo.sbtgui.gprof.dwarf.FunctionSymbolCollector;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;

public class ProfileData {

	private IFile gmon_out = null;
	private long modificationStamp;
	private CallGraph graph = null;
	private LineHistogram lines = null;
	private Histogram functions = null;
	/** Map from function name to IFunctionSymbol */
	private Map symbols = null;

	public static final String GMON_OUT_PATH = "gmon_out_path";

	public IFile getInput() {
		return gmon_out;
	}

	public void setInput(IFile gmon_out) {
		// Setting the same unchanged file again does nothing; setting null clears the input and
		// records a stamp of -1.
		if (this.gmon_out == null || !this.gmon_out.equals(gmon_out)
				|| gmon_out.getModificationStamp() != modificationStamp) {
			this.gmon_out = gmon_out;
			// Dropping the cached symbols makes the next lookupDebugSymbol call reparse for the
			// new input.
			this.symbols = null;
			modificationStamp = gmon_out != null ? gmon_out
					.getModificationStamp() : -1;

			// store the path to gmon_out in the preferences
			if (gmon_out != null) {
				String path = gmon_out.getLocation().toFile().toString();
				IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
				prefs.setValue(GMON_OUT_PATH, path);
			}

			if (graph != null) {
				graph.setInput(gmon_out);
			}

			if (lines != null) {
				lines.setInput(gmon_out);
			}

			if (functions != null) {
				functions.setInput(gmon_out);
			}
		}
	}

	public ICallGraph getCallGraph() {
		if (graph == null) {
			graph = new CallGraph();
			graph.setInput(gmon_out);
		}

		return graph;
	}

	public IHistogram getLineSamples() {
		if (lines == null) {
			lines = new LineHistogram();
			lines.setInput(gmon_out);
		}

		return lines;
	}

	public IHistogram getFunctionSamples() {
		if (functions == null) {
			functions = new Histogram();
			functions.setInput(gmon_out);
		}

		return functions;
	}

	public String getElfFilename() {
		if (gmon_out != null) {
			IProject proj = gmon_out.getProject();
			File[] elfFiles = Activator.getElfFiles(proj.getName());
			// Only the first ELF file listed for the project is used.
			if (elfFiles[0] != null) {
				File f = elfFiles[0];
				// TODO check age of gmon.out versus ELF
				// The ELF name is relative to the project folder, not to the working directory.
				return new File(proj.getLocation().toFile(), f.getPath()).getAbsolutePath();
			}
		}

		return null;
	}

	public IFunctionSymbol lookupDebugSymbol(String function) {
		if (symbols == null) {
			String elfName = getElfFilename();
			// If an IOException is thrown, symbols stays null, so this lookup returns null and the
			// next call tries the parse again.
			try {
				Elf elf = new Elf(elfName);
				Dwarf dbg = new Dwarf(elf);
				FunctionSymbolCollector symreq = new FunctionSymbolCollector();
				dbg.parse(symreq);
				symbols = symreq.getFunctionSymbols();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(symbols != null) {
			return (IFunctionSymbol) symbols.get(function);
		}

		return null;
	}
}
