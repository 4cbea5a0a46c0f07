package com.torrazo.sbtgui.project.fieldeditor;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A Field Editor for a directory path that starts browsing from the stored
 * path when the field is empty, and clears the field again if a replacement
 * directory is not provided.
 *
 */
public class PersistentDirectoryFieldEditor extends DirectoryFieldEditor {

	public PersistentDirectoryFieldEditor(String name, String labelText,	Composite parent) {
		super(name, labelText, parent);
	}

	
	// These exist mainly to test changePressed, which cannot be done otherwise
	// as the editor has access to spawn dialogs from DirectoryFieldEditor.
    protected String change = null;
    protected boolean test = false;
    @Override
	protected String changePressed() {
		
    	// when the field is empty, start from the stored value
		String prevText = null;
		// The stored value is shown only while the field is empty and a store exists. prevText
		// stays non-null only in that case, and the restore check below depends on this.
		if(getTextControl().getText().equals("") && getPreferenceStore() != null) {
			prevText = getPreferenceStore().getString(getPreferenceName());
			getTextControl().setText(prevText);
		}
		
		// In test mode, change keeps whatever value was preset on the field instead of opening a
		// dialog.
		if(!test)
			change = superChangePressed();
		
		// If the user cancels a browse that started from the stored value, the field is emptied
		// again so that value is not left as if it were entered.
		if(change == null && prevText != null)
			getTextControl().setText("");

		return change;
    }


	protected String superChangePressed() {
		if(!test)
			return super.changePressed();
		return change;
	}

	
}
