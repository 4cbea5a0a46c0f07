/*
 * Abstraction over the directory chooser and relative-path question, so editors can take a
 * replacement through setFileDialogDirectoryGetter.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

public interface IFileDialogDirectoryGetter {
    String getDirectory(File startingDirectory, Shell shell);

    boolean requestRelative(Shell shell);

    public String getDirectory(String startingDirectory, Shell shell, String string, String title);
}
