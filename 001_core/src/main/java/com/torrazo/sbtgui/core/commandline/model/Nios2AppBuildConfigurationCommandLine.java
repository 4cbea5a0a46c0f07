/*
 * Ties build configuration handling to the Nios II application makefile tool. Each command passes
 * "--app-dir ." and each configuration opens as a Nios2AppMakefile with the same directory and
 * logging flag.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.builder.Nios2AppUpdateMakefileBuilder;

import java.io.File;

public class Nios2AppBuildConfigurationCommandLine extends AbstractBuildConfigurationCommandLine {
	public Nios2AppBuildConfigurationCommandLine(File appDir) {
		super(appDir);
	}

	@Override
	protected ICommandBuilder getCommandBuilder() {
		ICommandBuilder builder = new Nios2AppUpdateMakefileBuilder();
		builder.addOption("--app-dir",".");
		return builder;
	}

	@Override
	protected ICommandLine getMakefile(String name) {
		return new Nios2AppMakefile(makefileDir, name, consoleLog);
	}

}
