/*
 * A command handler that, for each selected project, opens a modal sync wizard rooted at the
 * project's location and then rebuilds that project's link properties. Selected elements that are
 * not projects are ignored.
 */
package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.core.exception.SBTGUIException;
import com.torrazo.sbtgui.project.importer.IPerformer;
import com.torrazo.sbtgui.project.importer.Performer;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class Sync extends AbstractHandler 
{	
	/**
	 * When set, this is used instead of the event's selection.
	 */
	protected ISelection selection = null;
	protected IPerformer performer = new Performer();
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
		
		ISelection iselection = getCurrentSelection(event);
		if(!(iselection instanceof IStructuredSelection))
		{
			return null;
		}
		
		IStructuredSelection selection = (IStructuredSelection)iselection;
		List selections = selection.toList();		
		// Several selected projects each get their own dialog, one after another.
		for(int i = 0; i < selections.size(); i++)
		{
			Object element = selections.get(i);
			if(element instanceof IProject)
			{				
				IProject project = (IProject)element;
				try 
				{
					SyncWizard wizard = new SyncWizard(project.getLocation().toString());
					// init must run before setProject, because init is what creates
					// treeLinkingPage.
					wizard.init(PlatformUI.getWorkbench(),new StructuredSelection());
					wizard.treeLinkingPage.setProject(project);
					WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),wizard);
					dialog.create();
					// open blocks until the dialog closes. Its result is ignored, so the update
					// below runs whether the wizard was finished or cancelled.
					dialog.open();
					
					NiosIIBuildPersistentProperty.getSingleton().update(project);
				} 
				catch (SBTGUIException e) 
				{
					e.printStackTrace();
					// The first project that fails stops the loop, leaving the later selected
					// projects untouched.
					throw new ExecutionException(e.getMessage());
				}			
			}
		}
		
		return null;
	}
}
