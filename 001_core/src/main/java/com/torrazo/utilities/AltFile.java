package com.torrazo.utilities;

import com.torrazo.sbtgui.core.environ.CygPath;
import com.torrazo.sbtgui.core.environ.Nios2Environ;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Path and file helpers for the command lines given to the Nios II tools.
 */
public class AltFile {

	/**
	 * @return the path with every backslash turned into a forward slash
	 */
	public static String goodSlash(String path) {
		return Nios2Environ.getMixedModePath(path);
	}

	/**
	 * @return the path ending with one slash; a path ending with '/' or '\' is returned unchanged
	 */
	public static String ensureTrailingSlash(String path) {
		// An empty path comes back as "/".
		if (path.endsWith("/") || path.endsWith("\\"))
			return path;
		return path + "/";
	}

	/**
	 * @return the path without the slashes ('/' or '\') it ends with
	 */
	public static String quellTrailingSlash(String path) {
		int end = path.length();
		// Strips every trailing separator: "a//" gives "a", and "/" gives "".
		while (end > 0 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\'))
			end--;
		return path.substring(0, end);
	}

	/**
	 * @return the path with a trailing separator added when it names an existing directory
	 */
	public static String ensureDirectorySlash(String path) {
		// A path that is not an existing directory, or already ends in a separator, is returned
		// unchanged.
		if (new File(path).isDirectory() && !path.endsWith("/") && !path.endsWith(File.separator))
			return path + File.separator;
		return path;
	}

	/**
	 * @return the canonical form of the path, or its absolute form when it can't be resolved
	 */
	public static String getCanonicalPath(String path) {
		File file = new File(path);
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			// The absolute form keeps "." and ".." unresolved.
			return file.getAbsolutePath();
		}
	}

	/**
	 * @return the path as a Cygwin tool reads it (translated by cygpath on Windows; unchanged
	 *         elsewhere, or when cygpath can't be used)
	 */
	public static String cygwinPath(String path) {
		try {
			return CygPath.getCygPathToUnix().getFileName(path);
		} catch (IOException e) {
			return path;
		}
	}

	/**
	 * @return the whole content of the file, in the platform's default charset
	 */
	public static String readFile(String path) throws IOException {
		// Decoded with the default charset, so non-ASCII content may read differently per
		// platform.
		return new String(Files.readAllBytes(Paths.get(path)));
	}
}
