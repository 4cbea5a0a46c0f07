/*
 * Shows a checkbox and a directory chooser bound to the OVERRIDE_SOPC_KIT_NIOS2 and SOPC_KIT_NIOS2
 * keys, whose defaults the initializer sets. init attaches the plug-in's preference store, and the
 * field editors then load and save through it.
 */
package com.torrazo.sbtgui.core.preference;

import com.torrazo.sbtgui.core.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the SOPC_KIT_NIOS2 settings.
 */
public class MainPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // This runs before createFieldEditors, so the editors read the same store the initializer
        // fills.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
     */
    protected void createFieldEditors() {
        addField(new BooleanFieldEditor("OVERRIDE_SOPC_KIT_NIOS2",
                "Override SOPC_KIT_NIOS2 environment variable",
                getFieldEditorParent()));
        // The key strings must match those set in the initializer, or the editor starts without a
        // default.
        addField(new DirectoryFieldEditor("SOPC_KIT_NIOS2", "SOPC_KIT_NIOS2",
                getFieldEditorParent()));
    }
}
