/*
 * Project chooser whose OK button stays enabled whatever the validation status, so the user can
 * confirm even with no project selected.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class ProjectSelectionAllowEmptyDialog extends ProjectSelectionDialog {

    public ProjectSelectionAllowEmptyDialog(Shell parent, String dir, String title, String message, IFilter filter) {
        super(parent, dir, title, message, filter);
    }

    @Override
    protected void updateButtonsEnableState(IStatus status) {
        // always enabled
        updateOkState();
    }

    @Override
    protected void updateOkState() {
        Button okButton = getOkButton();
        // The button may not exist yet or may already be disposed, so it is enabled only while
        // live.
        if (okButton != null && !okButton.isDisposed()) {
            okButton.setEnabled(true);
        }
    }

}
