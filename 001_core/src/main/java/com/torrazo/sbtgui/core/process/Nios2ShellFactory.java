/*
 * Starts external commands with an environment whose PATH has the Nios II and Quartus tool
 * directories placed in front. The constructor builds that environment once. It then splits both
 * the extended PATH and this JVM's own PATH into search lists. getFactory lazily creates one
 * shared instance, using the Windows subclass when Nios2Environ reports Win32. run tries the plain
 * PATH first, and adds a directory to the name only when the extended PATH alone finds it.
 */
package com.torrazo.sbtgui.core.process;

import com.torrazo.sbtgui.core.environ.Nios2Environ;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Nios2ShellFactory implements IShellFactory {
	
	/**
	 * Matches a name to a file named the name plus .EXE, ignoring case, so 'make' matches
	 * make.exe.
	 */
	public static class Nios2WindowsShellFactory extends Nios2ShellFactory implements IShellFactory {
		
		final static String EXE_EXTENSION = ".EXE";
		
		protected Nios2WindowsShellFactory() {
		}

		@Override
		protected boolean isMatchingExecutable(final String baseStr, final File file) {
			final String fileStr = file.getName().toUpperCase();
			return fileStr.equals(baseStr.toUpperCase() + EXE_EXTENSION);
		}

	}
	
	final static String PS = System.getProperty("path.separator"); // PathSeparator
	final static String FS = File.separator; // FileSeparator
    final static String PATH = "PATH"; 
	
    /**
     * Created on the first getFactory call and reused after that.
     */
    static IShellFactory singleton = null;
    /**
     * Directories from the extended PATH; a name found only here is run with this directory in
     * front.
     */
    final List<String> executableSearchPaths;
    /**
     * Directories from this JVM's own PATH; a name found here is run as given.
     */
    final List<String> defaultExecutableSearchPaths;
	final List<String> env;

	final static String SOPC_KIT_NIOS2 = "SOPC_KIT_NIOS2";
	final static String QUARTUS_ROOTDIR = "QUARTUS_ROOTDIR";

    protected Nios2ShellFactory() {
        env = new ArrayList<String>();
		// The environment must be built first, since executableSearchPaths is split from the PATH
		// inside it.
		Map<String, String> envMap = getNios2EnvironmentMap();
		env.addAll(mapToList(envMap));
        executableSearchPaths = new ArrayList<String>();
        defaultExecutableSearchPaths = new ArrayList<String>();
        String userPath = getEnvVar(envMap, PATH);
        if ((userPath != null) && (userPath.length() > 0)) {
            // For example, on Unix '/a/bin:/usr/bin' splits on ':' into two directories; an empty
            // or missing PATH leaves the list empty.
            String[] paths = userPath.split(PS);
        executableSearchPaths.addAll(Arrays.asList(paths));
        }
        // the system PATH; commands found there are run without an explicit path
         String defaultSystemPath = getEnvVar(System.getenv(), PATH);
        if ((defaultSystemPath != null) && (defaultSystemPath.length() > 0)) {
            String[] paths = defaultSystemPath.split(PS);
        defaultExecutableSearchPaths.addAll(Arrays.asList(paths));
        }
        }
	
    // Returns the directory in the search path that contains the executable, or null if none does
    protected String searchForExecutable(final String baseStr, final List<String> searchPath) {
		// Skips entries that are not existing directories or cannot be listed. The first match in
		// list order wins and its parent directory is returned; null means no match.
		if ((searchPath == null) || (searchPath.size() == 0))
			return null;
		
		for (final String path : searchPath) {
			final File dir = new File(path);
			if (!dir.isDirectory() || !dir.exists())
				continue;
				
			final File[] files = dir.listFiles();
			if (files == null)
				continue;
			for (final File file : files) {
				if (isMatchingExecutable(baseStr, file))
					return file.getParent();		
			}
		}
		
		return null;
    }

    protected boolean isMatchingExecutable(final String baseStr, final File file) {
		return file.getName().equals(baseStr);
	}

	protected List<String> mapToList(Map<String,String> map) {
		List<String> mapList = new ArrayList<String>();
		for (String key : map.keySet()) {
			// Each entry becomes KEY=value, the form Runtime.exec takes for its environment array.
			final String str = key + "=" + map.get(key);
			mapList.add(str);
		}
		return mapList;
    }
	
    // search for environment variable name
    // compared in upper case, since environment names are case insensitive on Windows
    protected String getEnvVarName(Map<String, String> envMap, String envVarUpper)
    {
        for (String mapKey : envMap.keySet())
        {
            // Returns the first key equal to the name when case is ignored, so 'Path' is found for
            // PATH.
            if (mapKey.toUpperCase().equals(envVarUpper.toUpperCase()))
            {
                return mapKey;
            }
        }
        return null;
    }

    // look up an environment variable value, ignoring the case of its name
    protected String getEnvVar(Map<String, String> envMap, String envVarUpper)
    {
        final String envVarName = getEnvVarName(envMap, envVarUpper);
        // Null means no key matched; a variable that exists with an empty value comes back as an
        // empty string.
        return ((envVarName == null) || (envVarName.length() == 0)) ? null : envMap.get(envVarName);
    }

	public static IShellFactory getFactory() {
		if (singleton == null) {
			if (Nios2Environ.isWin32()) {
				singleton = new Nios2WindowsShellFactory();
			} else {
				singleton = new Nios2ShellFactory();
			}
		}
		return singleton;
    }

	/* (non-Javadoc)
	 * @see com.torrazo.sbtgui.core.process.IShellFactory#run(java.lang.String, java.io.File)
	 */
	public Process run(String command, File dir) throws IOException {
		// Splits on single spaces only, so an argument containing a space is split too, and two
		// adjacent spaces give an empty argument.
		return run(command.split(" "), dir);
	}

    public Process run(String[] command, File dir) throws IOException {
        final String name = command[0];
        final File cmd = new File(name);
		final String[] newCommand;
		
		// Absolute paths, and names found on the plain PATH, run unchanged. Only a name found
		// solely in the extended PATH gets a directory in front.
		if (cmd.isAbsolute()) {
			newCommand = command;
        } else {
            String exePath;
            exePath = searchForExecutable(name, defaultExecutableSearchPaths);
            if ((exePath != null) && (exePath.length() > 0)) {
                newCommand = command;
            } else {
                exePath = searchForExecutable(name, executableSearchPaths);
                // if we found anything in the path, we will insert it before "name"
                if ((exePath != null) && (exePath.length() != 0)) {
                    // Example: 'tool' found in /opt/n/bin becomes /opt/n/bin/tool, followed by the
                    // remaining arguments.
                    final List<String> list = new ArrayList<String>();
                    if (!exePath.endsWith(FS)) {
                        exePath += FS;
                    }
                    exePath += name;
                    list.add(exePath);
                    if (command.length > 1) {
                        for (int i = 1; i < command.length; i++) {
                            list.add(command[i]);
                        }
                    }
                    newCommand = list.toArray(new String[0]);
                } else {
                    newCommand = command;
                }
			}
		}
		
		return Runtime.getRuntime().exec(newCommand, env.toArray(new String[0]), dir);
	}

    // builds the process environment with the Nios II and Quartus tool paths prepended to PATH
    protected Map<String, String> getNios2EnvironmentMap() {
		// System.getenv returns an unmodifiable map, so a new map is filled below instead of this
		// one being edited.
		Map<String, String> envMap = System.getenv();
        String path = "";

        path = getEnvVar(envMap, PATH);

        if (path == null) {
            path = "";
        }
		String nios2Sdk2Bin = AltFile.ensureTrailingSlash(Nios2Environ.getSdk2Bin());
		String nios2Bin = AltFile.ensureTrailingSlash(Nios2Environ.getNios2Bin());

        // note that there is no trailing slash on the GNU tools path
        String nios2GnuToolsBin = AltFile.quellTrailingSlash(Nios2Environ.getNios2GnuToolsBin());
		// Each directory is passed through goodSlash and followed by the path separator, so the
		// pieces can be joined directly.
		nios2Sdk2Bin = AltFile.goodSlash(nios2Sdk2Bin) + PS;
		nios2Bin = AltFile.goodSlash(nios2Bin) + PS;
		nios2GnuToolsBin = AltFile.goodSlash(nios2GnuToolsBin) + PS;
		// note the path sequencing here...
		String nios2Paths = nios2Sdk2Bin + nios2Bin + nios2GnuToolsBin;

		// get $QUARTUS_ROOTDIR\bin and
		// $QUARTUS_ROOTDIR\sopc_builder\bin
		// note that there is no trailing slashes here
		String quartusBin = AltFile.ensureTrailingSlash(Nios2Environ.getQuartusRootdir()) + "bin";
        String quartusSopcBuilderBin = AltFile.ensureTrailingSlash(Nios2Environ.getQuartusRootdir())
                + "sopc_builder" + File.separator + "bin";
        String quartusSopcBuilderModelBin = AltFile.ensureTrailingSlash(Nios2Environ.getQuartusRootdir())
                + "sopc_builder" + File.separator + "model" + File.separator + "bin";

        String quartusBinCygwin = AltFile.quellTrailingSlash(Nios2Environ.getCygwinToolsBin());
		quartusBin = AltFile.goodSlash(quartusBin) + PS;
		quartusSopcBuilderBin = AltFile.goodSlash(quartusSopcBuilderBin) + PS;
		quartusSopcBuilderModelBin = AltFile.goodSlash(quartusSopcBuilderModelBin) + PS;
		quartusBinCygwin = AltFile.goodSlash(quartusBinCygwin) + PS;
		// note the path sequencing here...
		String quartusPaths = quartusBin + quartusSopcBuilderBin + quartusSopcBuilderModelBin;
		// The final PATH order is the SDK bin, the Nios II bin, the GNU tools, then (on Win32
		// only) Cygwin, then Quartus bin, sopc_builder/bin and sopc_builder/model/bin, then the
		// original PATH. Earlier entries win lookups.
		if (Nios2Environ.isWin32()) {
			quartusPaths = quartusBinCygwin + quartusPaths;
		}
		
		// the tool paths go before the existing PATH
		path = nios2Paths + quartusPaths + path;

		// copy the environment, replacing PATH and normalizing $SOPC_KIT_NIOS2 and $QUARTUS_ROOTDIR
		final Map<String, String> newEnvMap = new HashMap<String, String>();
		// Names are compared in upper case, so a 'Path' key is replaced too. If no PATH key
		// exists, the built path is never added.
		for (String key : envMap.keySet()) {
			final String keyUpperCase = key.toUpperCase();
			if (keyUpperCase.equals(PATH)) {
				newEnvMap.put(key, path);
			} else if (keyUpperCase.equals(SOPC_KIT_NIOS2)) {
				// Only these two values get their separators changed; every other variable is
				// copied as it is.
				final String value = AltFile.goodSlash(envMap.get(key));
				newEnvMap.put(key, value);
			} else if (keyUpperCase.equals(QUARTUS_ROOTDIR)) {
				final String value = AltFile.goodSlash(envMap.get(key));
				newEnvMap.put(key, value);
			} else {
				newEnvMap.put(key, envMap.get(key));
			}
		}
		
		return newEnvMap;
    }

}
