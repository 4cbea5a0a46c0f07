/*
 * A wizard with a single tree-linking page that links files into an existing project. The caller
 * creates it with the project location and calls init to build the page; the page's validity then
 * decides canFinish. createPageControls seeds the shared model with the location and fixed flags.
 * performFinish hands the model to the performer, which creates the links in the page's project.
 */
package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.project.Activator;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.importer.IModel;
import com.torrazo.sbtgui.project.importer.IPerformer;
import com.torrazo.sbtgui.project.importer.Model;
import com.torrazo.sbtgui.project.importer.Performer;
import com.torrazo.sbtgui.project.importer.TreeLinkingPage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class SyncWizard extends Wizard implements IImportWizard, IExecutableExtension 
{
	/*
	 * Constants
	 */
	private enum Message { WINDOW_TITLE, PAGE_NAME }

	/*
	 * Data
	 */
	private Messages m = new Messages(SyncWizard.class);

	/**
	 * Assigned only through setInitializationData; performFinish passes it to updatePerspective.
	 */
	protected IConfigurationElement config;
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException 
	{		
		this.config = config;		
	}	

	/*
	 * Code
	 */

	//initialise model
	private IModel model = new Model();
	public IModel getModel() {
		return model;
	}

	//initialise the performer
	IPerformer performer = new Performer();

	//preferences
	public IPreferenceStore store = 
			Activator.getDefault().getPreferenceStore();

	//wizard pages
	public TreeLinkingPage treeLinkingPage;

	//String projectLocation
	String projectLocation = null;
	
	/*
	 * Constructor
	 */
	public SyncWizard(String projectLocation) 
	{

		// Kept until createPageControls copies it into the model's file location.
		this.projectLocation = projectLocation;	
		setNeedsProgressMonitor( true );
	}

	/*
	 * Performer
	 * Note: performFinish should do the file linking
	 */
	public boolean canFinish() 
	{		
		// Finish is enabled exactly when the page is valid, and this needs init to have run first.
		if(treeLinkingPage.isValid())
		{
			return true;
		}
		else
		{
			return false;
		}	
	}

	/**
	 * Returns the performer's result, and a false result keeps the wizard open.
	 */
	public boolean performFinish() 
	{
		
		BasicNewProjectResourceWizard.updatePerspective(config); 
		
		//Do the linking into treeLinkingPage.getProject
		return performer.performLinks(model,
				getContainer(), treeLinkingPage.getProject());
	}

	/*
	 * Initialise
	 */
	public void init( IWorkbench workbench, IStructuredSelection selection ) 
	{
		setWindowTitle( m.getString( Message.WINDOW_TITLE ) );		
		setNeedsProgressMonitor( true );	

		// The page shares this wizard's model, so the values it edits are the ones performFinish
		// passes on.
		treeLinkingPage = 
				new TreeLinkingPage(
						m.getString( Message.PAGE_NAME ),
						getModel());
	}

	@Override
	public void addPages() 
	{	
		super.addPages();

		//add wizard pages
		addPage( this.treeLinkingPage );
	}
	
	@Override
	public void createPageControls(Composite pageContainer) 
	{
		// The defaults are set after the page controls are built, and the file location comes from
		// the constructor argument.
		super.createPageControls(pageContainer);
		
		// Set the initial model
		getModel().getCanManage().setValue(true);
		getModel().getManaged().setValue(true);
		getModel().getClean().setValue(false);
		getModel().getProjectName().setValue("");
		getModel().getFileLocation().setValue(projectLocation);
		getModel().getToolChain().setValue(1);
		getModel().getValidApp().setValue(true);
	}
}
