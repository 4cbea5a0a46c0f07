package com.torrazo.sbtgui.core.utils;

import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

/**
 * PathUtils is a utility class that handles converting relative to cwd relative to absolute-relative, and vice-versa
 * 
 *
 */
public class PathUtils {
	


	/**
	 * convert a cwd relative path to a relative-relative path
	 * 
	 * ex: if: cwdRelativeFileToConvert = ./dir1/file
	 *     and cwdRelativeBaseFile      = ./dir2/file
	 *     
	 *     then return ../dir1/file
	 * 
	 * @throws IOException
	 */
	public static String convertToRelativePath(File cwdRelativeFileToConvert, File cwdRelativeBaseFile) throws IOException {
		return convertToRelativePath(cwdRelativeFileToConvert.getPath(), cwdRelativeBaseFile.getPath(), true);
	}

	/**
	 * 
	 * 
	 * if the cwdRelativePathToConvert is an absolute path and forceConversion is false
	 * then return it unchanged
	 * 
	 * @param cwdRelativePathToConvert
	 * @param cwdRelativeBasePath
	 * @param forceConversion if true then also convert an absolute path to a relative path
	 * @throws IOException
	 */
	public static String convertToRelativePath(String cwdRelativePathToConvert, String cwdRelativeBasePath, boolean forceConversion) throws IOException {
		if (cwdRelativePathToConvert == null)
			return null;
		if (cwdRelativeBasePath == null)
			return cwdRelativePathToConvert;
			
		Stack<String> stackConvertFile  = new Stack<String>();
		Stack<String> stackBasePathDir   = new Stack<String>();
		
		File cwdRelativePathToConvertFile = new File(cwdRelativePathToConvert);
		File relativeBasePathFile = new File(cwdRelativeBasePath);
		
		// Paths on different drives or roots can't be made relative, so the input is returned as
		// given.
		if (checkForDifferentRootDrives(cwdRelativePathToConvertFile, relativeBasePathFile)) {
			return cwdRelativePathToConvert;			
		}
		
		if (!forceConversion) {
			// now if the cwdRelativePathToConvert is an absolute path then return it unchanged 
			if ( cwdRelativePathToConvertFile.isAbsolute() ) {
				return cwdRelativePathToConvert;
			}
		}
		
		File cwdRelativePathToConvertParentFile = null; 
		
		// isDirectoryPath treats a name with no dot after its last slash as a directory, even if
		// it does not exist.
		if ( isDirectoryPath(cwdRelativePathToConvert) ) 
		{ 
			cwdRelativePathToConvertParentFile = cwdRelativePathToConvertFile.getCanonicalFile(); 
		} else {
			cwdRelativePathToConvertParentFile = cwdRelativePathToConvertFile.getCanonicalFile().getParentFile();
		}		
		
		// Each ancestor is pushed, ending with the root. The root's name is empty, so its path is
		// used, e.g. "C:\\" or "/". The top of the stack is therefore the root, and popping walks
		// down from it.
		while (cwdRelativePathToConvertParentFile != null) {
			String segment = cwdRelativePathToConvertParentFile.getName();
			if (segment.equals("")) {
				segment = cwdRelativePathToConvertParentFile.getPath();
			}
			
			if (segment.equals(".")) {
				// ignore '.' 
			}  else {
				stackConvertFile.push(segment);
			}
			cwdRelativePathToConvertParentFile = cwdRelativePathToConvertParentFile.getParentFile();
		}
		
		File absoluteBasePathParentFile = null;
		File absoluteBasePathFile = relativeBasePathFile.getCanonicalFile();
		if ( isDirectoryPath(cwdRelativeBasePath) ) 
		{ 
			absoluteBasePathParentFile = absoluteBasePathFile.getCanonicalFile(); 
		} else {
			absoluteBasePathParentFile = absoluteBasePathFile.getParentFile();
		}
		
		while (absoluteBasePathParentFile != null) {
			String segment = absoluteBasePathParentFile.getName();
			if (segment.equals("")) {
				segment = absoluteBasePathParentFile.getPath();
			}
			
			// skip a '.'
			if (segment.equals(".")) {
			} else {
				stackBasePathDir.push(segment);
			}
			absoluteBasePathParentFile = absoluteBasePathParentFile.getParentFile();
		}
		
		// Removes the shared prefix from the root down. What is left on the base stack is the
		// number of ".." steps. For example, base /a/b/c against /a/x/f leaves b and c, giving
		// "../../x/f".
		while ( !stackBasePathDir.empty() && 
				!stackConvertFile.empty() &&
				(stackConvertFile.peek().equals(stackBasePathDir.peek())) ) {
			// now remove common from the top
			stackConvertFile.pop();
			stackBasePathDir.pop();
		}	
		
		// now if both files are root files "./"  to following while loops wouldn't run
		// so create a "./" file and then do the while loops.
		File relativeFile = null;
		// Same directory on both sides leaves relativeFile null, so it is seeded with "./" to
		// produce a result.
		if (isDirectoryPath(cwdRelativePathToConvert) && stackBasePathDir.empty() && stackConvertFile.empty()) {
			relativeFile = new File("./");
		}
		
		// now for each dot dot path segment on the basePath stack
		// represents a dot dot from the file to convert
		while ( !stackBasePathDir.empty() ) {
			// put dot dot from file to convert
			stackBasePathDir.pop();
			// for each directory in the base we need to go up in the file
			relativeFile = new File(relativeFile, "..");
		}

		// add in remaining file path segments
		while ( !stackConvertFile.empty() ) {
			String popped = stackConvertFile.pop();
			relativeFile = new File(relativeFile, popped);
		}
		
		if (isDirectoryPath(cwdRelativePathToConvert) == false) {
			// For a file path, only the parent directories were pushed, so the file name is added
			// back here.
			relativeFile = new File(relativeFile, cwdRelativePathToConvertFile.getName());
		}
		// now use File full path parser to convert path to correct platform
		
		String relativePath = null;
		if (relativeFile != null) {
			relativePath = relativeFile.getPath();
			// preserve ending '/'
			relativePath = AltFile.ensureDirectorySlash(relativePath);
			// convert to Unix separators
			relativePath = relativePath.replace(File.separatorChar, '/');
		}
		
		return relativePath;
	}
	
