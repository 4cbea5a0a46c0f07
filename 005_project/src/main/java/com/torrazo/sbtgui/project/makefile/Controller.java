/*
 * Keeps the makefile source lists of managed app and lib projects in step with workspace changes,
 * and warns when a configuration's source entries change. resourceChanged walks each project delta
 * and collects added and removed files. It applies them to a fresh source list, then saves that
 * list in a job which afterwards updates the project's build property. getAffectedFiles records
 * each added file under a "linkkvp" persistent property keyed by its full path. getDeletedFiles
 * reads and clears that property to choose the path to remove. Projects registered through
 * addLockedProject are skipped until they are removed again.
 */
package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.core.commandline.model.INios2MakefileSrcList;
import com.torrazo.sbtgui.core.commandline.model.Nios2MakefileSrcList;
import com.torrazo.sbtgui.core.exception.SBTGUIException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICDescriptionDelta;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class Controller 
{
	/**
	 * Single shared instance, created eagerly in the static block below.
	 */
	static Controller singleton;
	
	static
	{
		singleton = new Controller();
	}
	
	public static Controller getSingleton()
	{
		return singleton;
	}
	
	/**
	 * Creates a new source list for every project whose delta has file changes.
	 */
	protected INios2MakefileSrcListFactory factory = new Nios2MakefileSrcListFactory(); 

	//if exclude is changed warning need to be shown to user
	public void cResourceChanged(CProjectDescriptionEvent event) throws CoreException, IOException, SBTGUIException 
	{	
	//warn the user that exclude from build is not supported	
		event.getProjectDelta().getReorderedEntriesKinds();
		
		for(ICDescriptionDelta child : event.getProjectDelta().getChildren())
		{
			// A configuration being added or removed has no before-and-after pair to compare.
			if(child.getOldSetting() == null || child.getNewSetting() == null)
				continue;
			ICSourceEntry[] oldEntries = child.getOldSetting().getConfiguration().getSourceEntries();
			ICSourceEntry[] newEntries = child.getNewSetting().getConfiguration().getSourceEntries();
			List<ICSourceEntry> oldEntriesList = new ArrayList<ICSourceEntry>();
			List<ICSourceEntry> newEntriesList = new ArrayList<ICSourceEntry>();
			for(ICSourceEntry entry: oldEntries)
				oldEntriesList.add(entry);
			for(ICSourceEntry entry: newEntries)
				newEntriesList.add(entry);
			// Containment is checked both ways, which ignores order: a pure reordering of the same
			// entries gives no warning, while an added or dropped entry does.
			if(oldEntriesList.containsAll(newEntriesList) == false || newEntriesList.containsAll(oldEntriesList) == false)
			{
				MessageDialog.openWarning(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Exclude from build", "Exclude from build is not supported in Nios II Build. Please use the Add/Remove from Nios II Build option.");
				break;
			}
		}
	}
	
	/**
	 * Projects whose deltas are ignored. remove drops one occurrence, so each add needs its own
	 * matching remove.
	 */
	protected List<IProject> lockedProject = new ArrayList<IProject>(); 
	
	public void addLockedProject(IProject project)
	{
		lockedProject.add(project);
	}
	
	public void removeLockedProject(IProject project)
	{
		lockedProject.remove(project);
	}
	
	/**
	 * Handles top-level project deltas. A project must be open and have the managed nature plus
	 * the app or lib nature, must not be locked, and must have a file added or removed. Only then
	 * is a save job scheduled for it.
	 */
	public void resourceChanged(IResourceDelta[] delta) throws SBTGUIException, CoreException, IOException
	{
		for(IResourceDelta child: delta)
		{
			
			// Deltas flagged with OPEN, meaning the project was just opened or closed, are
			// skipped.
			if((child.getFlags() & IResourceDelta.OPEN )== IResourceDelta.OPEN )
				continue;
			
			// Anything that does not adapt to a project is skipped.
			IProject project = (IProject) child.getResource().getAdapter(IProject.class);
			
			if(project == null || project.isOpen() == false)
				continue;

			if(!(project.hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature") || project.hasNature("com.torrazo.sbtgui.project.SBTGUILibNature")))
				continue;
			
			if(project.hasNature("com.torrazo.sbtgui.project.SBTGUIManagedNature") == false)
				continue;
			
			//check if it is a valid project is already completely removed
			if(project != null && project.isAccessible() && project.isOpen())
			{
				
				if(lockedProject.contains(project))
					continue;
				
				List<String> filesAdded = new ArrayList<String>();
				List<String> filesRemoved = new ArrayList<String>();
				getAffectedFiles(child,filesAdded);
				getDeletedFiles(child,filesRemoved);
				// With nothing added or removed, no makefile is loaded and no job is scheduled.
				if(filesAdded.size() == 0 && filesRemoved.size() == 0)
					continue;
				
				INios2MakefileSrcList makefileSrcUpdaterVar = null;
				
				// The app type wins when a project has both natures.
				if(project.hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature"))
					makefileSrcUpdaterVar = factory.newNios2MakefileSrcList(new File(project.getLocationURI().getPath()), 
							Nios2MakefileSrcList.MakefileType.APP);
				else if (project.hasNature("com.torrazo.sbtgui.project.SBTGUILibNature"))
					makefileSrcUpdaterVar = factory.newNios2MakefileSrcList(new File(project.getLocationURI().getPath()), 
							Nios2MakefileSrcList.MakefileType.LIB);
				else
					throw new SBTGUIException("Unable to update project, project is not SBTGUI App or Lib nature");
				
				// Final copy so the anonymous job below can capture it.
				final INios2MakefileSrcList makefileSrcUpdater = makefileSrcUpdaterVar; 
				
				// Edits stay in memory until the job calls save.
				for(String fileAdded: filesAdded)
					makefileSrcUpdater.addFile(fileAdded);
				for(String fileRemoved: filesRemoved)
					makefileSrcUpdater.removeFile(fileRemoved);
				
					
				WorkspaceJob job = new WorkspaceJob("Updating project")
			    {
			      @Override
			      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException 
			      {
			    	    makefileSrcUpdater.save();
			    	    // The build property update runs as its own job under the makefile rule,
			    	    // scheduled only after save has returned.
			    	    WorkspaceJob job = new WorkspaceJob("Refreshing Makefiles")
			    	    {
							public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException 
							{
								 try {
										NiosIIBuildPersistentProperty.getSingleton().update(project);
									} catch (SBTGUIException e) 
									{
										e.printStackTrace();
									}				
								return Status.OK_STATUS;
							}				
			    	    };
			    	    job.setRule(Nios2MakefileSrcList.rule);
			    	    job.setUser(true);
			    	    job.schedule();
			        return Status.OK_STATUS;
			      }
			    };
			    job.setUser(true);
			    job.schedule();
				
			}
		}
	}
	
	/**
	 * Recurses depth first through every affected child. For each removed resource that adapts to
	 * a C element, it reads and then clears the two persistent properties keyed by the resource's
	 * full path. A file without an "islink" mark is reported by its stored "linkkvp" path, or by
	 * its project-relative path when no value is stored. A marked file is not reported.
	 */
	void getDeletedFiles(IResourceDelta delta,List<String> filesRemoved) 
	{

		for (IResourceDelta child : delta.getAffectedChildren()) 
		{
			getDeletedFiles(child,filesRemoved);

			if (child.getKind() == IResourceDelta.REMOVED || child.getKind() == IResourceDelta.REMOVED_PHANTOM) 
			{

				ICElement element = (ICElement) child.getResource().getAdapter(ICElement.class);

				if (element != null)
				{
					String path = null;
					String linked = null;
					try {
						// Both values are read before being cleared, so they remain available for
						// the path choice below.
						path = child.getResource().getProject().getPersistentProperty(new QualifiedName("com.torrazo.sbtgui.linkkvp",
								child.getResource().getFullPath().toString()));
						linked = child.getResource().getProject().getPersistentProperty(new QualifiedName("com.torrazo.sbtgui.islink",
								child.getResource().getFullPath().toString()));
						// Setting null deletes the property, so a file re-added later at the same
						// full path starts with no stale entry.
						child.getResource().getProject().setPersistentProperty(new QualifiedName("com.torrazo.sbtgui.linkkvp",
								child.getResource().getFullPath().toString()), null);
						child.getResource().getProject().setPersistentProperty(new QualifiedName("com.torrazo.sbtgui.islink",
								child.getResource().getFullPath().toString()), null);
					} catch (CoreException e) {
						e.printStackTrace();
					}

					if(linked == null)
					{
						if(path != null)
							filesRemoved.add(path);
						else
							filesRemoved.add(element.getResource().getProjectRelativePath().toString());
					}
				}
			} 
		}
	}

	/**
	 * Recurses depth first. For each file delta, an added C file that is not linked is recorded
	 * under "linkkvp" and reported by its project-relative path. A changed file named Makefile
	 * triggers an immediate build property update.
	 */
	void getAffectedFiles(IResourceDelta delta,List<String> filesAdded)
	{

		for (IResourceDelta child : delta.getAffectedChildren()) 
		{
			getAffectedFiles(child,filesAdded);

			IFile file = (IFile) child.getResource().getAdapter(IFile.class);

			if (file != null) 
			{
				if (child.getKind() == IResourceDelta.ADDED || child.getKind() == IResourceDelta.ADDED_PHANTOM) 
				{
					// The flags must equal MOVED_FROM exactly. Such a move is skipped unless the
					// old full path has a "linkkvp" entry, so only files already recorded follow a
					// move. If the lookup throws, the file is treated as a plain addition.
					if(child.getFlags() == IResourceDelta.MOVED_FROM)
					{
						try {
							if(child.getResource().getProject().getPersistentProperty(new QualifiedName("com.torrazo.sbtgui.linkkvp",
									child.getMovedFromPath().toString())) == null)
								continue;
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
					
					ICElement element = (ICElement) child.getResource().getAdapter(ICElement.class);

					if (element != null) 
					{
						Object resource = child.getResource();
						boolean isLinked = ((IResource)resource).isLinked();
						//the resource counts as linked if it or any of its ancestors is linked
						while(resource != null)
						{
							if(((IResource)resource).isLinked())
								isLinked = true;
							if(((IResource)resource).getParent() != null && ((IResource)resource).getParent().isLinked())
								isLinked = true;
							resource = ((IResource)resource).getParent();
						}
						
						if(!isLinked)
						{
							try {
								// Stores, for example, key /app/src/main.c with value src/main.c,
								// so a later delete or move can find the path that was added.
								child.getResource().getProject().setPersistentProperty(new QualifiedName("com.torrazo.sbtgui.linkkvp", 
									child.getResource().getFullPath().toString()),child.getResource().getProjectRelativePath().toString());
							} catch (CoreException e) {
								e.printStackTrace();
							}
							filesAdded.add(element.getResource().getProjectRelativePath().toString());
						}
					}
				}
				
				// Runs synchronously inside the delta walk, not in a job, for any changed Makefile
				// in the tree.
				if (child.getKind() == IResourceDelta.CHANGED && child.getResource().getName().equals("Makefile")) 
				{
					try {
						NiosIIBuildPersistentProperty.getSingleton().update(child.getResource().getProject());
					} catch (SBTGUIException e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	}
}
