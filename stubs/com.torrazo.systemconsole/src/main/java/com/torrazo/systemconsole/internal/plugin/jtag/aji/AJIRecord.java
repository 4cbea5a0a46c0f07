package com.torrazo.systemconsole.internal.plugin.jtag.aji;

/**
 * Stand-in for the System Console API's record that a program published on this machine: its type
 * and numbers (for a System Console: its TCP port on 127.0.0.1, then its process id).
 */
public class AJIRecord {

	/** The kind of program that published the record. */
	public enum Type {
		SYSTEMCONSOLE
	}

	private final Type type;
	private final int[] numbers;

	public AJIRecord(Type type, int[] numbers) {
		this.type = type;
		this.numbers = numbers;
	}

	public Type getType() {
		return type;
	}

	public int[] getNumbers() {
		return numbers;
	}
}
