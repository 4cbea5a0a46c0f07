/*
 * Loads a properties file named after the given class's simple name, found relative to that class,
 * and looks strings up by key. A key that is absent comes back wrapped in exclamation marks.
 */
package com.torrazo.sbtgui.core.helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Messages {
	Properties properties;

	public Messages(Class<?> clazz) {
		super();		
		
		properties = new Properties();
		InputStream in = clazz.getResourceAsStream(clazz.getSimpleName() + ".properties");
		try {
			// An IOException while loading is swallowed, so lookups may then return the !key!
			// form.
			properties.load(in);
			in.close();
		} catch (IOException e) {
		}
}
	
	public String getString(Object o) {
		// Uses toString, so an enum constant is looked up by its name.
		return getString(o.toString());
	}
	
	public String getString(String key) {
		String value = properties.getProperty(key);
		if (value == null) return "!" + key + "!";
		return value;
	}

}
