package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.IRegister;

/**
 * Stand-in for the System Console API's helpers.
 */
public class Utility {

	/** @return the register's low 32 bits, unsigned */
	public static long getUnsigned32Register(IRegister register) {
		return register.getValue() & 0xffffffffL;
	}
}
