package com.torrazo.sbtgui.project.makefile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICElementVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Records every visited C element in visit order and always descends into children.
 */
public class SBTCElementVisitor implements ICElementVisitor 
{
	List<ICElement> elements = new ArrayList<ICElement>();
	public List<ICElement> getElements()
	{
		return elements;
	}

	@Override
	public boolean visit(ICElement element) throws CoreException 
	{
		getElements().add(element);
		return true;
	}
}
