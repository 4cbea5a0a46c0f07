package com.torrazo.embeddedsw.flash.model.internal.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the connection models and panel, from MessageStrings.properties beside this class.
 */
public class MessageStrings {

	/**
	 * Loaded once when the class initializes, so a missing properties file fails there and not on
	 * each lookup.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings"); //$NON-NLS-1$

	/** @return the text of the key, or "!key!" when there is none */
	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
