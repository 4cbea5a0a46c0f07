/*
 * Supplies a tree of File objects for the source files listed in a directory's app or lib
 * Makefile. The constructor loads the list and removes every entry that resolves inside the
 * makefile directory, keeping only files outside it. getElements returns the file-system root of
 * each remaining entry. getChildren climbs from each entry to the ancestor whose parent is the
 * given element.
 */
package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.core.commandline.model.INios2MakefileSrcList;
import com.torrazo.sbtgui.core.commandline.model.Nios2MakefileSrcList;
import com.torrazo.sbtgui.core.utils.MakefileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FileTreeContentProvider implements ITreeContentProvider{

	INios2MakefileSrcList list = null;
	INios2MakefileSrcListFactory factory = new Nios2MakefileSrcListFactory();
	/**
	 * Directory holding the Makefile; relative source paths resolve against it.
	 */
	String makefileLocation = null;
	
	public FileTreeContentProvider(String makefileLocation) throws IOException 
	{
		MakefileUtils.MakefileType makefileType = null;
		
		
		// A null location or a missing Makefile leaves the type null, which ends in the exception
		// below.
		if(makefileLocation != null)
		{
			File makefile = new File(makefileLocation,"Makefile");
			if(makefile.exists())
				makefileType = MakefileUtils.extractType(makefile);
		}
				
		this.makefileLocation = makefileLocation;
		
		// Only app and lib makefiles get a list; any other type, including none, throws.
		if(makefileType == MakefileUtils.MakefileType.APP_MAKEFILE)
			list = factory.newNios2MakefileSrcList(new File(makefileLocation), Nios2MakefileSrcList.MakefileType.APP);
		else if(makefileType == MakefileUtils.MakefileType.LIB_MAKEFILE)
			list = factory.newNios2MakefileSrcList(new File(makefileLocation), Nios2MakefileSrcList.MakefileType.LIB);
		else
			throw new IOException("BSP Makefile doesn't have tree content");
		
		list.load();
		
		// Each entry is resolved against the makefile directory and canonicalized, then its
		// ancestors are compared with that directory. Using i-- keeps the index on the entry that
		// shifts into the removed slot. For example, with [src/a.c, ../shared/b.c], src/a.c is
		// removed and ../shared/b.c stays.
		for(int i=0;i<list.getSourceFiles().size(); i++)
		{	
			File file = new File(list.getSourceFiles().get(i));
			if(!file.isAbsolute())
				file = new File(makefileLocation,list.getSourceFiles().get(i));
			file = file.getCanonicalFile();			
			while(file != null)
			{
				if(file.getCanonicalFile().equals(new File(makefileLocation).getCanonicalFile()))
				{
					//remove
					list.getSourceFiles().remove(i--);
					break;
				}
				file = file.getParentFile();
			}
		}
	}
	
	@Override
	public void dispose() 
	{
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
		
	}

	public ArrayList<String> getAllIncluded()
	{
		ArrayList<String> sourceFiles = list.getSourceFiles();
		return sourceFiles;
	}
	
	@Override
	public Object[] getChildren(Object parentElement) 
	{
		ArrayList<String> sourceFiles = list.getSourceFiles();
		ArrayList<File> allRoots = new ArrayList<File>();
		for(String sourceFile: sourceFiles)
		{
			File currSource = new File(sourceFile);
			// Walks up the entry until an ancestor's parent equals the given element. That
			// ancestor is the child shown, and it is listed once even when several files sit under
			// it.
			while(currSource != null)
			{				
				try {
					// A relative path is resolved against the makefile directory only once, on the
					// first step; every ancestor after that is already absolute.
					if(!currSource.isAbsolute())
						currSource = new File(makefileLocation, currSource.getPath()).getCanonicalFile();
					} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(currSource.getParent() != null)
				{
					if(currSource.getParentFile().equals(parentElement))
					{
						if(!allRoots.contains(currSource))
							allRoots.add(currSource);
						break;
					}
				}
			
				currSource = currSource.getParentFile();
				
			}
		}
		return allRoots.toArray();
	}

	@Override
	public Object getParent(Object element) 
	{
		 // Returns the file's parent directory, the same relation getChildren compares against.
		 return ((File)element).getParentFile();
	}

	@Override
	public boolean hasChildren(Object element) 
	{
		// Builds the full child array just to test whether it is empty.
		Object[] children = getChildren(element);
		return children == null ? false : children.length > 0;
	}

	@Override
	public Object[] getElements(Object inputElement) 
	{
		if(list == null)
			return new Object[0];
		
		ArrayList<String> sourceFiles = list.getSourceFiles();
		ArrayList<File> allRoots = new ArrayList<File>();
		for(String sourceFile: sourceFiles)
		{
			File currSource = new File(sourceFile);
			try {
				if(!currSource.isAbsolute())
					currSource = new File(makefileLocation, currSource.getPath()).getCanonicalFile();
				} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Climbs to the top of the path, such as / or a drive root, so each root is listed
			// once.
			while(currSource.getParent() != null)
			{				
				currSource = currSource.getParentFile();				
			}
				if(!allRoots.contains(currSource))
					allRoots.add(currSource);
		}
		return allRoots.toArray();
	}
}
