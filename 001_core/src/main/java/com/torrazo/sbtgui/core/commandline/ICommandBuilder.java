package com.torrazo.sbtgui.core.commandline;

import java.io.File;
import java.util.Map;

/**
 * Interface to a generic command builder that constructs a command line.
 */
public interface ICommandBuilder {

    /**
     * Adds an option that has no argument, can be a flag/switch
     * @param optionName
     */
    void addOption(String optionName);

    /**
     * Adds an option, setting its value
     * @param optionName
     * @param value
     */
    void addOption(String optionName, String value);

    /**
     * Adds a multi-valued option, setting its values
     * @param optionName
     * @param values
     */
    void addOption(String optionName, String[] values);

    /**
     * Adds a set of options
     */
    void addOptions(Map<String, String[]> optionMap);

    /**
     * Extra command line makefile arguments, in the form ARG=val, ARG2=val2
     * e.g. <code>make ARG1=val1 ARG2=val2</code>
     * @param args the extra command line arguments
     */
    void setExtraArguments(String args);

    /**
     * Returns the built command, as a String. This may be passed into
     * {@link Runtime}.exec().
     * @return the command to be executed, as a String
     */
    String getCommand();

    /**
     * Converts the builder command into an executable command
     * @param dir the command's working directory (may be null for the executor
     *        default: the Eclipse working directory)
     * @return an <code>IExecutable</code> for the constructed command
     */
    IExecutable toExecutable(File dir);

    /**
     * Calls toExecutable(File) with a null argument (unspecified cwd).
     */
    IExecutable toExecutable();

}
