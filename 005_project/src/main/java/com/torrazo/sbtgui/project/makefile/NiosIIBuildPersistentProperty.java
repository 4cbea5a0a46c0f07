/*
 * update deletes the project's "com.torrazo.sbtgui.linkkvp" properties and loads an APP or LIB
 * source list chosen by the project's nature. It then collects every project resource with a
 * FileVisitor. Each resource whose canonical file equals a listed source gets a property keyed by
 * its workspace path. Finally it refreshes the build decorator.
 */
package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.core.commandline.model.INios2MakefileSrcList;
import com.torrazo.sbtgui.core.commandline.model.Nios2MakefileSrcList;
import com.torrazo.sbtgui.core.exception.SBTGUIException;
import com.torrazo.sbtgui.project.Decor;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Rebuilds the per-resource "com.torrazo.sbtgui.linkkvp" properties on a project from its makefile
 * source list.
 */
public class NiosIIBuildPersistentProperty extends INiosIIBuildPersistentProperty
{
	/**
	 * The one shared instance, used by both the remove-from-build and sync handlers.
	 */
	static INiosIIBuildPersistentProperty property = new NiosIIBuildPersistentProperty();
	
	public static INiosIIBuildPersistentProperty getSingleton()
	{
		return property;
	}	
	
	@Override
	public void update(IProject project) throws SBTGUIException
	{			
		// Clear the existing link properties
		try 
		{		
			// Clearing runs before the nature check, so a project with neither the APP nor the LIB
			// nature ends up with its link properties removed and none rebuilt.
			for(Object property: project.getPersistentProperties().keySet())
			{
				if(property instanceof QualifiedName)
				{
					QualifiedName name = (QualifiedName)property;
					if(name.getQualifier().equals("com.torrazo.sbtgui.linkkvp"))
					{
						// Setting a persistent property to null deletes it.
						project.setPersistentProperty(name, null);
					}				
				}			
			}		
		} 
		catch (CoreException e) 
		{
			e.printStackTrace();
			throw new SBTGUIException(e);
		}

		INios2MakefileSrcList sourceList = null;		
		// Relative makefile entries are resolved against this directory further down.
		File appDir = new File(project.getLocationURI().getPath());
		try {
			if(project.hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature"))
			{					
				sourceList = factory.newNios2MakefileSrcList(appDir,Nios2MakefileSrcList.MakefileType.APP);			
			}
			else if(project.hasNature("com.torrazo.sbtgui.project.SBTGUILibNature"))
			{				
				sourceList = factory.newNios2MakefileSrcList(appDir,Nios2MakefileSrcList.MakefileType.LIB);				
			}
			else if(project.hasNature("com.torrazo.sbtgui.project.SBTGUIBspNature"))
			{
				return;
			}
			else
			{
				return;
			}
			
		} 
		catch (CoreException e) 
		{
			e.printStackTrace();
			throw new SBTGUIException(e);
		}

		sourceList.load();		
		FileVisitor visitor = new FileVisitor();
		try 
		{
			project.accept(visitor);		
		} 
		catch (CoreException e) 
		{
			e.printStackTrace();
			throw new SBTGUIException(e);
		}
		
		// Rebuild the Persistent Properties
		for(IResource resource: visitor.resources)
		{
			File resourceFile = null;
			resourceFile = new File(resource.getLocationURI().getPath().toString());
			
			// Every resource is compared with every entry, so the work grows with resources times
			// entries. A duplicate entry only rewrites the same property.
			for(String mfSource: sourceList.getSourceFiles())
			{
				File mfSourceFile = null;
				// For example, "main.c" becomes appDir/main.c, while "/opt/lib/x.c" is used as it
				// is.
				if(new File(mfSource).isAbsolute())
				{
					mfSourceFile = new File(mfSource);
				}
				else
				{
					mfSourceFile = new File(appDir, mfSource);
				}
				
				try {
					// A linked resource's location is its target path, so it matches when the
					// makefile names that real path.
					if(resourceFile.getCanonicalFile().equals(mfSourceFile.getCanonicalFile()))
					{
						try {	
							// Check to see if this or any parent is a linked resource.
							boolean isLinked = false;
							IResource node = resource;
							
							// The walk climbs to the workspace root, so a file inside a linked
							// folder counts as linked too.
							while(node != null)
							{
								if(node.isLinked())
								{
									isLinked = true;
								}
								
								if(node.getParent() != null)
								{
									if(node.getParent().isLinked())
									{
										isLinked = true;
									}									
								}
								
								node = node.getParent();
							}
							
							// RemoveFromBuildHandler later passes this stored value to removeFile:
							// an absolute path for linked resources, or a project-relative path
							// such as "src/main.c" otherwise.
							if(isLinked)
							{
								// Linked resources store their absolute filesystem path and also
								// get a "com.torrazo.sbtgui.islink" marker.
								project.setPersistentProperty(new QualifiedName("com.torrazo.sbtgui.linkkvp",resource.getFullPath()
										.toString()), resource.getLocationURI().getPath());
								
								// Mark it as a link
								project.setPersistentProperty(new QualifiedName("com.torrazo.sbtgui.islink", resource.getFullPath().toString()), "");
							}
							else
							{
								project.setPersistentProperty(new QualifiedName("com.torrazo.sbtgui.linkkvp",resource.getFullPath()
										.toString()), resource.getProjectRelativePath().toString());
							}
							
						} catch (CoreException e) {
							e.printStackTrace();
							throw new SBTGUIException(e);
						}
					}
				} catch (IOException e) {
					// A path that cannot be resolved skips only this comparison, and the loop goes
					// on.
					e.printStackTrace();
				}			
			}
		}
		
		// The refresh runs only when a decorator is registered, so labels pick up the rebuilt
		// properties.
		if(Decor.getNiosIIBuildDecor() != null)
			Decor.getNiosIIBuildDecor().refresh();
	}
}