	public static boolean checkForDifferentRootDrives (File cwdRelativePathToConvertFile, File relativeBasePathFile) {
		boolean haveDifferentDrives = false;
		// roots are only compared when both files/dirs are absolute
		if (cwdRelativePathToConvertFile.isAbsolute() && relativeBasePathFile.isAbsolute()) {
			File tmpFile = cwdRelativePathToConvertFile.getParentFile();
			File rootFile1 = null;
			while (tmpFile != null) {
				rootFile1 = tmpFile;
				tmpFile = tmpFile.getParentFile();
			}
			tmpFile = relativeBasePathFile.getParentFile();
			File rootFile2 = null;
			while (tmpFile != null) {
				rootFile2 = tmpFile;
				tmpFile = tmpFile.getParentFile();
			}
			// Defaults to different drives. If either root can't be found, for example with a
			// parentless path, the paths count as different.
			haveDifferentDrives = true;
			// Roots are compared without regard to case, so "c:\\" and "C:\\" count as the same
			// drive.
			if (rootFile1 != null && rootFile2 != null && rootFile1.getPath().toLowerCase().equals(rootFile2.getPath().toLowerCase())) {
				haveDifferentDrives = false; // OK same drive
			}
		}
		return haveDifferentDrives;
	}
	
	private static boolean isDirectoryPath(String cwdRelativePathToConvert) {
		File cwdRelativePathToConvertFile = new File(cwdRelativePathToConvert);
			if (cwdRelativePathToConvertFile.isDirectory()) {
				return true;
			}
			if (cwdRelativePathToConvertFile.isFile()) {
				return false;
			}
		String path = AltFile.getCanonicalPath(cwdRelativePathToConvert);
		path = AltFile.goodSlash(path);
		int lastSlash = path.lastIndexOf("/");
		// The dot check uses the canonical path. A directory named "v1.2" counts as a file unless
		// it already exists.
		int lastDot = path.lastIndexOf(".");
		if (lastDot > lastSlash) {
			return false;
		}
		return true;
	}



    /**
     * Converts a path relative to relativeBasePath to an absolute path with '/' separators.
     * If an absolute path was passed, it will be left as is.
     * Returns null if the path is relative and relativeBasePath is null.
     * 
     * @throws IOException
     */
    public static String convertToAbsolutePath(File relativeBasePath, String relativePathToConvert) 
    throws IOException, RuntimeException {
    	
    	if (relativePathToConvert == null) {
    		return null;
    	}
    	
    	String absolutePath = relativePathToConvert;
    	File relativePathFileToConvert = new File(relativePathToConvert);

    	if (!relativePathFileToConvert.isAbsolute()) {
    		if (relativeBasePath == null)
    			return null;
    		
    		String relativeBaseParentPath = relativeBasePath.getCanonicalFile().getParent();
    		// When the base is an existing directory, it is used itself. Otherwise its parent is
    		// used, so a makefile path resolves against its folder.
    		if (relativeBasePath.isDirectory()) {
    			relativeBaseParentPath = relativeBasePath.getCanonicalFile().getCanonicalPath();
    		}
    		
    		if (relativeBaseParentPath == null) {
    			throw new IOException(relativeBasePath + " does not have a parent directory");
    		}
    		
    		relativeBaseParentPath = relativeBaseParentPath + File.separator + relativePathToConvert;
    		File relativeBaseParentFile = new File(relativeBaseParentPath);
    		// Canonicalizing removes "." and ".." segments. For example, "/p/bsp" plus "../app"
    		// becomes "/p/app".
    		absolutePath = relativeBaseParentFile.getCanonicalPath();
    		absolutePath = absolutePath.replace(File.separatorChar, '/');
    	}
    	return absolutePath;
    }

}
