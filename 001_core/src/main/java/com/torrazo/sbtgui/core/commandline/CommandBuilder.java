package com.torrazo.sbtgui.core.commandline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A generic command builder that constructs a command line.
 */
public class CommandBuilder implements ICommandBuilder {

    /**
     * The base command referenced by the <code>Executable</code> instance
     */
    private String cmd;

    /** List of added options */
    private List<String> options = new ArrayList<String>();

    /**
     * The extra arguments in <code>make EXTRA_ARG1=&lt;whatever&gt;</code>
     * <TT>EXTRA_ARG1=&lt;whatever&gt;</TT> are the extra args
     */
    private String extraArgs;

    /** the flag to indicate if it's cygwin command builder **/
    private boolean cygwin;

    /**
     * As in the handler, the check depends on the trailing space after "Windows".
     */
    protected static final boolean isWindows =
        System.getProperty("os.name").startsWith("Windows ");

    /**
     * Create a new builder instance, with the specified base command
     * @param cmd the base command (name)
     */
    public CommandBuilder(String cmd) {
        this(cmd, false);
    }

    /**
     * Create a new builder instance, with the specified base command
     * @param cmd the base command
     * @param cygwin whether the command is a cygwin command
     */
    public CommandBuilder(String cmd, boolean cygwin) {
        this.cmd = cmd;
        this.cygwin = cygwin;
    }

    protected List<String> getOptions() {
        return options;
    }

    /**
     * Adds an option that has no argument, can be a flag/switch
     * @param optionName
     */
    public void addOption(String optionName) {
        options.add(optionName);
    }

    /**
     * Adds an option, setting its value
     * @param optionName
     * @param value
     */
    public void addOption(String optionName, String value) {
        // An empty or null value gives "name=" with nothing after it; otherwise the value is
        // separated from the name by a space and quoted when needed.
        if (value == null || value.length() == 0)
            options.add(optionName + "=");
        else
            options.add(optionName + " " + quote(value));
    }

    /**
     * Adds a multi-valued option, setting its values
     * @param optionName
     * @param values
     */
    public void addOption(String optionName, String[] values) {
        // A null or empty array adds the bare flag, and a single value goes through the
        // single-value overload, so the two-value output stays the same.
        if (values == null || values.length == 0) {
            addOption(optionName); // add flag
        } else if (values.length == 1) {
            addOption(optionName, values[0]);
        } else {
            // Example: name "-I" with values "a" and "b c" gives "-I a \"b c\"".
            String option = optionName;
            for (String value : values) {
                option += " " + quote(value);
            }
            options.add(option); // add option with multiple values
        }
    }

    /**
     * Adds a switch option, quoted if needed.
     * @param optionName
     */
    public void addOptionSwitch(String optionName) {
        options.add(quote(optionName));
    }

    /**
     * Adds a set of options in one method call.
     */
    public void addOptions(Map<String, String[]> optionMap) {
        // Options follow the map's iteration order, so the command-line order is only predictable
        // when the map keeps its insertion order.
        for (String key : optionMap.keySet()) {
            String[] values = optionMap.get(key);

            if (values == null || values.length == 0) {
                addOption(key); // add flag
            } else if (values.length == 1) {
                addOption(key, values[0]);
            } else {
                // Only arrays of two or more values reach here, and that overload builds the
                // multi-value form.
                addOption(key, values);
            }
        }
    }

    /**
     * Returns the specified value in quotes if it is empty or contains a
     * space, otherwise the value unchanged. The quote character is chosen by
     * operating system, though it is currently the same on all of them.
     * @param value the value (option) to put quotes on
     * @return the quoted String.
     */
    protected String quote(String value) {
        // Both constants are the same double quote, so the result does not depend on the platform.
        // Embedded quotes are not escaped.
        final String WINDOWS_QUOTE = "\"";
        final String UNIX_QUOTE = "\"";
        String quote = isWindows ? WINDOWS_QUOTE : UNIX_QUOTE;

        // Only spaces trigger quoting; other whitespace passes through unchanged.
        if (value == null || value.length() == 0)
            return quote + quote;
        else if (value.contains(" "))
            return quote + value + quote;
        else
            return value;
    }

    /**
     * Extra command line makefile arguments, in the form ARG=val, ARG2=val2
     * e.g. <code>make ARG1=val1 ARG2=val2</code>
     * @param args the extra command line arguments
     */
    public void setExtraArguments(String args) {
        extraArgs = args;
    }

    /**
     * Returns the built command, as a String. This may be passed into
     * {@link Runtime}.exec().
     * @return the command to be executed, as a String
     */
    public String getCommand() {
        // Example: cmd "make", options "-s" and "-C dir", extra "A=1" gives "make -s -C dir A=1".
        String fullCmd = cmd;

        for (String option : options) {
            fullCmd += " " + option;
        }

        if (extraArgs != null && extraArgs.length() > 0)
            fullCmd += " " + extraArgs;

        return fullCmd;
    }

    /**
     * Converts the builder command into an executable command
     * @param dir the command's working directory (may be null for the executor
     *        default: the Eclipse working directory)
     * @return an <code>IExecutable</code> for the constructed command
     */
    public IExecutable toExecutable(File dir) {
        return new Executable(getCommand(), dir, cygwin);
    }

    /**
     * Calls toExecutable(File) with a null argument (unspecified cwd).
     */
    public IExecutable toExecutable() {
        return toExecutable(null);
    }

    /**
     * Returns the encapsulated command with options
     */
    @Override
    public String toString() {
        return getCommand();
    }
}
