/*
 * Answers property tests from plugin expressions. The properties cover whether an object is a C
 * project, a CDT binary, an application project of this tool, an executable inside one, or whether
 * the active perspective has an expected id. test handles the three Nios properties and passes any
 * other name to testCDT, which returns false for names it does not know. isNios2Executable
 * requires both the binary check and the project check to pass.
 */
package com.torrazo.sbtgui.launch;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class Nios2PropertyTester extends PropertyTester {
	public static final String IS_NIOS2_EXECUTABLE = "isNios2Executable"; //$NON-NLS-1$
	public static final String IS_NIOS2_PROJECT = "isNios2Project"; //$NON-NLS-1$
	public static final String IS_PERSPECTIVE = "isPerspective"; //$NON-NLS-1$
	public static final String IS_C_PROJECT = "isCProject"; //$NON-NLS-1$
	public static final String IS_EXECUTABLE = "isExecutable"; //$NON-NLS-1$

	public Nios2PropertyTester() {
		super();
	}

	/**
	 * Tests the CDT properties "isExecutable" and "isCProject".
	 * 
	 * @return test result
	 */
	public boolean testCDT(Object receiver, String property, Object args[],
			Object expectedValue) {

		if (IS_EXECUTABLE.equals(property)) {
			return isExecutable(receiver);
		} else if (IS_C_PROJECT.equals(property)) {
			return isCProject(receiver);
		}
		return false;
	}

	/**
	 * Adapts the receiver to a resource and asks the CDT model for its element. Only a binary
	 * element gives true, and non-adaptable receivers give false.
	 */
	private boolean isExecutable(Object receiver) {
		ICElement celement = null;

		if (receiver instanceof IAdaptable) {
			IResource res = (IResource) ((IAdaptable) receiver)
					.getAdapter(IResource.class);
			if (res != null)
				celement = CoreModel.getDefault().create(res);
		}
		if (celement != null && (celement instanceof IBinary))
			return true;
		return false;
	}

	private boolean isCProject(Object receiver) {
		// An IProject is checked for the C nature, while an ICProject counts as a C project
		// without further checks.
		if (receiver instanceof IProject) 
	    	return CoreModel.hasCNature((IProject) receiver);
		else if (receiver instanceof ICProject)
	    	return true;
		return false;
	}
	
	/**
	 * args are ignored, and expectedValue is used only for the perspective test.
	 */
	public boolean test(Object receiver, String property, Object args[],
			Object expectedValue) {

		if (IS_NIOS2_EXECUTABLE.equals(property)) {
			return isNios2Executable(receiver);
		} else if (IS_NIOS2_PROJECT.equals(property)) {
			return isNios2Project(receiver);
		} else if (IS_PERSPECTIVE.equals(property)) {
			return isPerspective(expectedValue);
		}
		return testCDT(receiver, property, args, expectedValue);

	}

	/**
	 * Finds the project from an IProject, a C element's resource, or an adapted resource. It then
	 * requires the C nature plus either the application nature or the custom application nature.
	 */
	public boolean isNios2Project(Object receiver) {
		IProject project;
		if (receiver instanceof IProject) 
			project = (IProject) receiver;
		else if (receiver instanceof ICElement)
			project = ((ICElement) receiver).getResource().getProject();
		else if (receiver instanceof IAdaptable) {
			IResource res = (IResource) ((IAdaptable) receiver)
					.getAdapter(IResource.class);
			project = (res != null) ? res.getProject() : null;
		} else
			project = null;
		
		if (project == null) {
			return false;
		}

		boolean isCProject = testCDT(project, IS_C_PROJECT, null, null);
		if (!isCProject) return false;
		
		if (! (hasNature(project,"com.torrazo.sbtgui.project.SBTGUIAppNature") || hasNature(project,"com.torrazo.sbtgui.project.SBTGUICustomAppNature")))
			return false;

		return true;
	}

	/**
	 * A CoreException, thrown for a missing or closed project, counts as not having the nature.
	 */
	public boolean hasNature(IProject project, String id) {
		try {
			return project.hasNature(id);
		} catch (CoreException e) {
			return false;
		}
	}

	public boolean isNios2Executable(Object receiver) {
		if (true == testCDT(receiver, IS_EXECUTABLE, null, null)
				&& true == isNios2Project(receiver)) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the active page's perspective id with the expected value, and returns false when
	 * there is no active window.
	 */
	public boolean isPerspective(Object expectedValue) {
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
		if (window == null)
			return false;
		IWorkbenchPage page = window.getActivePage();

		String currentPerspectiveId = page.getPerspective().getId();
		
		return currentPerspectiveId.equals(expectedValue);
	}
	
	
}
