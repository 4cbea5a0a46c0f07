/*
 * Adds the chosen C files to the makefile source list of each project that owns them, or every
 * non-folder element under the chosen C folders. Each project gets one source list, made the first
 * time the project is seen, with the app or lib type taken from the project's nature. A project
 * with neither nature maps to null, and its files are skipped. Saving happens later in a user job.
 * Once every list is saved, that job schedules a second job under Nios2MakefileSrcList.rule, which
 * updates the build property of each project that kept a list.
 */
package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.core.commandline.model.INios2MakefileSrcList;
import com.torrazo.sbtgui.core.commandline.model.Nios2MakefileSrcList;
import com.torrazo.sbtgui.core.exception.SBTGUIException;
import com.torrazo.sbtgui.core.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddToBuildHandler extends AbstractHandler {

	/**
	 * Override selection: when it is non-null, getCurrentSelection returns it instead of the
	 * selection carried by the event.
	 */
	protected ISelection selection = null;
	/**
	 * Builds one makefile source list per project touched by a command run.
	 */
	protected INios2MakefileSrcListFactory factory = new Nios2MakefileSrcListFactory();

	/**
	 * Outer save job of the latest execute call; each run replaces it.
	 */
	WorkspaceJob job = null;
	ISelection getCurrentSelection(ExecutionEvent event)
	{
		if(selection != null) return selection;
		return HandlerUtil.getCurrentSelection(event);
	}
	
	/**
	 * Builds all lists synchronously and returns right after scheduling the save job, so the
	 * makefiles on disk are unchanged when this method returns.
	 */
	@SuppressWarnings("unchecked")
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{	
		// Keyed by project so a makefile is loaded once however many selected files share it. The
		// value is null for projects with neither nature.
		Map<IProject,INios2MakefileSrcList> projectMap = new HashMap<IProject,INios2MakefileSrcList>();;
		// Same lists as the map values, in the order projects were first seen; the save job
		// iterates this list.
		final List<INios2MakefileSrcList> makefileList = new ArrayList<INios2MakefileSrcList>();
		List<IProject> projectToRefresh = new ArrayList<IProject>();

		ISelection iselection = getCurrentSelection(event);
		// A selection that is not structured adds nothing and schedules no job.
		if (!(iselection instanceof IStructuredSelection))
			return null;

		IStructuredSelection selection = (IStructuredSelection) iselection;
		List selections = selection.toList();
		
		for(int i =0;i < selections.size();++i)
		{
			Object element = selections.get(i);
			IProject project;
			// ICContainer is also an ICElement, so this branch must be tested first or folders
			// would be handled as single files.
			if(element instanceof ICContainer)
			{
				ICContainer container = (ICContainer) element;
				SBTCElementVisitor visitor = new SBTCElementVisitor();
				
				try
				{
					// A visitor failure is only printed; elements gathered before it still get
					// added.
					container.accept(visitor);
				}
				catch(CoreException ex)
				{
					//TODO need to log
					ex.printStackTrace();
				}
				
				for(ICElement celement: visitor.getElements())
				{
					// Sub-folders are skipped because the visitor already yields the files inside
					// them.
					if(celement instanceof ICContainer)
						continue;

					URI uri = celement.getCProject().getProject().getLocationURI();
					project = celement.getCProject().getProject();
					
					if(!projectMap.containsKey(celement.getCProject().getProject()))
					{
						INios2MakefileSrcList makefile = null;
						try
						{
							// A project with neither nature leaves the makefile null; its files
							// are skipped below.
							if(celement.getCProject().getProject().hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature"))
								makefile = factory.newNios2MakefileSrcList(new File(uri.getPath()), Nios2MakefileSrcList.MakefileType.APP);
							else if(celement.getCProject().getProject().hasNature("com.torrazo.sbtgui.project.SBTGUILibNature"))
								makefile = factory.newNios2MakefileSrcList(new File(uri.getPath()), Nios2MakefileSrcList.MakefileType.LIB);

						}
						catch(CoreException ex)
						{
							// A failed nature lookup aborts the whole command before any job is
							// scheduled, so the lists already built are never saved.
							throw new ExecutionException("The project is not Nios II Application or Library nature, unable to update the Makefile");
						}
						// The null makefile is stored too, so later files of the same project skip
						// the nature check and land on the continue below.
						projectMap.put(project, makefile);
						makefileList.add(makefile);
					}

					if(projectMap.get(project) == null)
					{
						continue;
					}
					projectToRefresh.add(container.getCProject().getProject());
					Object resource = celement.getResource();
					// Starts from the resource's own flag; the loop then climbs to the top, so a
					// file anywhere under a linked folder also counts as linked.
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
					
					if(isLinked)
					{
						String addFile = null;
						try {
							// A linked file can sit outside the project tree, so it is stored
							// relative to the project location by PathUtils instead of by
							// project-relative path.
							addFile = PathUtils.convertToRelativePath(celement.getResource().getLocationURI().getPath().toString(), project.getLocation().toString(),true);
						} catch (IOException e) {
							e.printStackTrace();
						}
						projectMap.get(project).addFile(addFile);
					}
					else
						projectMap.get(project).addFile(celement.getResource().getProjectRelativePath().toString());
				}
			}
			else if (element instanceof ICElement)
			{
				ICElement celement = (ICElement) element;

				URI uri = celement.getCProject().getProject().getLocationURI();
				project = celement.getCProject().getProject();
				
				if(!projectMap.containsKey(celement.getCProject().getProject()))
				{
					INios2MakefileSrcList makefile = null;
					try
					{
						if(celement.getCProject().getProject().hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature"))
							makefile = factory.newNios2MakefileSrcList(new File(uri.getPath()), Nios2MakefileSrcList.MakefileType.APP);
						else if(celement.getCProject().getProject().hasNature("com.torrazo.sbtgui.project.SBTGUILibNature"))
							makefile = factory.newNios2MakefileSrcList(new File(uri.getPath()), Nios2MakefileSrcList.MakefileType.LIB);

					}
					catch(CoreException ex)
					{
						throw new ExecutionException("The project is not Nios II Application or Library nature, unable to update the Makefile");
					}
					projectMap.put(project, makefile);
					makefileList.add(makefile);
				}
				if(projectMap.get(project) == null)
				{
					continue;
				}
				Object resource = celement.getResource();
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
				
				if(isLinked)
				{
					String relPath = null;
					try
					{
						// When the file and the project sit on different root drives, no relative
						// path exists, so the file's absolute location is stored instead.
						if (!PathUtils.checkForDifferentRootDrives(new File(celement.getResource().getLocation().toString()),
								new File(project.getLocation().toString())))
							relPath =  PathUtils.convertToRelativePath(celement.getResource().getLocation().toString(), project.getLocation().toString(),true);
						else
							relPath =  celement.getResource().getLocation().toString();
					}
					catch(IOException ex)
					{
						ex.printStackTrace();
					}
					projectMap.get(project).addFile(relPath);
				}
				else
					projectMap.get(project).addFile(celement.getResource().getProjectRelativePath().toString());
			}
		}

		// Drops the null lists of projects with neither nature so the save loop only touches real
		// makefiles.
		makefileList.removeAll(Collections.singleton(null));
		// Removing through the values() view removes the matching map entries, leaving only
		// projects whose makefiles are saved and refreshed.
		projectMap.values().removeAll(Collections.singleton(null));
		//finally save all files
		job = new WorkspaceJob("Updating project")
	    {
	      @Override
	      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException 
	      {
	    	// Every list is written before the refresh job is created, so the refresh sees all the
	    	// saved makefiles.
	    	for(INios2MakefileSrcList makefile:makefileList)
	    		makefile.save();
	    	
	    	  // The refresh is a separate job under the makefile rule, so it cannot run at the
	    	  // same time as other jobs holding that rule.
	    	  WorkspaceJob job = new WorkspaceJob("Refreshing Makefiles")
	    				    {
	    					public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException 
	    					{
	    						// An update failure for one project is printed, and the remaining
	    						// projects are still updated.
	    						for(IProject project:projectMap.keySet())
	    						{
		    						try 
		    						{
		    							NiosIIBuildPersistentProperty.getSingleton().update(project);
		    						} 
		    						catch (SBTGUIException e) 
		    						{
										e.printStackTrace();
									}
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
	    // Marked as a user job so its progress is shown to the user.
	    job.setUser(true);
	    job.schedule();
				
		return null;
	}

}
