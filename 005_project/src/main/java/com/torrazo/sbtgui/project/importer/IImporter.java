/*
 * Declares importing an existing directory as a workspace project and returning the new IProject.
 * The overloads range from name, path and progress monitor up to managed, clean and canManage
 * flags, a toolchain and a validApp flag. Each may fail with a project, I/O, core or build
 * exception.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.project.exception.SBTGUIException;

import java.io.IOException;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IImporter {

	/**
	 * This is the widest form; the shorter overloads leave the omitted options to each
	 * implementation.
	 */
	public IProject importProject(String projectName, String projectPath,
			IProgressMonitor monitor, boolean managed, boolean clean,
			boolean canManage, IToolChainHelper.TOOLCHAIN toolChain, boolean validApp)
			throws SBTGUIException, IOException, CoreException, BuildException;

	public IProject importProject(String projectName, String projectPath,
			IProgressMonitor monitor) throws SBTGUIException, IOException,
			CoreException, BuildException;

	public IProject importProject(String projectName, String projectPath,
			IProgressMonitor monitor, boolean managed) throws SBTGUIException,
			IOException, CoreException, BuildException;

	public IProject importProject(String projectName, String projectPath,
			IProgressMonitor monitor, boolean managed, boolean clean,
			boolean canManage) throws SBTGUIException, IOException,
			CoreException, BuildException;

	public IProject importProject(String projectName, String projectPath,
			IProgressMonitor monitor, boolean managed, boolean clean,
			boolean canManage, IToolChainHelper.TOOLCHAIN toolChain)
			throws SBTGUIException, IOException, CoreException, BuildException;
}
