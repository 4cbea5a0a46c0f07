/*
 * Field editor holding a directory path, whose browse button opens a chooser of BSP-nature
 * projects and stores the chosen project's location relative to projectDirectory. The constructor
 * builds the controls, relabels the change button and creates a ProjectSelectionDialog.
 * changePressed and onWidgetClicked each reuse the current dialog or create one, open it, and then
 * set it to null, so the next press builds a fresh dialog that rereads the workspace.
 * setBspProjectSelectionDialog can put another IProjectSelectionDialog into that slot before a
 * press. doCheckState accepts text naming an existing directory, resolving relative text against
 * projectDirectory.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import com.torrazo.sbtgui.core.utils.PathUtils;
import com.torrazo.sbtgui.project.Messages;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class RelativeDirectoryFieldEditor extends StringButtonFieldEditor {

    private enum Message {
        PROJECT, PROJECTSELECTIONTITLE, SELECTMESSAGE, DOTDOTDOT
    }

    private Messages m = new Messages(RelativeDirectoryFieldEditor.class);

    /**
     * Base for relative paths; the public constructor sets it only after the dialog is built, and
     * with the protected constructor it stays empty.
     */
    String projectDirectory = "";
    Button projectButton = null;
    /**
     * Shared by changePressed and onWidgetClicked, and set to null after each use.
     */
    IProjectSelectionDialog dialog;

    public Button getProjectButton() {
        return projectButton;
    }

    protected RelativeDirectoryFieldEditor() {
    }

    public RelativeDirectoryFieldEditor(String name, String labelText, Composite parent, String projectDir) {
        init(name, labelText);
        setErrorMessage(JFaceResources.getString("DirectoryFieldEditor.errorMessage")); //$NON-NLS-1$
        setChangeButtonText(JFaceResources.getString("openBrowse")); //$NON-NLS-1$
        setValidateStrategy(VALIDATE_ON_FOCUS_LOST);

        createControl(parent);
        // This runs after createControl, so the text it sets replaces the browse label on the
        // existing button.
        createMoreControl(parent);

        Composite container = parent;
        // Walks up the parent chain to the enclosing Shell that owns the dialog; parent must lie
        // inside a Shell.
        while (!(container instanceof Shell)) {
            container = container.getParent();
        }

        // The current field text is passed as the directory whose matching project setDir records.
        dialog = new ProjectSelectionDialog((Shell) container, getTextControl().getText(),
                m.getString(Message.PROJECTSELECTIONTITLE), m.getString(Message.SELECTMESSAGE), new BSPNatureFilter());
        projectDirectory = projectDir;
    }

    private void createMoreControl(Composite parent) {
        setChangeButtonText(m.getString(Message.DOTDOTDOT));
    }

    public IProjectSelectionDialog getBspProjectSelectionDialog() {
        return dialog;
    }

    public void setBspProjectSelectionDialog(IProjectSelectionDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Same flow as changePressed, but writes the relative path straight into the text control; a
     * cancel or any result other than one IProject leaves the text as it is, and the dialog is
     * dropped either way.
     */
    public void onWidgetClicked(Composite parent) {
        Composite container = parent;
        while (!(container instanceof Shell)) {
            container = container.getParent();
        }

        if (dialog == null) {
            dialog = new ProjectSelectionDialog((Shell) container, getTextControl().getText(),
                    m.getString(Message.PROJECTSELECTIONTITLE), m.getString(Message.SELECTMESSAGE),
                    new BSPNatureFilter());
        }
        if (dialog.open() == Window.OK) {
            Object[] projects = dialog.getResult();
            if (projects.length == 1 && projects[0] instanceof IProject) {
                IProject p = (IProject) projects[0];

                // The project's location URI path is converted by setProject into a path relative
                // to projectDirectory.
                setProject(p.getLocationURI().getPath());
            }
        }
        dialog = null;
    }

    private void setProject(String location) {
        String relativePath = null;
        try {
            File selectedFile = new File(location);
            File projDir = new File(projectDirectory);
            relativePath = PathUtils.convertToRelativePath(selectedFile, projDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        getTextControl().setText(relativePath);
    }

    /**
     * Returns location relative to projectDirectory via PathUtils, or null when the conversion
     * throws IOException.
     */
    private String getRelativeToProject(String location) {
        String relativePath = null;
        try {
            File selectedFile = new File(location);
            File projDir = new File(projectDirectory);
            relativePath = PathUtils.convertToRelativePath(selectedFile, projDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return relativePath;
    }

    /**
     * Returns the chosen BSP project's path relative to projectDirectory, which the superclass
     * then stores as the field value, or null on cancel or on an empty choice, leaving the value
     * unchanged.
     */
    @Override
    protected String changePressed() {
        Object shell = getShell();
        while (!(shell instanceof Shell)) {
            shell = ((Composite) shell).getParent();
        }

        if (dialog == null) {
            dialog = new ProjectSelectionDialog((Shell) shell, getTextControl().getText(),
                    m.getString(Message.PROJECTSELECTIONTITLE), m.getString(Message.SELECTMESSAGE),
                    new BSPNatureFilter());
        }
        if (dialog.open() == Window.OK) {
            Object[] projects = dialog.getResult();
            if (projects.length == 1 && projects[0] instanceof IProject) {
                IProject p = (IProject) projects[0];

                // Cleared before returning so the next press builds a fresh dialog with a current
                // project list.
                dialog = null;
                return getRelativeToProject(p.getLocationURI().getPath());
            }
        }

        dialog = null;
        return null;
    }

    @Override
    protected boolean doCheckState() {
        String fileName = getTextControl().getText();
        fileName = fileName.trim();
        // An empty or blank field is valid only when empty strings are allowed. Otherwise the text
        // must name an existing directory, resolved against projectDirectory when relative.
        if (fileName.length() == 0 && isEmptyStringAllowed()) {
            return true;
        }
        File file = new File(fileName);
        // E.g. text "bsp" with projectDirectory "/ws/app" is checked as /ws/app/bsp; with
        // projectDirectory null or empty, it resolves against the process working directory.
        if (!file.isAbsolute() && projectDirectory != null && projectDirectory.length() > 0) {
            file = new File(projectDirectory, fileName);
        }
        return file.isDirectory();
    }

    /**
     * Chooser used by getSelectedFolder, created on first use when none has been set.
     */
    IFileDialogDirectoryGetter directoryGetter = null;

    public void setFileDialogDirectoryGetter(IFileDialogDirectoryGetter getter) {
        directoryGetter = getter;
    }

    private String getSelectedFolder(File startingDirectory, Shell shell) {
        if (directoryGetter == null) {
            directoryGetter = new FileDialogDirectoryGetter();
        }
        return directoryGetter.getDirectory(startingDirectory, shell);
    }

    /**
     * Resolves startingDirectory against projectDirectory through PathUtils, opens the chooser
     * there, and returns the trimmed choice as a File, or null on cancel or blank input; if the
     * conversion throws, the starting path stays empty.
     */
    private File getDirectory(File startingDirectory) {
        // get the absolute path
        File file = new File(projectDirectory);
        String path = "";
        try {
            path = PathUtils.convertToAbsolutePath(file, startingDirectory.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        startingDirectory = new File(path);

        String dir = getSelectedFolder(startingDirectory, getShell());
        if (dir != null) {
            dir = dir.trim();
            if (dir.length() > 0) {
                return new File(dir);
            }
        }

        return null;
    }

}
