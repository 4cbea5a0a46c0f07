package com.torrazo.sbtgui.tests.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torrazo.sbtgui.core.commandline.Executable;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IResult;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The Executor runs one command string with the shell's quoting and the Nios II tool folders on
 * PATH, and returns its exit code, standard output and standard error.
 */
public class ExecutorTest {

	static final String NL = System.lineSeparator();

	@Test
	public void runsQuotedCommandLine() throws Exception {
		// Single quotes, a command substitution, a redirect to standard error and `exit 3` all
		// pass only if the string runs through a shell. The two spaces inside 'a  b' show that the
		// quoting survived.
		IResult result = new Executor().exec(new Executable(
				"echo 'a  b' \"$(command -v nios2-bsp)\"; echo oops >&2; exit 3", null, false));
		String bsp = new File(System.getenv("SOPC_KIT_NIOS2"), "sdk2/bin/nios2-bsp").getCanonicalPath();
		assertEquals(3, result.getReturnCode());
		assertEquals("a  b " + bsp + NL, result.getStdout());
		assertEquals("oops" + NL, result.getStderr());
	}

	@Test
	public void processThatCannotStartGivesMinusOne() {
		// No process can start in a working folder that does not exist. The Executor reports that
		// as return code -1 instead of throwing.
		IResult result = new Executor().exec(new Executable("true", new File("/no/such/folder"), false));
		assertEquals(-1, result.getReturnCode());
	}
}
