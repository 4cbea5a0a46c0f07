package com.torrazo.sbtgui.gprof.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Layout with the editor in the centre, sample views below it and the call graph to its left.
 */
public class GprofPerspective implements IPerspectiveFactory {

    /*
     * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
     */
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();

        /* Bottom Folder: Task List, Line Sample view, Function Sample view */
        IFolderLayout lowerLeft = layout.createFolder(//
                "bottom", // stack id //$NON-NLS-1$
                IPageLayout.BOTTOM, //
                0.75f, // portion
                editorArea);
        lowerLeft.addView("org.eclipse.ui.views.TaskList"); //$NON-NLS-1$ 
        lowerLeft.addView(LineSampleView.class.getName());
        lowerLeft.addView(FunctionSampleView.class.getName());
        
        /* Top Left Folder: Call Graph, Resource Navigator, Bookmarks */
        IFolderLayout upperLeft = layout.createFolder(
                "topLeft", // stack id //$NON-NLS-1$
                IPageLayout.LEFT, // side //$NON-NLS-1$
                0.25f, // portion
                editorArea);
        upperLeft.addView(TreeCallGraph.class.getName());
        upperLeft.addView("org.eclipse.ui.views.ResourceNavigator");
        upperLeft.addView("org.eclipse.ui.views.BookmarkView");
    }
}
