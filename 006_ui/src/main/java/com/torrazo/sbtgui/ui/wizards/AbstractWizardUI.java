package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.ui.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/** Base class for the UI of wizard pages within eclipse wizards
 * @see Wizard
 * @see WizardPage
 */
public abstract class AbstractWizardUI implements IWizardUI {

	/**
	 * Returns Eclipse preference store for SBTUGUI plug-in
	 * @return Instance of preference store
	 */
	public IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	/** The method returns value if it is set or
	 * returns a value of a property from the preference store
	 * @param value - current value of the property
	 * @param propertyName - name of the property to be looked up inside of Eclipse preference store
	 * @return - value if set otherwise a value from preference store
	 */
	protected String useDefaultIfNotSet(String value, String propertyName) {
		// Both null and an empty string count as not set, so either falls back to the stored
		// preference.
		if (value != null && value.length()>0) {
			return value;
		} else {
			return getPreferenceStore().getString(propertyName);
		}
	}
}
