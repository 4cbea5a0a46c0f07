/*
 * Single-choice list dialog showing the workspace's open projects that pass the given filter,
 * labelled by the decorating workbench label provider. setDir rebuilds the element list from the
 * current workspace and records in selected the project whose absolute location equals the given
 * directory. Because the constructor calls setDir, the filter must already be assigned when it
 * does.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ProjectSelectionDialog extends ElementListSelectionDialog implements IProjectSelectionDialog {

    /**
     * Project whose location equalled the dir given to setDir; a later setDir with no match leaves
     * the previous value in place.
     */
    IProject selected = null;
    Object[] list = null;
    IFilter filter = null;

    public ProjectSelectionDialog(Shell parent, String dir, String title, String message, IFilter filter) {
        super(parent, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
        setTitle(title);
        setMessage(message);
        setMultipleSelection(false);
        // This must come before setDir below, which calls filter.select on each project.
        this.filter = filter;
        setDir(dir);
    }

    /* (non-Javadoc)
     * @see com.torrazo.sbtgui.project.fieldeditor.IProjectSelectionDialog#open()
     */
    @Override
    public int open() {
        return super.open();
    }

    /* (non-Javadoc)
     * @see com.torrazo.sbtgui.project.fieldeditor.IProjectSelectionDialog#getResult()
     */
    @Override
    public Object[] getResult() {
        return super.getResult();
    }

    /* (non-Javadoc)
     * @see com.torrazo.sbtgui.project.fieldeditor.IProjectSelectionDialog#setDir(java.lang.String)
     */
    @Override
    public void setDir(String dir) {
        List<IProject> projects = new ArrayList<IProject>();
        // Closed projects are skipped before the filter runs.
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (project.isOpen()) {
                if (filter.select(project)) {
                    projects.add(project);
                    // Plain string comparison of absolute paths; e.g. dir "/ws/bsp" matches a
                    // project located at /ws/bsp, but "/ws/bsp/" does not.
                    if (project.getLocation().toFile().getAbsolutePath().equals(dir)) {
                        selected = project;
                    }
                }
            }
        }

        list = projects.toArray();
        setElements(list);
    }
}
