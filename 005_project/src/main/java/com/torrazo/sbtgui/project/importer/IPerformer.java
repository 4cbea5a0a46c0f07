/*
 * Declares the work done at Finish: building a workspace project from an IModel inside a wizard
 * container, and linking files into a given project.
 */
package com.torrazo.sbtgui.project.importer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardContainer;

/**
 * Creates a new project on the workspace.
 * 
 */
public interface IPerformer {

	public abstract boolean performLinks(IModel model,
			IWizardContainer container, IProject newProject);

	public abstract boolean performFinish(IModel model,
			IWizardContainer container);

	public boolean performFinish(IModel model, IWizardContainer container,
			boolean importAsNew);

}
