package com.torrazo.sbtgui.project.makefile;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

/**
 * Lets a fixed build info replace ManagedBuildManager's lookup; while one is set it is returned
 * for every project.
 */
public class SBTGUIStaticMethodProvider 
{
	static IManagedBuildInfo managedBuildInfo = null;
	
	public static void setManagedBuildInfo(IManagedBuildInfo buildInfo)
	{		
		managedBuildInfo = buildInfo;
	}
	
	public static IManagedBuildInfo getManagedBuildInfo(IProject project)
	{
		if(managedBuildInfo == null)
		{
			return ManagedBuildManager.getBuildInfo(project);
		}
		else
		{
			return managedBuildInfo;
		}
	}
}
