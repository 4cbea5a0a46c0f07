package com.torrazo.utilities;

import com.torrazo.sbtgui.core.environ.Nios2Environ;

import java.io.File;

/**
 * Where the Quartus programs are installed, taken from <tt>QUARTUS_ROOTDIR</tt>.
 */
public class QuartusPlatform {

	/**
	 * @return <tt>$QUARTUS_ROOTDIR/bin64</tt> on a 64-bit JVM when that folder exists, else
	 *         <tt>$QUARTUS_ROOTDIR/bin</tt>, with forward slashes
	 */
	public static String getQuartusToolDir() {
		String root = AltFile.ensureTrailingSlash(Nios2Environ.getQuartusRootdir());
		// Both must hold; a 64-bit JVM without a bin64 folder falls back to bin.
		if (Nios2Environ.is64bit() && new File(root + "bin64").isDirectory())
			return AltFile.goodSlash(root + "bin64");
		return AltFile.goodSlash(root + "bin");
	}
}
