/*
 * Supplies the build environment for a CDT managed-build configuration by answering only the PATH
 * variable. Its value joins the Nios II GNU tools bin, SDK2 bin and Nios2 bin directories with the
 * platform path separator, and it is prepended to the existing PATH. Subclasses change the
 * directory list by overriding getPath or getNios2GnuToolsBin, which getVariable reaches through
 * getPath.
 */
package com.torrazo.sbtgui.project.toolchain;

import com.torrazo.sbtgui.core.environ.Nios2Environ;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.envvar.BuildEnvVar;

public class Nios2ConfigurationEnvironmentSupplier implements
		IConfigurationEnvironmentVariableSupplier {
	final String quartusRootDir = Nios2Environ.getQuartusRootdir();
	final String sopcKitNios2 = Nios2Environ.getSopcKitNios2();
	/**
	 * Read once per instance from the JVM path.separator property, for example ';' on Windows, and
	 * falls back to ':' when the property is unset.
	 */
	final String delimiter = System.getProperty(DELIMITER, DEFAULT_UNIX_DELIMITER);

	final static String DEFAULT_UNIX_DELIMITER = ":";

	final static String PATH = "PATH";
	final static String DELIMITER = "path.separator";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier
	 * #getVariable(java.lang.String,
	 * org.eclipse.cdt.managedbuilder.core.IConfiguration,
	 * org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
	 */
	public IBuildEnvironmentVariable getVariable(String name, IConfiguration configuration, IEnvironmentVariableProvider provider) {
		if (PATH.equals(name)) {
			// prepend to the existing path so that the nios2-elf tools
			// are found before the host tools
			return new BuildEnvVar(PATH, getPath() + delimiter, IBuildEnvironmentVariable.ENVVAR_PREPEND, delimiter);
		}
		// Any name other than PATH yields null, so this supplier adds nothing for it.
		return null;
	}

	protected String getPath() {
		// The order of the directories sets the search order, so with ':' the result reads
		// gnuBin:sdk2Bin:nios2Bin. getVariable then appends one more delimiter to this value.
		return getNios2GnuToolsBin() + delimiter + Nios2Environ.getSdk2Bin() + delimiter + Nios2Environ.getNios2Bin();
	}

	protected String getNios2GnuToolsBin() {
		return Nios2Environ.getNios2GnuToolsBin();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier
	 * #getVariables(org.eclipse.cdt.managedbuilder.core.IConfiguration,
	 * org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
	 */
	public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, IEnvironmentVariableProvider provider) {
		IBuildEnvironmentVariable[] vars = new IBuildEnvironmentVariable[1];
		// This goes through the possibly overridden getVariable. The array is returned only when
		// PATH got a value, and null is returned otherwise.
		vars[0] = getVariable("PATH", configuration, provider);
        if (vars[0] != null)
        	return vars;
      return null;
    }
}
