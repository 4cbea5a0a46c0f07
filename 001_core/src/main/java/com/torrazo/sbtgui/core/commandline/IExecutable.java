package com.torrazo.sbtgui.core.commandline;

import com.torrazo.utilities.IProcessFactory;

import java.io.File;

/**
 * The command with its directory, cygwin flag and process factory that the executor needs to start
 * a process.
 */
public interface IExecutable {

    /**
     * The command to executed, as a string. This may be passed into Runtime.exec()
     * @return a String with the command (and its options) to be executed
     */
    String getCommand();

    /**
     * @return the executable's working directory
     */
    File getDirectory();
    
    /**
     * @return the flag to indicate if it's a cygwin command
     */
    boolean isCygwin();
    
    /**
     * @return the process factory to create java runtime process
     */
    IProcessFactory getProcessFactory();

    /** 
     * Enables the path to the SOPC Builder tools 
     */
    void enableSopcBuilderBinPath();
    
    /**
     * @return true if the SOPC Builder bin path is enabled 
     */
    boolean isSopcBuilderBinPathEnabled();
}
