/*
 * Keeps the base supplier's behaviour, because its getNios2GnuToolsBin override returns the base
 * directory unchanged.
 */
package com.torrazo.sbtgui.project.toolchain;

public class Nios2LinuxGcc4ConfigurationEnvironmentSupplier extends Nios2ConfigurationEnvironmentSupplier {
	@Override
	protected String getNios2GnuToolsBin() {
		return super.getNios2GnuToolsBin();
	}
}
