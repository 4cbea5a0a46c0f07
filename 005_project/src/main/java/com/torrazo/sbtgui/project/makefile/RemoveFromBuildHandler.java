/*
 * Removes the selected C elements from their projects' makefile source lists. execute builds one
 * source list per project, APP or LIB according to the project's nature. It removes each selected
 * file, and for a selected folder, every non-folder element beneath it. It then schedules a job
 * that saves the lists, and that job schedules a second one under the source list's rule to
 * rebuild each project's link properties. Selection handling finishes synchronously, and the files
 * are written later.
 */
package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.core.commandline.model.INios2MakefileSrcList;
import com.torrazo.sbtgui.core.commandline.model.Nios2MakefileSrcList;
import com.torrazo.sbtgui.core.exception.SBTGUIException;

import java.io.File;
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
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class RemoveFromBuildHandler extends AbstractHandler 
{	
	/**
	 * When set, this replaces the event's selection in getCurrentSelection.
	 */
	protected ISelection selection = null;
	/**
	 * Creates the per-project source lists, and subclasses can assign a different factory.
	 */
	protected INios2MakefileSrcListFactory factory= new Nios2MakefileSrcListFactory();
	/**
	 * Holds the most recently scheduled save job; each execute overwrites it.
	 */
	WorkspaceJob job = null;
	ISelection getCurrentSelection(ExecutionEvent event)
	{
		if(selection != null)
		{
			return selection;
		}
		else
		{
			return HandlerUtil.getCurrentSelection(event);
		}
	}
		
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// projectMap keeps one list per project, or null when the project has neither nature, so
		// each project's natures are checked once. makefileList keeps the same lists in first-seen
		// order for saving.
		Map<IProject, INios2MakefileSrcList> projectMap = new HashMap<IProject, INios2MakefileSrcList>();
		final List<INios2MakefileSrcList> makefileList = new ArrayList<INios2MakefileSrcList>();
		
		ISelection iselection = getCurrentSelection(event);
		// Any other kind of selection, such as a text selection, ends the command with nothing
		// changed.
		if(!(iselection instanceof IStructuredSelection))
		{
			return null;
		}
		
		IStructuredSelection selection = (IStructuredSelection)iselection;
		List selections = selection.toList();
		for(int i = 0; i < selections.size(); i++)
		{
			Object element = selections.get(i);
			if(element instanceof ICContainer)
			{								
				ICContainer container = (ICContainer)element;				
				// The visitor collects every element the walk reaches under this container.
				SBTCElementVisitor visitor = new SBTCElementVisitor();				
				try {
					container.accept(visitor);
				} catch (CoreException e) {
					// If the walk fails, the elements gathered so far are still processed.
					e.printStackTrace();
				}				
				
				for(ICElement celement: visitor.getElements())
				{					
					// Folders are skipped; only the non-folder elements found under them are
					// removed.
					if(celement instanceof ICContainer)
					{
						continue;
					}
					
					URI uri = celement.getCProject().getProject().getLocationURI();
					IProject project = celement.getCProject().getProject();
					// Make the source list
					if(!projectMap.containsKey(celement.getCProject().getProject()))
					{
						// This stays null when neither nature matches. The null is still stored,
						// so later elements of that project are skipped without checking the
						// natures again.
						INios2MakefileSrcList makefile = null;
						try {
							if(celement.getCProject().getProject().hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature"))
							{
								makefile = factory.newNios2MakefileSrcList(new File(uri.getPath()),Nios2MakefileSrcList.MakefileType.APP);														
							}
							else if(celement.getCProject().getProject().hasNature("com.torrazo.sbtgui.project.SBTGUILibNature"))
							{
								makefile = factory.newNios2MakefileSrcList(new File(uri.getPath()),Nios2MakefileSrcList.MakefileType.LIB);								
							}
						} 
						catch (CoreException e)
						{
							// Raised only when a nature query fails, which aborts the whole
							// command before any job is scheduled.
							throw new ExecutionException("The project is not Nios II Application or Library nature, unable to update the Makefile");
						}

						projectMap.put(project, makefile);
						makefileList.add(makefile);
					}
					
					if(projectMap.get(project) == null)
					{
						continue;
					}
					// See if this has a linked path
					String path = null;
					try {
						// Reads the property written by NiosIIBuildPersistentProperty: the
						// absolute path for a linked file, or the project-relative path otherwise.
						path = celement.getResource().getProject().getPersistentProperty(
								new QualifiedName("com.torrazo.sbtgui.linkkvp",celement.getResource().getFullPath().toString()));
					} catch (CoreException e) {
						e.printStackTrace();
					}
					if(path != null)
					{
						projectMap.get(project).removeFile(path);
					}
					else
					{
						// Without a stored property, the workspace full path, such as
						// "/proj/src/main.c", is passed instead.
						projectMap.get(project).removeFile(celement.getResource().getFullPath().toString());
					}
				}			
			}
			else if(element instanceof ICElement)
			{								
				// A single selected element goes through the same steps as each file found under a
				// selected folder.
				ICElement celement = (ICElement)element;
				URI uri = celement.getCProject().getProject().getLocationURI();
				IProject project = celement.getCProject().getProject();
				// Make the source list
				if(!projectMap.containsKey(celement.getCProject().getProject()))
				{
					INios2MakefileSrcList makefile = null;
					try {
						if(celement.getCProject().getProject().hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature"))
						{
							makefile = factory.newNios2MakefileSrcList(new File(uri.getPath()),Nios2MakefileSrcList.MakefileType.APP);														
						}
						else if(celement.getCProject().getProject().hasNature("com.torrazo.sbtgui.project.SBTGUILibNature"))
						{
							makefile = factory.newNios2MakefileSrcList(new File(uri.getPath()),Nios2MakefileSrcList.MakefileType.LIB);								
						}
					} 
					catch (CoreException e)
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
				// See if this has a linked path
				String path = null;
				try {
					path = celement.getResource().getProject().getPersistentProperty(
							new QualifiedName("com.torrazo.sbtgui.linkkvp",celement.getResource().getFullPath().toString()));
				} catch (CoreException e) {
					e.printStackTrace();
				}
				if(path != null)
				{
					projectMap.get(project).removeFile(path);
				}
				else
				{
					projectMap.get(project).removeFile(celement.getResource().getFullPath().toString());
				}
			}			
		}
		
		// Drops the null placeholders so that only projects with a source list are saved.
		makefileList.removeAll(Collections.singleton(null));
		// Removing through values() deletes the map entries themselves, so the property rebuild
		// skips those projects.
		projectMap.values().removeAll(Collections.singleton(null));
		job = new WorkspaceJob("Updating project")
		{
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor)
					throws CoreException 
			{				
				// The saves run inside a workspace job, not on the thread that runs the command.
				for(INios2MakefileSrcList makefile: makefileList)
				{
					makefile.save();
				}
								
				// This job is scheduled only after every save has returned, so properties are
				// rebuilt from the written makefiles. The rule orders it with other jobs that use
				// the same rule.
				WorkspaceJob job = new WorkspaceJob("Refreshing Makefiles")
				{
					@Override
					public IStatus runInWorkspace(IProgressMonitor monitor)
							throws CoreException 
					{
						// Rebuild the properties
						for(IProject project: projectMap.keySet())
						{
							try 
							{
								NiosIIBuildPersistentProperty.getSingleton().update(project);
							} 
							catch (SBTGUIException e) 
							{
								// A project that fails is logged, and the remaining projects are
								// still updated.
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
		
		
		job.setUser(true);
		// execute returns before any save has run.
		job.schedule();
		
		return null;
	}
}
