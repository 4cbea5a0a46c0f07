/*
 * Extends the base PATH supplier for builds run under Cygwin by adding the CYGWIN and SHELLOPTS
 * variables. It also puts the Cygwin tools bin directory at the end of the prepended PATH list.
 * getVariables collects PATH from the base class and then the two Cygwin variables, in that order.
 */
package com.torrazo.sbtgui.project.toolchain;

import com.torrazo.sbtgui.core.environ.Nios2Environ;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.envvar.BuildEnvVar;

public class Nios2CygwinConfigurationEnvironmentSupplier extends Nios2ConfigurationEnvironmentSupplier implements IConfigurationEnvironmentVariableSupplier {
	final static String CYGWIN = "CYGWIN";
	final static String SHELLOPTS ="SHELLOPTS";

	@Override
	public IBuildEnvironmentVariable getVariable(String name,
			IConfiguration configuration, IEnvironmentVariableProvider provider) {
		if (CYGWIN.equals(name)) {			
			// Prepends nodosfilewarning to any existing CYGWIN value, joined with ':'.
			return new BuildEnvVar(CYGWIN, "nodosfilewarning", IBuildEnvironmentVariable.ENVVAR_PREPEND, ":");
		}
		if (SHELLOPTS.equals(name)) {			
			return new BuildEnvVar(SHELLOPTS, "igncr", IBuildEnvironmentVariable.ENVVAR_PREPEND, ":");
		}
		// Any other name, including PATH, goes to the base class, and its getPath call lands on
		// this class's override.
		return super.getVariable(name, configuration, provider);
	}
	
	@Override
	public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, IEnvironmentVariableProvider provider) {
		List <IBuildEnvironmentVariable> varList = new ArrayList<IBuildEnvironmentVariable>();

        // The base getVariables calls this class's getVariable, which passes PATH through, so the
        // list starts with the PATH entry.
        for(IBuildEnvironmentVariable v : super.getVariables(configuration,provider))
        	varList.add(v);

        varList.add(getVariable("CYGWIN",configuration,provider));
        varList.add(getVariable("SHELLOPTS",configuration,provider));

        return varList.toArray(new IBuildEnvironmentVariable[0]);
	}
	


	@Override
	protected String getPath() {
		// The Cygwin tools come after the three base directories, so they are searched after those
		// directories but before the existing PATH.
		return super.getPath() + delimiter + Nios2Environ.getCygwinToolsBin();
	}
}
