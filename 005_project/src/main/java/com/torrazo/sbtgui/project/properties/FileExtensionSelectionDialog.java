package com.torrazo.sbtgui.project.properties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;

/**
 * Resource picker limited to files whose names end with a fixed, non-empty extension.
 */
public class FileExtensionSelectionDialog extends
        FilteredResourcesSelectionDialog {

    String extension;
    int typesMask;
    IContainer container;

    public class FileExtensionFilter extends ResourceFilter {

        /**
         * Create a new instance of the receiver
         * 
         * @param container
         *            the parent container
         * @param showDerived
         *            whether to show derived files
         */
        public FileExtensionFilter(IContainer container,
                boolean showDerived) {
            super(container, showDerived, IResource.FILE);
        }

        @Override
        public boolean matchItem(Object item) {
            // The base filter's name pattern must match first; the extension then narrows the
            // result to files ending with it.
            if (!super.matchItem(item))
                return false;

            if (item instanceof IFile) {
                return ((IFile) item).getName()
                        .endsWith(getExtension());
            }

            return false;
        }
    }

    /**
     * Create a new instance of the receiver with the provided values.
     * 
     * @param shell
     *            the parent shell
     * @param multi
     *            whether the selection should allows multiple selection
     * @param container
     *            the parent container for the selection
     * @param extension
     *            the extension to restrict by
     */
    public FileExtensionSelectionDialog(Shell shell,
            boolean multi, IContainer container, String extension) {
        super(shell, multi, container, IResource.FILE);

        // Null and empty extensions are rejected; an empty one would make every file name match
        // the suffix test.
        if (extension == null)
            throw new NullPointerException();
        if (extension.length() == 0)
            throw new IllegalArgumentException();

        this.container = container;
        this.extension = extension;
        // For example ".flash-settings" starts the search box with "*.flash-settings".
        setInitialPattern("*" + this.extension);
    }

    /**
     * Return the extension we are filtering on
     * 
     * @return the extension
     */
    protected String getExtension() {
        return extension;
    }

    @Override
    protected ItemsFilter createFilter() {
        // Derived resources are never offered.
        return new FileExtensionFilter(container, false);
    }
}
