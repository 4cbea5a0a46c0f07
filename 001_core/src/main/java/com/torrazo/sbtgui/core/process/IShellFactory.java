/*
 * Starts a process for a command, given whole or already split, in a directory.
 */
package com.torrazo.sbtgui.core.process;

import java.io.File;
import java.io.IOException;

public interface IShellFactory {

	public abstract Process run(String command, File dir) throws IOException;

	public abstract Process run(String[] command, File dir) throws IOException;

}
