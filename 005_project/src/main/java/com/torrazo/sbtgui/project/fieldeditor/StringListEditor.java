/*
 * Edits a list of strings through a label, a single-selection SWT list, and Add and Remove
 * buttons. The widget is bound to the observable list obs, and the edit methods change obs rather
 * than the widget's items. Add asks the directory getter, by default a text dialog, for a string
 * and appends it, Remove deletes the selected index, and the move methods shift the selection by
 * one. createList and parseString convert between an item array and one separator-joined string.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import com.torrazo.sbtgui.core.helper.BindingUtils;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.properties.model.IModelApp;

import java.io.File;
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

public class StringListEditor extends ListEditor {
	
	private static enum Message {
		ADD, REMOVE, UP, DOWN;
	}

	private Messages m = new Messages(StringListEditor.class);
	String projectPath;
	IModelApp model;
	private String lastPath;
	private String dirChooserLabelText;
	private String labelText;
	List list;
	Button addButton ;
	IObservableList obs;

	/**
	 * createControl is not run here, and obs stays null until something sets it.
	 */
	protected StringListEditor() {
	}

	/**
	 * The fields are assigned before createControl because it binds the widget to obs; labelText
	 * later serves as the add dialog's title.
	 */
	public StringListEditor(String name, String labelText,
			String dirChooserLabelText, Composite parent, String projectPath,
			IObservableList obs) {
		init(name, labelText);
		this.labelText = labelText;
		this.dirChooserLabelText = dirChooserLabelText;
		this.projectPath = projectPath;
		this.obs = obs;
		createControl(parent);
	}
	
	/**
	 * Ignores parent and returns the widget built in createControl, which is null before that
	 * runs.
	 */
	public List getListControl(Composite parent) {
		return list;
	}

	protected void createControl(Composite parent) {

		// Two columns hold the list in the first, spanning four rows, and the Add and Remove
		// buttons stacked in the second. The parent's own layout and layout data are replaced.
		GridLayout layout = new GridLayout(2, false);
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 8;
		parent.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gd);
		Label label = new Label(parent, SWT.NONE);
		label.setText(getLabelText());
		gd = new GridData();
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		list = new List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		gd.verticalSpan= 4;
		gd.grabExcessHorizontalSpace= true;
		list.setLayoutData(gd);

		addButton = new Button(parent, SWT.NONE);
		addButton.setText(m.getString(Message.ADD));
		addButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				addtoList();
			}
		});
		GridData buttonGridData = new GridData();
		buttonGridData.horizontalAlignment = SWT.FILL;
		// The button width is the larger of the standard dialog button width and the label's
		// natural width, so a long label is not clipped.
		int widthHint = convertHorizontalDLUsToPixels(addButton,
				IDialogConstants.BUTTON_WIDTH);
		buttonGridData.widthHint = Math.max(widthHint, addButton.computeSize(
				SWT.DEFAULT, SWT.DEFAULT, true).x);
		buttonGridData.verticalAlignment= SWT.TOP;
		addButton.setLayoutData(buttonGridData);

		// Remove path button
		Button button = new Button(parent, SWT.NONE);
		button.setText(m.getString(Message.REMOVE));
		button.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				removeFromList();
			}
		});
		buttonGridData = new GridData();
		buttonGridData.horizontalAlignment = SWT.FILL;
		widthHint = convertHorizontalDLUsToPixels(button,
				IDialogConstants.BUTTON_WIDTH);
		buttonGridData.widthHint = Math.max(widthHint, button.computeSize(
				SWT.DEFAULT, SWT.DEFAULT, true).x);
		buttonGridData.verticalAlignment= SWT.TOP;
		button.setLayoutData(buttonGridData);

		// The list is bound only after the widget exists. The edit methods below touch obs alone,
		// so what the widget shows depends on this binding.
		BindingUtils.bind(list, obs);
	}

	/**
	 * With the first entry selected, the target index is -1. Any IndexOutOfBoundsException raised
	 * is swallowed, so the method returns quietly. The selection index is read again after the
	 * move, so the new selection is one less than whatever the widget reports then.
	 */
	public void moveUp() {
		try {
			obs.move(list.getSelectionIndex(), list.getSelectionIndex() - 1);
			list.setFocus();
			list.setSelection(list.getSelectionIndex() - 1);
		} catch (IndexOutOfBoundsException e) {
		}
	}

	protected void moveDown() {
		try {
			obs.move(list.getSelectionIndex(), list.getSelectionIndex() + 1);
			list.setFocus();
			list.setSelection(list.getSelectionIndex() + 1);
		} catch (IndexOutOfBoundsException e) {
		}
	}

	/**
	 * A null result, such as from a cancelled dialog, adds nothing. Duplicates are appended like
	 * any other string.
	 */
	public void addtoList() {
		String libPath = getNewInputObject();
		if (libPath != null) obs.add(libPath);
	}

	public void removeFromList() {
		// With nothing selected the index is -1; this assertion still holds, so the removal is
		// skipped then.
		assert list.getItemCount() > list.getSelectionIndex(); 
		if (list.getSelectionIndex() >= 0) obs.remove(list.getSelectionIndex());
	}

	/**
	 * Every item is followed by the separator, including the last. With ':' as the separator,
	 * {"a", "b"} gives "a:b:", and an empty array gives an empty string.
	 */
	protected String createList(String[] items) {
		StringBuffer path = new StringBuffer("");
		for (int i = 0; i < items.length; i++) {
			path.append(items[i]);
			path.append(File.pathSeparator);
		}
		return path.toString();
	}

	/**
	 * Stays null until set; on first use, getSelection installs a StringDialogGetter and keeps it.
	 */
	IFileDialogDirectoryGetter directoryGetter = null;

	public void setFileDialogDirectoryGetter(
			IFileDialogDirectoryGetter getter) {
		directoryGetter = getter;
	}

	private String getSelection(String startingDirectory, Shell shell,
			String message) {
		if (directoryGetter == null)
			directoryGetter = new StringDialogGetter();
		return directoryGetter.getDirectory(startingDirectory, shell, message,
				labelText);
	}

	/**
	 * A starting path is passed only when lastPath is non-null and exists on disk; otherwise null
	 * is passed.
	 */
	protected String getNewInputObject() {
		String filterPath = null;
		if (lastPath != null && new File(lastPath).exists()) {
			filterPath = lastPath;
		}

		String dir = getSelection(filterPath, addButton.getShell(),
				dirChooserLabelText);

		return dir;

	}

	/**
	 * Splits on the path separator and on line breaks, dropping empty tokens. With ':' as the
	 * separator, "a:b::c\n" gives {"a", "b", "c"}, so createList output of items without
	 * separators parses back to those items.
	 */
	protected java.lang.String[] parseString(java.lang.String stringList) {
		StringTokenizer st = new StringTokenizer(stringList,
				File.pathSeparator + "\n\r");
		ArrayList<Object> v = new ArrayList<Object>();
		while (st.hasMoreElements()) {
			v.add(st.nextElement());
		}
		return v.toArray(new java.lang.String[v.size()]);
	}

	
}
