/*
 * Abstracts the selection dialog that the launcher configures and opens, so the list and tree
 * dialogs can stand in for each other. open returns a Window return code and getFirstResult
 * returns the chosen element.
 */
package com.torrazo.sbtgui.launch.console;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public interface ISystemConsoleSelectionDialog {
	
	public abstract void addFilter(ViewerFilter filter);

	
	public abstract void setInput(Object object);

	
	public abstract void setValidator(ISelectionStatusValidator validator);

	
	public abstract void setAllowMultiple(boolean multi);

	
	public abstract void setTitle(String title);

	
	public abstract int open();

	
	public abstract Object getFirstResult();

}
