/*
 * Loads a properties file named after the given class, resolved next to that class, and looks up
 * strings by key; a missing key comes back wrapped in exclamation marks, e.g. "TITLE" gives
 * "!TITLE!".
 */
package com.torrazo.sbtgui.ui.wizards;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Messages {
	Properties p = new Properties();
	
	public Messages(Class<?> clazz) {
		InputStream in = clazz.getResourceAsStream(clazz.getSimpleName() + ".properties");
		try {
			p.load(in);
			in.close();
		} catch (IOException e) {
		}
	}
	
	public String getString(Object o) {
		return getString(o.toString());
	}
	
	public String getString(String key) {
		String value = p.getProperty(key);
		if (value == null) {
			return "!" + key +"!";
		} else {
			return value;
		}
	}

}
