/*
 * Enablement test for the add and remove actions. A C folder always passes. For any other C
 * element, the test checks whether the project has a "linkkvp" entry for the element's path. With
 * an entry, only the expected value "remove" passes; without one, only other expected values pass.
 */
package com.torrazo.sbtgui.project.makefile;

import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class FileIncludedTester extends PropertyTester {

	public FileIncludedTester() {
		
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) 
	{
		if(receiver instanceof ICContainer)
		{
			return true;
		}
		
		if(receiver instanceof ICElement)
		{
			ICElement file = (ICElement) receiver;
			try {
				String value = file.getCProject().getProject().getPersistentProperty(new QualifiedName("com.torrazo.sbtgui.linkkvp", 
				file.getPath().toString()));
				if(value != null)
				{
					if(expectedValue.equals("remove"))
						return true;
					else
						return false;		
				}
				if(expectedValue.equals("remove"))
					return false;
				else
					return true;
					
			} catch (CoreException e) {
				// A failed property lookup makes both actions fail for this element.
				e.printStackTrace();
				return false;
			}
		
		}
		
		return false;
	}

}
