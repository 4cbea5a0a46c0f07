/*
 * List field editor for directory paths, each added through a directory chooser and stored
 * relative to projectPath or as an absolute path, depending on the user's answer. The entries live
 * in the observable list obs, which BindingUtils binds to the SWT list built in createControl.
 * Adding, removing and moving change only obs, using the list's selection index, and leave showing
 * the result to that binding. getNewInputObject starts the chooser at the last chosen directory
 * while it still exists, otherwise at projectPath. createList and parseString convert between an
 * item array and one string separated by the platform path separator.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import com.torrazo.sbtgui.core.helper.BindingUtils;
import com.torrazo.sbtgui.core.utils.PathUtils;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.properties.model.ModelApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class RelativePathListEditor extends ListEditor {

    private enum Message {
        ADD, REMOVE, UP, DOWN, RELATIVE_MESSAGE, RELATIVE_TITLE
    }

    private Messages m = new Messages(RelativePathListEditor.class);

    String projectPath;
    ModelApp model;
    /**
     * Trimmed directory last returned by the chooser; reused as the next starting point only while
     * it exists on disk.
     */
    private String lastPath;

    private String dirChooserLabelText;
    private String labelText;
    List list;
    Button addButton;
    Button removeButton;
    Button upButton;
    Button downButton;
    /**
     * Model holding the entries as strings, each either relative or absolute as chosen when it was
     * added.
     */
    IObservableList obs;

    /*
     * Create a new list field editor
     */
    protected RelativePathListEditor() {
    }

    /*
     * Create a list field editor. param parent the parent param labelText the label text of the field editor param
     * dirChooserLabelText the label text displayed for the directory chooser
     */
    public RelativePathListEditor(String name, String labelText, String dirChooserLabelText, Composite parent,
            String projectPath, IObservableList obs) {
        // The fields are assigned before createControl, which needs obs for the binding; labelText
        // is used later as the chooser title.
        init(name, labelText);
        this.labelText = labelText;
        this.dirChooserLabelText = dirChooserLabelText;
        this.projectPath = projectPath;
        this.obs = obs;

        createControl(parent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.ListEditor#getListControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public List getListControl(Composite parent) {
        // Returns the list built by createControl instead of creating one, so this is null until
        // createControl has run.
        return list;
    }

    @Override
    protected void createControl(Composite parent) {

        final int numColumns = 2;

        GridLayout layout = new GridLayout(numColumns, false);
        layout.numColumns = numColumns;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 8;
        // The grid layout is set on parent itself, not on a new child composite.
        parent.setLayout(layout);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label label = new Label(parent, SWT.NULL);
        label.setText(getLabelText());
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns;
        label.setLayoutData(gd);

        list = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 1;
        // The list spans four rows and fills both directions, so the buttons stack beside it from
        // the top.
        gd.verticalSpan = 4;
        gd.grabExcessHorizontalSpace = true;
        list.setLayoutData(gd);

        addButton = new Button(parent, SWT.NONE);
        addButton.setText(m.getString(Message.ADD));
        addButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                addtoList();
            }
        });

        GridData buttonGridData = new GridData();
        buttonGridData.horizontalAlignment = GridData.FILL;
        // Each button is as wide as the larger of the standard dialog button width, converted from
        // dialog units, and its natural width, so a long localized label is not clipped.
        int widthHint = convertHorizontalDLUsToPixels(addButton, IDialogConstants.BUTTON_WIDTH);
        buttonGridData.widthHint = Math.max(widthHint, addButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        buttonGridData.verticalAlignment = SWT.TOP;
        buttonGridData.grabExcessVerticalSpace = false;
        addButton.setLayoutData(buttonGridData);

        removeButton = new Button(parent, SWT.NONE);
        removeButton.setText(m.getString(Message.REMOVE));
        removeButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                removeFromList();
            }
        });

        buttonGridData = new GridData();
        buttonGridData.horizontalAlignment = GridData.FILL;
        widthHint = convertHorizontalDLUsToPixels(removeButton, IDialogConstants.BUTTON_WIDTH);
        buttonGridData.widthHint = Math.max(widthHint, removeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        buttonGridData.verticalAlignment = SWT.TOP;
        buttonGridData.grabExcessVerticalSpace = false;
        removeButton.setLayoutData(buttonGridData);

        // Bound last, once the list widget exists, so the entries in obs appear in it.
        BindingUtils.bind(list, obs);
    }

    protected void moveUp() {
        try {
            // Moves the selected entry one place up in obs, then focuses the list and selects the
            // index above; an IndexOutOfBoundsException from these calls is ignored.
            obs.move(list.getSelectionIndex(), list.getSelectionIndex() - 1);
            list.setFocus();
            list.setSelection(list.getSelectionIndex() - 1);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    protected void moveDown() {
        try {
            // Mirror of moveUp, one place down; an IndexOutOfBoundsException is ignored in the
            // same way.
            obs.move(list.getSelectionIndex(), list.getSelectionIndex() + 1);
            list.setFocus();
            list.setSelection(list.getSelectionIndex() + 1);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public void addtoList() {
        // A cancelled or blank choice, or a failed path conversion, comes back as null and adds
        // nothing; an existing path is not checked for, so the same path can be added twice.
        String libPath = getNewInputObject();

        if (libPath != null) {
            obs.add(libPath);
        }
    }

    public void removeFromList() {
        // Holds for any selection, including -1 for none; it is checked only with assertions
        // enabled.
        assert (list.getItemCount() > list.getSelectionIndex());
        int index = list.getSelectionIndex();
        // nothing selected
        if (index < 0) {
            return;
        }
        obs.remove(index);
    }

    /**
     * Creates a single string from the given array by separating each string with the appropriate separator.
     * 
     * @param items
     *            an array of <code>String</code> items.
     * @return a <code>String</code> which is a concatenation of all <code>items</code>, each followed by the path
     *         separator.
     */
    protected String createList(String[] items) {
        // E.g. on Unix {"a", "b"} gives "a:b:" with a trailing separator, and an empty array gives
        // an empty string.
        StringBuffer path = new StringBuffer(""); //$NON-NLS-1$

        for (int i = 0; i < items.length; i++) {
            path.append(items[i]);
            path.append(File.pathSeparator);
        }
        return path.toString();
    }

    /**
     * Set by getSelectedFolder when null; getNewInputObject reads it afterwards for
     * requestRelative, which works because getSelectedFolder always runs first.
     */
    IFileDialogDirectoryGetter directoryGetter = null;

    public void setFileDialogDirectoryGetter(IFileDialogDirectoryGetter getter) {
        directoryGetter = getter;
    }

    private String getSelectedFolder(String startingDirectory, Shell shell, String message) {
        if (directoryGetter == null) {
            directoryGetter = new FileDialogDirectoryGetter();
        }
        // labelText becomes the chooser's title, and message is shown inside the chooser.
        return directoryGetter.getDirectory(startingDirectory, shell, message, labelText);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.ListEditor#getNewInputObject()
     */
    @Override
    protected String getNewInputObject() {
        // Starts at projectPath unless the previous choice still exists; e.g. after /ws/lib is
        // chosen, it becomes the next start for as long as that folder exists.
        String filterPath = projectPath;
        if (lastPath != null) {
            if (new File(lastPath).exists()) {
                filterPath = lastPath;
            }
        }
        String dir = getSelectedFolder(filterPath, addButton.getShell(), dirChooserLabelText);
        if (dir != null) {
            dir = dir.trim();
            if (dir.length() == 0) {
                return null;
            }
            // Only a non-blank choice is remembered as the next starting point.
            lastPath = dir;
        } else {
            // dialog cancelled
            return null;
        }

        String relativePath = null;
        try {
            File selectedFile = new File(dir);
            File projDir = new File(projectPath);
            // The question is asked after every non-cancelled choice: yes stores a path relative
            // to projectPath via PathUtils, and no stores the absolute path. An IOException leaves
            // null, so addtoList adds nothing.
            boolean relative = directoryGetter.requestRelative(getShell());
            if (relative) {
                relativePath = PathUtils.convertToRelativePath(selectedFile, projDir);
            } else {
                relativePath = selectedFile.getAbsolutePath();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return relativePath;
    }

    /**
     * Split string items into a list of items. They are delimited by the path separator and line breaks.
     */
    protected String[] parseString(String stringList) {
        // The delimiters are the path separator plus CR and LF, and StringTokenizer skips empty
        // tokens, so on Unix "a::b\n" and createList's "a:b:" both yield {"a", "b"}.
        StringTokenizer st = new StringTokenizer(stringList, File.pathSeparator + "\n\r"); //$NON-NLS-1$
        ArrayList<Object> v = new ArrayList<Object>();
        while (st.hasMoreElements()) {
            v.add(st.nextElement());
        }
        return v.toArray(new String[v.size()]);
    }

}
