package com.torrazo.sbtgui.project.importer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public interface IToolChainHelper {

	public static enum TOOLCHAIN {
		DEFAULT, LINUX_GCC4, MINGW_GCC4
	}

	/**
	 * Retrieve toolchain type of the project
	 * 
	 * @param projectLocation
	 *            location of the project
	 * @return TOOLCHAIN constructed toolchain type
	 * @throws IOException
	 */
	public TOOLCHAIN getMakefileToolchain(File projectLocation)
			throws IOException;

	/**
	 * Maps each tool chain to its string form.
	 */
	public Map<TOOLCHAIN, String> getToolchainMap();

}
