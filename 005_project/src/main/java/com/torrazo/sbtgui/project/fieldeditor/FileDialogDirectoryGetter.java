/*
 * Opens SWT directory choosers and a yes/no question for the field editors, which reach it through
 * IFileDialogDirectoryGetter so that another implementation can be set in its place. Each
 * getDirectory call builds a fresh dialog, presets its starting path when one is given, and
 * returns the chosen path, or null when the user cancels. requestRelative asks, with localized
 * title and message, whether a chosen path should be stored relative to the project.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import com.torrazo.sbtgui.project.Messages;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class FileDialogDirectoryGetter implements IFileDialogDirectoryGetter {

    private enum Message {
        RELATIVE_TITLE, RELATIVE_MESSAGE
    }

    private Messages m = new Messages(FileDialogDirectoryGetter.class);

    @Override
    public String getDirectory(File startingDirectory, Shell shell) {
        DirectoryDialog fileDialog = new DirectoryDialog(shell, SWT.OPEN);

        if (startingDirectory != null) {
            fileDialog.setFilterPath(startingDirectory.getPath());
        }
        String dir = fileDialog.open();
        return dir;
    }

    @Override
    public String getDirectory(String startingDirectory, Shell shell, String message, String title) {
        DirectoryDialog fileDialog = new DirectoryDialog(shell, SWT.OPEN);
        // The title is always set, while the starting path and message are applied only when not
        // null.
        fileDialog.setText(title);

        if (startingDirectory != null) {
            fileDialog.setFilterPath(startingDirectory);
        }
        if (message != null) {
            fileDialog.setMessage(message);
        }
        String dir = fileDialog.open();
        return dir;
    }

    @Override
    public boolean requestRelative(Shell shell) {
        return MessageDialog.openQuestion(shell, m.getString(Message.RELATIVE_TITLE),
                m.getString(Message.RELATIVE_MESSAGE));
    }
}
