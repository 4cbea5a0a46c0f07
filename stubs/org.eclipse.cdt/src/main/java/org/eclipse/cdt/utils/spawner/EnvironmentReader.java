/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.utils.spawner;

import java.util.Map;
import java.util.Properties;

/**
 * Reads the environment of the running process.
 */
public class EnvironmentReader {

	/**
	 * @return the value of the variable, or null when it is not set
	 */
	public static String getEnvVar(String key) {
		return System.getenv(key);
	}

	/**
	 * @return a copy of the whole environment
	 */
	public static Properties getEnvVars() {
		Properties p = new Properties();
		for (Map.Entry<String, String> e : System.getenv().entrySet()) {
			p.setProperty(e.getKey(), e.getValue());
		}
		return p;
	}
}
