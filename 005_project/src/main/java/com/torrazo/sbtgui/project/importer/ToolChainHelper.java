/*
 * Maps the toolchain enum to localized display strings and back, and picks a toolchain from the
 * host OS name. It also reads a Makefile's version and finds the cross compiler. That last step
 * locates the BSP directory named in the Makefile and reads SETTINGS_FILE from the BSP's own
 * Makefile. It then runs nios2-bsp-query-settings on that file and takes the value of the
 * "make.as" setting from its output.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.core.commandline.Executable;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.core.utils.MakefileUtils;
import com.torrazo.sbtgui.project.Messages;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that is able to query the Makefile and user host 
 * machine to determine the appropriate toolchain. 
 * 
 */
public class ToolChainHelper implements IToolChainHelper {

	/**
	 * Message keys whose localized strings become each toolchain's display name.
	 */
	public static enum Message {

		MINGW_GCC4, LINUX_GCC4;
	}

	public static Messages m = new Messages(ToolChainHelper.class);

	Map<TOOLCHAIN, String> toolChainMap = new HashMap<TOOLCHAIN, String>();
	Map<String, TOOLCHAIN> toolChainMapRev = new HashMap<String, TOOLCHAIN>();

	@Override
	public Map<TOOLCHAIN, String> getToolchainMap() {
		return this.toolChainMap;
	}

	public Map<String, TOOLCHAIN> getToolchainRevMap() {
		return this.toolChainMapRev;
	}

	/**
	 * Fills both maps with the same two pairs so they stay inverse. If the two message strings
	 * were equal, the reverse map would keep only LINUX_GCC4.
	 */
	ToolChainHelper() {
		toolChainMap.put(TOOLCHAIN.MINGW_GCC4,
				m.getString(Message.MINGW_GCC4));
		toolChainMap.put(TOOLCHAIN.LINUX_GCC4,
				m.getString(Message.LINUX_GCC4));

		toolChainMapRev.put(m.getString(Message.MINGW_GCC4),
				TOOLCHAIN.MINGW_GCC4);
		toolChainMapRev.put(m.getString(Message.LINUX_GCC4),
				TOOLCHAIN.LINUX_GCC4);
	}

	@Override
	public TOOLCHAIN getMakefileToolchain(File makefile) throws IOException {
		// decided by the host OS only; any non-Windows host gets LINUX
		if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
			return TOOLCHAIN.MINGW_GCC4;
		} else {
			return TOOLCHAIN.LINUX_GCC4;
		}
	}

	public String getMakefileVersion(File makefile) throws IOException {
		return MakefileUtils.extractVersion(makefile);
	}
	
	/**
	 * The parameter is the BSP directory, not a file; its own Makefile is read for SETTINGS_FILE.
	 * Returns null when that key is missing or the command exits non-zero. The last Executable
	 * argument is true only on Windows hosts.
	 */
	private String getCrossCompileFromBsp(File makefile) throws IOException {
		
		String crosscompiler = null;
		String settingsFile = MakefileUtils.extractKeyValue(new File(makefile, "Makefile"), "SETTINGS_FILE");
		if (settingsFile == null) {
			return null;
		}
		Executor exec = new Executor();
		IResult result = exec.exec(new Executable("nios2-bsp-query-settings --settings " + settingsFile  + " --get-all --show-names", makefile, System.getProperty("os.name").startsWith("Windows")));

		if (result.getReturnCode() != 0) {
			return null;
		}
		
		// Takes the first stdout line containing "make.as ", drops its first space-separated
		// token, and joins the rest with no separator. For example, "make.as foo" gives "foo", and
		// "make.as a b" gives "ab".
		String[] lines = result.getStdout().split("\n");
		for (String line: lines) {
			if (line.contains("make.as ")) {
				crosscompiler = "";
				String[] token = line.split(" ");
				for (int i = 1; i < token.length; i++) {
					crosscompiler += token[i];
				}
				return crosscompiler;
			}
		}
		// Still null here when no line matched.
		return crosscompiler;
	}

	public String getCrossCompiler(File makefile) throws IOException {

		// get bsp location from make file
		String bsp = MakefileUtils.extractBspLocation(makefile);
		// An absolute BSP path is used as is, and a relative one is resolved against the
		// Makefile's directory. For example, /w/app/Makefile with "../bsp" gives /w/app/../bsp.
		// Without a BSP entry, the Makefile's own directory is treated as the BSP directory.
		if (bsp != null) {
			if (new File(bsp).isAbsolute()) {
				return getCrossCompileFromBsp(new File(bsp));
			} else {
				return getCrossCompileFromBsp(new File(makefile.getParentFile(), bsp));
			}
		} else {
			return getCrossCompileFromBsp(makefile.getParentFile());
		}		
	}

}
