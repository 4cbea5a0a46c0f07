/*
 * Declares a lookup of software templates by category and path, with an Eclipse progress monitor
 * and CoreException on failure.
 */
package com.torrazo.sbtgui.core.commandline.model;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ISoftwareTemplateFactory {
	public List<SoftwareTemplate> getTemplates(String category, String path, IProgressMonitor monitor) throws CoreException;
}
