/*
 * Loads a properties file named after the given class's simple name from beside that class and
 * looks up strings in it. A missing key returns the supplied default, or the key wrapped in
 * exclamation marks.
 */
package com.torrazo.sbtgui.project;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Messages {
	Properties p = new Properties();

	public Messages (Class<?> clazz){
		InputStream in = clazz.getResourceAsStream(clazz.getSimpleName() + ".properties");
		try {
			p.load(in);
			in.close();
		} catch (IOException e) {

		}
	}

	public String getString (Object o) {
		return getString(o.toString());
	}

	public String getString(String key) {
		return getString(key, "!" + key + "!");
	}

	public String getString(String key, String defaultValue) {
		String value = p.getProperty(key);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}
}
