package com.torrazo.sbtgui.core.environ;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.utils.spawner.EnvironmentReader;

/**
 * Nios2Environ provides the path for Nios 2
 */
public class Nios2Environ {

    /** This class helps to redirect a flow from inputstream to outputstream.
     */
    public static class StreamThread extends Thread {

       	InputStream input;
    	OutputStream output;

    	public StreamThread(InputStream in, OutputStream out) {
    		super();
    		input = in;
    		output = out;
    		setName("StreamThread");
    	}

    	@Override
		public void run() {
    		byte [] buf = new byte[256];
    		int len;

    		try {
    			// A read of -1 ends the copy; any IOException also ends the thread silently.
    			while ((len = input.read(buf)) >= 0) {
    				output.write(buf, 0, len);
    			}
    		} catch (IOException e) {
    		}
    	}
    }
 
    public static void connectStream(InputStream in, OutputStream out) {
        Thread thread = new StreamThread(in, out);
        thread.start();
    }
    
    /**
     * @return True if platform is Windows based.
     */
    public static boolean isWin32() {
        // Same test as isWindows, kept under this name for callers.
        return isWindows(); 
    }
 
    /**
     * @return True if platform is Windows based.
     */
    public static boolean isWindows() {
        final String osName = System.getProperty("os.name").toLowerCase();
        return osName.startsWith("windows");
    }
    /** @return True if JVM is 64 bit Java
     *  used to determine if the libraries are 32 bit based or 64 bit based.
     */
    
    public static boolean is64bit () {
    	final String osArch = System.getProperty("os.arch").toLowerCase();
    	// Checks the JVM architecture, e.g. "amd64" ends with "64", so a 32-bit JVM on a 64-bit OS
    	// reports false.
    	return osArch.endsWith("64");
    }
    
    /** @return the current system environment property.
     *
     * @param variable name of the requested environment variable.
     * @return current value, or an empty string if it is not set
     */
    public static String getEnvironmentProperty(final String variable) {
        // This value is overwritten at once; only the process environment is consulted.
        String setting = System.getProperty(variable);
        setting = EnvironmentReader.getEnvVar(variable);
        if (setting == null) {
            setting = "";
        }

        return setting;
    }

    /**
     * Appends the specified value 'path' with File.separator if it is not already terminated with a File.separator.
     *
     * @param path Unix or Windows style path name.
     */
    public static String appendFileSeparator(String path) {

        /* always append the path separator character to a path. */
        if ((path.length() == 0) || (path.charAt(path.length() - 1) != File.separatorChar)) {
            path += File.separator;
        }

        return path;
    }

    /**
     * Appends the specified value 'path' with '/' if it is not already terminated with a '/'.
     *
     * @param path Unix or Windows style path name.
     */
    public static String appendMixedModeFileSeparator(String path) {

        /* always append the path separator character to a path. */
        if ((path.length() == 0) || (path.charAt(path.length() - 1) != '/')) {
            path += '/';
        }

        return path;
    }

    private static String getCanonicalPath(final String path) {
        // Keeps an unset variable as "" instead of resolving to the working directory.
        if (path.equals("")) {
            return path;
        }

        File file = new File(path);
        String canonicalPath = path;

        try {
            // On failure the input path is returned as given.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {

            // NOP
        }

        return canonicalPath;
    }

    /**
     * Returns the Windows based platform path as a mixed style path.
     *
     * @param path Input file name
     * @return Updated filename in mixed mode style.
     */
    public static String getMixedModePath(String path)  {
        // The pattern is a regex for one backslash, e.g. "C:\a\b" becomes "C:/a/b".
        return path.replaceAll("\\\\", "/");
    }
    
    /** utility method that returns the Cygwin tools bin directory.
     * 
     * @return cygwin tools bin directory on win32. or /usr/bin on linux
     * 
     * @throws EnvironInvalidException
     */
    public static String getCygwinToolsBin() throws EnvironInvalidException {
    	
    	// On Windows the result is QUARTUS_ROOTDIR/bin64/cygwin/bin for a 64-bit JVM, or
    	// bin/cygwin/bin for a 32-bit one.
    	if (isWindows()) {
	        String cygwinTools = Nios2Environ.appendFileSeparator(Nios2Environ.getQuartusRootdir()) +
	        	(Nios2Environ.is64bit() ? "bin64" : "bin") +
	            File.separator + "cygwin" + File.separator + "bin";

	        cygwinTools = getCanonicalPath(cygwinTools);
	        return cygwinTools;
    	}
 
    		return "/usr/bin";
    }
    
    /**
     * @throws EnvironInvalidException
     *
     * @return Quartus root directory taken from QUARTUS_ROOTDIR.
     */
    public static String getQuartusRootdir() throws EnvironInvalidException {

        String quartusRootdir = getEnvironmentProperty("QUARTUS_ROOTDIR");
        quartusRootdir = getCanonicalPath(quartusRootdir);
        
        return quartusRootdir;
    }

