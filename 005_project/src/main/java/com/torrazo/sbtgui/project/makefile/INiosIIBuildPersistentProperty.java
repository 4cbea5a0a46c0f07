/*
 * Base class for updaters that rebuild a project's stored properties, creating source lists
 * through the assignable factory field.
 */
package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.core.exception.SBTGUIException;

import org.eclipse.core.resources.IProject;

public abstract class INiosIIBuildPersistentProperty 
{
	public INios2MakefileSrcListFactory factory = new Nios2MakefileSrcListFactory();	
	public abstract void update(IProject project) throws SBTGUIException;
}
