/*
 * Specialises the shared build-configuration command line for an Alt_Lib directory. Commands come
 * from the lib makefile update tool with --lib-dir set to ".", and each selected configuration is
 * handled by a Nios2LibMakefile built from the inherited makefileDir and consoleLog.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.builder.Nios2LibUpdateMakefileBuilder;

import java.io.File;

/**
 * Modify Nios II Alt_Lib Build Configuration
 */
@SuppressWarnings("nls")
public class Nios2LibBuildConfigurationCommandLine extends AbstractBuildConfigurationCommandLine {

	/**
	 * Modify Nios II Alt_Lib Build Configuration
	 * @param appDir
	 */
	public Nios2LibBuildConfigurationCommandLine(File appDir) {
		super(appDir);
	}

	@Override
	protected ICommandBuilder getCommandBuilder() {
		ICommandBuilder builder = new Nios2LibUpdateMakefileBuilder();
		builder.addOption("--lib-dir" , "."); //$NON-NLS-1$; //$NON-NLS-2$
		return builder;
	}

	@Override
	protected ICommandLine getMakefile(String selectedBuildConfiguration)
	{
		return new Nios2LibMakefile(makefileDir, selectedBuildConfiguration, consoleLog);
	}
}
