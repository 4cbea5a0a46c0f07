/*
 * Enablement test: a C element passes when its project has both the nature named by the expected
 * value and the managed nature. A project passes when it has the managed nature. Every other
 * receiver yields false, and so does any nature lookup that throws.
 */
package com.torrazo.sbtgui.project.makefile;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CElementProjectPropertyTester extends PropertyTester {

	public CElementProjectPropertyTester() {
		
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) 
	{
		if(receiver instanceof ICElement)
		{
			ICElement file = (ICElement) receiver;
			try
			{
				// expectedValue is dereferenced, so the expression must supply a value.
				if(file.getCProject().getProject().hasNature(expectedValue.toString()) && 
						file.getCProject().getProject().hasNature("com.torrazo.sbtgui.project.SBTGUIManagedNature"))
					return true;
			}
			catch (CoreException e)
			{
				//expected need to continue and check if it is a iproject
			}

		}
		// Reached for any receiver that failed the C element test; it also handles an IProject
		// receiver given directly.
		if(receiver instanceof IProject)
		{
			IProject project = (IProject) receiver;
			try
			{
				if(project.hasNature("com.torrazo.sbtgui.project.SBTGUIManagedNature") && project.hasNature("com.torrazo.sbtgui.project.SBTGUIManagedNature"))
					return true;
				return false;
			}
			catch (CoreException e)
			{
				//expected
				return false;
			}
		}
		return false;
	}

}
