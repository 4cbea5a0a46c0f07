/*
 * Reports every tool chain as supported and ignores the tool chain, version and instance id it is
 * given.
 */
package com.torrazo.sbtgui.project.toolchain;

import org.eclipse.cdt.managedbuilder.core.IManagedIsToolChainSupported;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.osgi.framework.Version;

public class Nios2IsToolChainSupported implements IManagedIsToolChainSupported {

	  public boolean isSupported(IToolChain toolChain, Version version, String instanceId) {
		  return true;
	  }

}
