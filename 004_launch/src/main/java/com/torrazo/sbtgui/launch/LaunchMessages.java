package com.torrazo.sbtgui.launch;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The translatable texts of the launch plug-in, read from LaunchMessages.properties beside this
 * class.
 */
public class LaunchMessages {

	private static final String BUNDLE_NAME = "com.torrazo.sbtgui.launch.LaunchMessages"; //$NON-NLS-1$

	/**
	 * Loaded when the class is first used; a missing properties file makes that first use fail
	 * with MissingResourceException.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private LaunchMessages() {
	}

	/**
	 * Returns the text of a key, or the key between exclamation marks when the bundle lacks it.
	 * 
	 * @param key the key of the text
	 * @return the text
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// The String between the chars makes this a concatenation: key "a.b" gives "!a.b!".
			return '!' + key + '!';
		}
	}
}
