package com.torrazo.systemconsole.core;

/**
 * Stand-in for the System Console API's processor register.
 */
public interface IRegister {

	String getName();

	/** @return the register's bits */
	long getValue();
}
