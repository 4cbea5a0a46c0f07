/*
 * Reuses the CDT GCC built-in specs detector but reports one fixed toolchain id.
 */
package com.torrazo.sbtgui.project.importer;

import org.eclipse.cdt.managedbuilder.language.settings.providers.GCCBuiltinSpecsDetector;

public class Nios2GCCBuiltinSpecsDetector extends GCCBuiltinSpecsDetector {
	public String getToolchainId(){
		return "altera.nios2.linux.gcc4";
	}
}
