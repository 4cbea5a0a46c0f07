/*
 * Accepts only IProject instances that carry the SBTGUI BSP nature; other objects are rejected,
 * and so is any project whose nature check throws CoreException, after its stack trace is printed.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IFilter;

public class BSPNatureFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		if(toTest instanceof IProject) {
			IProject project = (IProject) toTest;
			try {
				if(!project.hasNature("com.torrazo.sbtgui.project.SBTGUIBspNature"))
					return false;
			} catch (CoreException e) {
				e.printStackTrace();
				return false;
			}

		} else
			return false;

		return true;
	}

}
