package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;

/**
 * CommandLine for the nios2-bsp-update-settings and nios2-bsp-query-settings
 * executables, with the LWHAL settings options
 * 
 */
public class Nios2BspLwHalMakefileBuilder extends CommandBuilder implements
		ICommandBuilder
{
    /**
     * String set to <b><tt>nios2-bsp-update-settings</tt></b> which is the name of the executable 
     */
    public static final String NIOS2_BSP_UPDATE_MAKEFILE = "nios2-bsp-update-settings";
    
    /**
     * String set to <b><tt>nios2-bsp-query-settings</tt></b> which is the name of the executable 
     */
    public static final String NIOS2_BSP_QUERY_MAKEFILE = "nios2-bsp-query-settings";
    
    /**
     * String set to <b><tt>--settings</tt></b>.
     */
    public static final String BSP_DIR = "--settings";

    /**
     * String set to <b><tt>--set</tt></b>.
     */    
    public static final String SET = "--set";

    /**
     * String set to <b><tt>--set lwhal.make.bsp_cflags_debug</tt></b>.
     */ 
    public static final String SET_CFLAGS_DEBUG_LEVEL = SET + " lwhal.make.bsp_cflags_debug";

    /**
     * String set to <b><tt>--set lwhal.make.bsp_cflags_defined_symbols</tt></b>.
     */ 
    public static final String SET_CFLAGS_DEFINED_SYMBOLS = SET + " lwhal.make.bsp_cflags_defined_symbols";

    /**
     * String set to <b><tt>--set lwhal.make.bsp_cflags_undefined_symbols</tt></b>.
     */ 
    public static final String SET_CFLAGS_UNDEFINED_SYMBOLS = SET
            + " lwhal.make.bsp_cflags_undefined_symbols";

    /**
     * String set to <b><tt>--set lwhal.make.bsp_cflags_optimization</tt></b>.
     */ 
    public static final String SET_CFLAGS_OPTIMIZATION = SET
            + " lwhal.make.bsp_cflags_optimization";

    /**
     * String set to <b><tt>--set lwhal.make.bsp_cflags_warnings</tt></b>.
     */ 
    public static final String SET_CFLAGS_WARNINGS = SET + " lwhal.make.bsp_cflags_warnings";

    /**
     * String set to <b><tt>--set lwhal.make.bsp_cflags_user_flags</tt></b>.
     */ 
    public static final String SET_CFLAGS_USER_FLAGS = SET + " lwhal.make.bsp_cflags_user_flags";

    /**
     * String set to <b><tt>--set lwhal.make.bsp_asflags</tt></b>.
     */ 
    public static final String SET_ASFLAGS = SET + " lwhal.make.bsp_asflags";
    
    
    /**
     * String set to <b><tt>--get lwhal.make.bsp_cflags_debug</tt></b>.
     */
    public static final String GET_CFLAGS_DEBUG_LEVEL = "--get lwhal.make.bsp_cflags_debug";

    /**
     * String set to <b><tt>--get lwhal.make.bsp_cflags_defined_symbols</tt></b>.
     */
    public static final String GET_CFLAGS_DEFINED_SYMBOLS = "--get lwhal.make.bsp_cflags_defined_symbols";

    /**
	 * String set to <b><tt>--get lwhal.make.bsp_cflags_undefined_symbols</tt></b>.
     */
    public static final String GET_CFLAGS_UNDEFINED_SYMBOLS = "--get lwhal.make.bsp_cflags_undefined_symbols";

    /**
	 * String set to <b><tt>--get lwhal.make.bsp_cflags_optimization</tt></b>.
	 */
    public static final String GET_CFLAGS_OPTIMIZATION = "--get lwhal.make.bsp_cflags_optimization";

    /**
	 * String set to <b><tt>--get lwhal.make.bsp_cflags_warnings</tt></b>.
	 */
    public static final String GET_CFLAGS_WARNINGS = "--get lwhal.make.bsp_cflags_warnings";

    /**
	 * String set to <b><tt>--get lwhal.make.bsp_cflags_user_flags</tt></b>.
	 */
    public static final String GET_CFLAGS_USER_FLAGS = "--get lwhal.make.bsp_cflags_user_flags";

    /**
	 * String set to <b><tt>--get lwhal.make.bsp_asflags</tt></b>.
	 */
    public static final String GET_ASFLAGS = "--get lwhal.make.bsp_asflags";
    
    
    /**
     * String set to <b><tt>--show-names</tt></b>.
     */
    public static final String SHOW_NAMES = "--show-names";

    /**
     * The executable name is supplied by the caller, normally NIOS2_BSP_UPDATE_MAKEFILE or
     * NIOS2_BSP_QUERY_MAKEFILE; each SET_ or GET_ constant holds a flag and a setting name
     * separated by a space.
     */
    public Nios2BspLwHalMakefileBuilder(String Makefile)
    {
        // The caller's string is used as the command itself, so this one class runs either the
        // update tool or the query tool.
        super(Makefile);
    }
}
