/*
 * Toolchain ID strings for the Windows and Linux GCC4 toolchains.
 */
package com.torrazo.sbtgui.project;

public interface IAlteraProjectConstants {
	String TOOLCHAIN_ID_NIOS2_GCC4_WINDOWS = "altera.nios2.mingw.gcc4";
	String TOOLCHAIN_ID_NIOS2_GCC4_LINUX = "altera.nios2.linux.gcc4";
}