    /**
     * Returns the Nios2 simple EDS installation location,
     * derived from the QUARTUS_ROOTDIR environment variable.
     *
     * @return Nios2 EDS path.
     */
    public static String getSopcKitNios2() throws EnvironInvalidException {

        // The EDS lives beside the Quartus root, e.g. /opt/q/quartus gives /opt/q/nios2eds after
        // canonicalisation; with the variable unset this resolves from the working directory.
        String sopcKitNios2 =
                appendFileSeparator(getEnvironmentProperty("QUARTUS_ROOTDIR")) +
                ".." +
                File.separator + "nios2eds";

        return getCanonicalPath(sopcKitNios2);
    }

    /**
     * Returns the location given by the SOPC_KIT_NIOS2TEST environment variable.
     *
     * @return Nios2 test path.
     */
    public static String getSopcKitNios2Test() throws EnvironInvalidException {

        String sopcKitNios2Test = getEnvironmentProperty("SOPC_KIT_NIOS2TEST");
        sopcKitNios2Test = getCanonicalPath(sopcKitNios2Test);
        
        return getCanonicalPath(sopcKitNios2Test);
    }

    /**
     * Returns the Nios2 GNU toolchain bin path
     */
    public static String getNios2GnuToolsBin() throws EnvironInvalidException  {

        // The host folder follows both OS and JVM width, e.g. 64-bit Linux gives
        // bin/gnu/H-x86_64-pc-linux-gnu/bin.
        String gnuToolsBin = appendFileSeparator(getSopcKitNios2()) + "bin" + File.separator + "gnu" + File.separator;

        if (isWindows()) {
            gnuToolsBin += is64bit() ? "H-x86_64-mingw32" : "H-i686-mingw32";
        } else {
            gnuToolsBin += is64bit() ? "H-x86_64-pc-linux-gnu" : "H-i686-pc-linux-gnu";
        }

        gnuToolsBin += File.separator + "bin";
        return getCanonicalPath(gnuToolsBin);
    }

    /**
     * Returns the Nios2 SDK bin path
     */
    public static String getNios2Bin() throws EnvironInvalidException {

        String sopcKit = appendFileSeparator(getSopcKitNios2()) + "bin";
        return getCanonicalPath(sopcKit);
    }
    
    /**
     * Returns the Nios2 Host SDK bin path
     */
    public static String getSdk2Bin() throws EnvironInvalidException {

        String sopcKitSdk2 = appendFileSeparator(getSopcKitNios2()) + "sdk2" + File.separator + "bin";
        return getCanonicalPath(sopcKitSdk2);
    }

    /**
     * Returns the Nios2 Source path
     */
    public static String getNios2Src() throws EnvironInvalidException {
        String source = appendFileSeparator(getNios2Bin()) + "gnu" + File.separator + "src";
        return getCanonicalPath(source);
    }

    /**
     * Converts the properties into a string array of environment in the format
     * <tt>name=value</tt>.
     * 
     * This method is useful to create environment for EXEC based calls.
     * 
     * 
     * @param props
     *            the properties
     * @return the environment in the <tt>name=value</tt> array
     */
    public static String[] convertPropertiesToStrings(Properties props) {
		// Stays null only when the enumeration is null; an empty Properties gives an empty array.
		String[] envp = null;
		ArrayList<String> envList = new ArrayList<String>();
		Enumeration<?> names = props.propertyNames();
		if (names != null) {
			while (names.hasMoreElements()) {
				String key = (String) names.nextElement();
				// propertyNames includes defaults, so inherited entries are exported too.
				envList.add(key + "=" + props.getProperty(key));
			}
			envp = envList.toArray(new String[envList.size()]);
		}
		return envp;
	}

	/**
	 * Prepends the value to every entry of the variable in env. Entries are of the
	 * form {@code VARNAME=original_value}. If the variable is not present it is
	 * added with the given value.
	 * @param env
	 *            the env list
	 * @param varName
	 *            the environment variable name to extend
	 * @param value
	 *            the value to add to the environment
	 * @param separator
	 *            the value separator of the environment variable
	 * @return the new environment
	 */	
	public static String [] appendToEnv(String[] env, String varName, String value,
			String separator) {
		List<String> newEnv = new ArrayList<String>();
		String varNamePrefix = varName + "=";

		// search all thru elements and append the variable.
		boolean foundVariable = false;
		// Every matching entry is prefixed, e.g. PATH=/b with value /a and ":" gives PATH=/a:/b;
		// the original order is kept.
		for (String e : env) {
			if (e.startsWith(varNamePrefix)) {
				foundVariable = true;
				newEnv.add(varNamePrefix
						+ value
						+ separator
						+ e.substring(varNamePrefix
								.length()));
			} else {
				newEnv.add(e);
			}
		}

		if (!foundVariable) {
			// A missing variable is appended at the end with no separator.
			newEnv.add(varNamePrefix + value);
		}
		return newEnv.toArray(new String[0]);
	}
}
