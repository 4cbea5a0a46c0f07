package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;

/**
 * CommandLine for the nios2-bsp-update-settings and nios2-bsp-query-settings
 * executables, with the HAL settings options
 * 
 */
public class Nios2BspMakefileBuilder extends CommandBuilder implements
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
     * String set to <b><tt>--set hal.enable_sim_optimize</tt></b>.
     */ 
    public static final String SET_ENABLE_SIM_OPTIMIZE =
        SET + " hal.enable_sim_optimize";

    /**
     * String set to <b><tt>--set hal.enable_c_plus_plus</tt></b>.
     */ 
    public static final String SET_ENABLE_C_PLUS_PLUS =
        SET + " hal.enable_c_plus_plus";

    /**
     * String set to <b><tt>--set hal.enable_reduced_device_drivers</tt></b>.
     */ 
    public static final String SET_ENABLE_REDUCED_DEVICE_DRIVERS =
        SET + " hal.enable_reduced_device_drivers";

    /**
     * String set to <b><tt>--set hal.enable_gprof</tt></b>.
     */ 
    public static final String SET_ENABLE_GPROF =
        SET + " hal.enable_gprof";

    /**
     * String set to <b><tt>--set hal.make.bsp_cflags_debug</tt></b>.
     */ 
    public static final String SET_CFLAGS_DEBUG_LEVEL =
        SET + " hal.make.bsp_cflags_debug";

    /**
     * String set to <b><tt>--set hal.make.bsp_cflags_defined_symbols</tt></b>.
     */ 
    public static final String SET_CFLAGS_DEFINED_SYMBOLS =
        SET + " hal.make.bsp_cflags_defined_symbols";

    /**
     * String set to <b><tt>--set hal.make.bsp_cflags_undefined_symbols</tt></b>.
     */ 
    public static final String SET_CFLAGS_UNDEFINED_SYMBOLS =
        SET + " hal.make.bsp_cflags_undefined_symbols";

    /**
     * String set to <b><tt>--set hal.make.bsp_cflags_optimization</tt></b>.
     */ 
    public static final String SET_CFLAGS_OPTIMIZATION =
        SET + " hal.make.bsp_cflags_optimization";

    /**
     * String set to <b><tt>--set hal.make.bsp_cflags_warnings</tt></b>.
     */ 
    public static final String SET_CFLAGS_WARNINGS =
        SET + " hal.make.bsp_cflags_warnings";

    /**
     * String set to <b><tt>--set hal.make.bsp_cflags_user_flags</tt></b>.
     */ 
    public static final String SET_CFLAGS_USER_FLAGS =
        SET + " hal.make.bsp_cflags_user_flags";

    /**
     * String set to <b><tt>--set hal.enable_small_c_library</tt></b>.
     */ 
    public static final String SET_ENABLE_SMALL_C_LIB =
        SET + " hal.enable_small_c_library";

    /**
     * String set to <b><tt>--set hal.make.bsp_asflags</tt></b>.
     */ 
    public static final String SET_ASFLAGS =
        SET + " hal.make.bsp_asflags";
        
        
    /**
     * String set to <b><tt>--get hal.enable_sim_optimize</tt></b>.
     */    
    public static final String GET_ENABLE_SIM_OPTIMIZE =
        "--get hal.enable_sim_optimize";

    /**
     * String set to <b><tt>--get hal.enable_c_plus_plus</tt></b>.
     */ 
    public static final String GET_ENABLE_C_PLUS_PLUS =
        "--get hal.enable_c_plus_plus";

    /**
     * String set to <b><tt>--get hal.enable_reduced_device_drivers</tt></b>.
     */ 
    public static final String GET_ENABLE_REDUCED_DEVICE_DRIVERS =
        "--get hal.enable_reduced_device_drivers";

    /**
     * String set to <b><tt>--get hal.enable_gprof</tt></b>.
     */ 
    public static final String GET_ENABLE_GPROF =
    	"--get hal.enable_gprof";

    /**
     * String set to <b><tt>--get hal.make.bsp_cflags_debug</tt></b>.
     */
    public static final String GET_CFLAGS_DEBUG_LEVEL =
        "--get hal.make.bsp_cflags_debug";

    /**
     * String set to <b><tt>--get hal.make.bsp_cflags_defined_symbols</tt></b>.
     */
    public static final String GET_CFLAGS_DEFINED_SYMBOLS =
        "--get hal.make.bsp_cflags_defined_symbols";

    /**
     * String set to <b><tt>--get hal.make.bsp_cflags_undefined_symbols</tt></b>.
     */
    public static final String GET_CFLAGS_UNDEFINED_SYMBOLS =
        "--get hal.make.bsp_cflags_undefined_symbols";

    /**
     * String set to <b><tt>--get hal.make.bsp_cflags_optimization</tt></b>.
     */
    public static final String GET_CFLAGS_OPTIMIZATION =
        "--get hal.make.bsp_cflags_optimization";

    /**
     * String set to <b><tt>--get hal.make.bsp_cflags_warnings</tt></b>.
     */
    public static final String GET_CFLAGS_WARNINGS =
        "--get hal.make.bsp_cflags_warnings";

    /**
     * String set to <b><tt>--get hal.make.bsp_cflags_user_flags</tt></b>.
     */
    public static final String GET_CFLAGS_USER_FLAGS =
        "--get hal.make.bsp_cflags_user_flags";

    /**
     * String set to <b><tt>--get hal.enable_small_c_library</tt></b>.
     */
    public static final String GET_ENABLE_SMALL_C_LIB =
        "--get hal.enable_small_c_library";

    /**
     * String set to <b><tt>--get hal.make.bsp_asflags</tt></b>.
     */
    public static final String GET_ASFLAGS =
        "--get hal.make.bsp_asflags";
    
    
    /**
     * String set to <b><tt>--show-names</tt></b>.
     */
    public static final String SHOW_NAMES = "--show-names";

    /**
     * The executable is chosen by the caller, either the update or the query settings tool. The
     * SET_ and GET_ constants hold a flag and a HAL setting name joined by a space, so a caller
     * that needs them as separate arguments has to split them itself.
     */
    public Nios2BspMakefileBuilder(String Makefile)
    {
        // The Makefile argument is taken as the command name, not as a file path.
        super(Makefile);
    }
}
