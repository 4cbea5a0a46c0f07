/*
 * Reuses the Cygwin supplier, so it also sets CYGWIN, SHELLOPTS and the Cygwin tools PATH entry,
 * and its tools bin override changes nothing.
 */
package com.torrazo.sbtgui.project.toolchain;

public class Nios2MingwGcc4ConfigurationEnvironmentSupplier extends Nios2CygwinConfigurationEnvironmentSupplier {
	@Override
	protected String getNios2GnuToolsBin() {
		return super.getNios2GnuToolsBin(); 
	}
}
