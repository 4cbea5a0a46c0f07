/*
 * A resource visitor that also accepts a list of path strings and exposes the resources it has
 * gathered.
 */
package com.torrazo.sbtgui.project.makefile;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

public interface IFileVisitor extends IResourceVisitor
{
	public boolean visit(IResource resource) throws CoreException;
	public void setFiles(ArrayList<String> files);
	public ArrayList<IResource> getResources();
}
