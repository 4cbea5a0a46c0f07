/*
 * Feeds a JFace tree viewer the ISystemNode tree below the root given at construction.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.systemconsole.core.ISystemNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ByteStreamConsoleContentProvider implements ITreeContentProvider {

    private ISystemNode root;

    ByteStreamConsoleContentProvider(ISystemNode root) {
        this.root = root;
    }

    /**
     * Only ISystemNode elements have children or a parent; for other objects these methods return
     * null or false.
     */
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof ISystemNode) {
            ISystemNode node = (ISystemNode) parentElement;
            return node.getChildren().toArray();
        }
        return null;
    }

    public Object getParent(Object element) {
        if (element instanceof ISystemNode) {
            ISystemNode node = (ISystemNode) element;
            return node.getParent();
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element instanceof ISystemNode) {
            ISystemNode node = (ISystemNode) element;
            return node.hasChildren();
        }
        return false;
    }

    /**
     * The root is always the only top-level element, whatever input the viewer holds.
     */
    public Object[] getElements(Object inputElement) {
        return new Object[] { root };
    }

    /**
     * No resources are held, and input changes are ignored because the root is fixed.
     */
    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

}
