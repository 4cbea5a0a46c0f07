package com.torrazo.sbtgui.core.commandline;

import com.torrazo.utilities.IProcessFactory;

import java.io.File;

/**
 * A generic command that can be executed, created by calling {@link
 * com.torrazo.sbtgui.core.commandline.ICommandBuilder#toExecutable(File)}
 */
public class Executable implements IExecutable {

    /** The command string to pass into Runtime.exec() */
    private String command;

    /** The current working directory for the executed command */
    private File dir;

    /** flag the executable as cygwin command */
    private boolean cygwin;

    /** Process factory, to create runtime processes **/
    private IProcessFactory processFactory;

    /** If true, add the SOPC Builder bin path to the path **/
    private boolean enableSopcBuilderBinPath = false;

    /**
     * No process factory is set, so the launcher uses its own default for creating the process.
     */
    public Executable(String command, File dir, boolean cygwin) {
        this(command, dir, cygwin, null);
    }

    public Executable(String command, File dir, boolean cygwin, IProcessFactory processFactory) {
        this.command = command;
        this.dir = dir;
        this.cygwin = cygwin;
        this.processFactory = processFactory;
    }

    public String getCommand() {
        return command;
    }

    public File getDirectory() {
        return dir;
    }

    public boolean isCygwin() {
        return cygwin;
    }

    public IProcessFactory getProcessFactory() {
        return processFactory;
    }

    @Override
    public void enableSopcBuilderBinPath() {
        // Once enabled there is no way to turn the flag back off.
        enableSopcBuilderBinPath = true;
    }

    @Override
    public boolean isSopcBuilderBinPathEnabled() {
        return enableSopcBuilderBinPath;
    }
}
