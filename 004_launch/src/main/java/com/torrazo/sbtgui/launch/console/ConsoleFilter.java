/*
 * Keeps a node in a viewer when that node or any of its descendants exposes the interface given at
 * construction, so branches that lead to matching nodes stay visible.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.systemconsole.core.ISystemNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ConsoleFilter extends ViewerFilter {

	Class<?> filterClass;
	
	ConsoleFilter(Class<?> filterClass){
		this.filterClass = filterClass;
	}
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(element instanceof ISystemNode){
			ISystemNode n = (ISystemNode)element;
			return this.isByteStream(n);
		}
		//else this must be 'dummy' object shown at top level
		return true;
	}
	
	boolean isByteStream(ISystemNode n){
		// Depth-first search that stops at the first match; each child is cast to ISystemNode.
		if(n.getInterface(filterClass)!= null) return true;
		for(Object c : n.getChildren()){
			if(this.isByteStream((ISystemNode) c)) return true;
		}
		return false;
	}

}
