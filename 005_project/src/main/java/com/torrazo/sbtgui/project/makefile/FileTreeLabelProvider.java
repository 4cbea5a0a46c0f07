/*
 * Supplies icons and labels for java.io.File elements in a JFace tree. getImage shows the file
 * icon only when the element's canonical path matches one of the listed paths, and the folder icon
 * otherwise. Relative list entries are resolved against projectLocation. getText shows the file
 * name, upper-cased unless preserveCase is set. Both icons are shared workbench images, so dispose
 * has nothing to release.
 */
package com.torrazo.sbtgui.project.makefile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class FileTreeLabelProvider implements ILabelProvider 
{
	private Image file;
	private Image dir;
	boolean preserveCase;
	
	public void setPreserveCase(boolean preserve)
	{
		preserveCase = preserve;
	}
	
	/**
	 * Paths that get the file icon. Relative entries need projectLocation, which callers assign
	 * after construction.
	 */
	ArrayList<String> files = null;
	public String projectLocation = null;
	public FileTreeLabelProvider(ArrayList<String> files)
	{		
		this.files = files;
		
		file = PlatformUI.getWorkbench().getSharedImages().getImage( ISharedImages.IMG_OBJ_FILE );
		dir = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
	}

	@Override
	public void addListener(ILabelProviderListener arg0) {}

	@Override
	public void dispose() {}

	@Override
	public Image getImage(Object element) 
	{		
		// Canonical comparison lets "src/../main.c" and "src/main.c" match as the same file.
		for(String file: files)
		{
			try 
			{
				if(new File(file).isAbsolute())
				{
					if(new File(file).getCanonicalFile().equals(((File)element).getCanonicalFile()))
					{
						return this.file;
					}
				}
				else
				{
					if(new File(projectLocation,file).getCanonicalFile().equals(((File)element).getCanonicalFile()))
					{
						return this.file;
					}
				}
				
			} catch (IOException e) {
				// Ignored, try the next file
			}
			
		}
		return this.dir;
	}

	@Override
	public String getText(Object element) {
		String text = ((File)element).getName();
		// A root path such as "/" has an empty name, so the whole path is shown instead.
		if(text.length() == 0) {
			text = ((File)element).getPath();
		}		
		// For example, "main.c" is shown as "MAIN.C" unless preserveCase is true.
		return preserveCase ? text : text.toUpperCase();

	}

	
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener arg0) {}
}
