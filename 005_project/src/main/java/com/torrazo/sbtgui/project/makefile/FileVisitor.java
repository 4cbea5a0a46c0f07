/*
 * Records every resource it visits in the public resources list, in visit order. It returns true
 * so the walk descends into each container, and callers read the list afterwards.
 */
package com.torrazo.sbtgui.project.makefile;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class FileVisitor implements IFileVisitor 
{
	@Override
	public boolean visit(IResource resource) throws CoreException 
	{
			
		resources.add(resource);
		
		return true;
	}

	ArrayList<String> files = null;
	public ArrayList<IResource> resources = new ArrayList<IResource>();
	@Override
	public void setFiles(ArrayList<String> files) 
	{
		this.files = files;		
	}
	@Override
	public ArrayList<IResource> getResources() {
		return resources;
	}

}
