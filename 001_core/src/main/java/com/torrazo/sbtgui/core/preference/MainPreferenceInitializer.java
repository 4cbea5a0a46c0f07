/*
 * Sets the defaults for the two keys the preference page edits. The override flag defaults to off.
 * The directory defaults to the SOPC_KIT_NIOS2 environment variable; if that is unset, to a path
 * derived from QUARTUS_ROOTDIR; otherwise to an empty string.
 */
package com.torrazo.sbtgui.core.preference;

import com.torrazo.sbtgui.core.Activator;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class MainPreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        store.setDefault("OVERRIDE_SOPC_KIT_NIOS2", false);
        String SOPC_KIT_NIOS2 = System.getenv("SOPC_KIT_NIOS2");
        if (SOPC_KIT_NIOS2 != null) {
            store.setDefault("SOPC_KIT_NIOS2", SOPC_KIT_NIOS2);
        } else {
            String QUARTUS_ROOTDIR = System.getenv("QUARTUS_ROOTDIR");
            if (QUARTUS_ROOTDIR != null) {
                // For example, QUARTUS_ROOTDIR=/opt/q on a Unix-like system gives
                // /opt/q/../nios2eds/, which keeps a trailing separator.
                store.setDefault("SOPC_KIT_NIOS2", QUARTUS_ROOTDIR
                        + File.separator
                        + ".." + File.separator
                        + "nios2eds" + File.separator);
            } else {
                store.setDefault("SOPC_KIT_NIOS2", "");
            }
        }
    }
}
