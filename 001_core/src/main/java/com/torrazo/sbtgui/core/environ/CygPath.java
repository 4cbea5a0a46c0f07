package com.torrazo.sbtgui.core.environ;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.eclipse.cdt.utils.spawner.ProcessFactory;

/** CygPath translates Windows/Unix paths to cygwin compatible paths and vice versa.
 */
public class CygPath  {
	private static CygPath toUnix = null;
	private static CygPath toWindows = null;
	
	private Process cygpath;
	private BufferedWriter stdin;
	private BufferedReader stdout;

	private CygPath(boolean toUnix) throws IOException {
		
		if (Nios2Environ.isWin32() == true) {
			// The TYPE slot is overwritten below; "--file -" makes cygpath read one path per line
			// from stdin, so one process serves every call.
			String[] args = {Nios2Environ.getCygwinToolsBin() + "/" + "cygpath", "TYPE", "--file", "-"};
			if (toUnix == true) {
				args[1] = "--unix";
			} else {
				args[1] = "--windows";
			}
			try {
				cygpath = ProcessFactory.getFactory().exec(args);
		    	// Setup i/o streams.
				stdin = new BufferedWriter(new OutputStreamWriter(cygpath.getOutputStream()));
				stdout = new BufferedReader(new InputStreamReader(cygpath.getInputStream()));
				// Stderr is drained on its own thread so a full error pipe cannot stall the
				// process.
				Nios2Environ.connectStream(cygpath.getErrorStream(), System.err);
			} catch (IOException e) {
				// A null process makes getFileName return its input unchanged, so a failed start
				// degrades to no translation.
				cygpath = null;
			}
		} else {
			cygpath = null;
		}
	
	}
	/** Get a CygPath object to translate windows paths to unix.
	 * @throws IOException 
	 */
	public static CygPath getCygPathToUnix() throws IOException {
		// Lazy singleton with no locking; concurrent first calls can each start a process.
		if (toUnix == null) {
			toUnix = new CygPath(true);
		}
		return toUnix;
	}
	
	/** Get a CygPath object to translate unix paths to windows.
	 * @throws IOException 
	 */
	public static CygPath getCygPathToWindows() throws IOException {
		if (toWindows == null) {
			toWindows = new CygPath(false);
		}
		return toWindows;
	}

	/*
	 * submit a file name to the cygpath daemon and block until the
	 * output file name is read back.
	 * 
	 * @param fileName 
	 */
	public String getFileName(String fileName) throws IOException {
		
		// Off Windows, or when the process failed to start, paths pass through untouched.
		if (cygpath == null) {
			return fileName;
		}
		
		// Write the file name to translate to the cygpath process.
		this.stdin.write(fileName  + "\n");
		// Without the flush the line stays buffered and readLine below blocks forever.
		this.stdin.flush ();

		// Read back output stream.
		String output = stdout.readLine();
		if (output != null) {
			return output.trim();
		}
		
		// A null line means cygpath closed its output, so no answer will ever come.
		throw new IOException();
	}

	private void dispose() {
		try {
			stdout.close();
			stdin.close();
			cygpath.getErrorStream().close();
		} catch (IOException e) {

		}
		cygpath.destroy();
	}

}
