/*
 * Groups the option flags shared by the app and library makefile update tools, so both update
 * builders that implement this interface see one set of constants. It adds no methods to
 * ICommandBuilder. Each constant is a flag string that a caller adds to a builder's options.
 */
package com.torrazo.sbtgui.core.commandline.builder;

import com.torrazo.sbtgui.core.commandline.ICommandBuilder;

/**
 * Options shared by the NiosII makefile update commands
 */
public interface IUpdateMakefileBuilder extends ICommandBuilder
{   
    public static final String GET_ALL = "--get-all";

	public static final String SHOW_NAMES = "--show-names";
	
    /**
     * The build-configuration flags select, query, create, delete, name or list configurations, so
     * the other settings flags can target a chosen configuration.
     */
    public static final String SET_ACTIVE_BUILD_CONFIG = "--set-active-build-config";
	public static final String GET_ACTIVE_BUILD_CONFIG = "--get-active-build-config";
	public static final String ADD_BUILD_CONFIG        = "--add-build-config";
	public static final String REMOVE_BUILD_CONFIG     = "--remove-build-config";
	public static final String BUILD_CONFIG            = "--build-config";
	public static final String LIST_BUILD_CONFIG       = "--list-build-config";
    	
	public static final String SET_DEFINED_SYMBOLS   = "--set-defined-symbols";
	public static final String SET_UNDEFINED_SYMBOLS = "--set-undefined-symbols";
	public static final String SET_OPTIMIZATION      = "--set-optimization";
	public static final String SET_DEBUG_LEVEL       = "--set-debug-level";
	
	public static final String SET_WARNINGS   = "--set-warnings";
	public static final String SET_USER_FLAGS = "--set-user-flags";
        
	public static final String SET_BSP_DIR = "--set-bsp-dir";
	public static final String SET_ASFLAGS_USER = "--set-asflags";
	
	/**
	 * Directory and library-name flags come in add and remove pairs, so a new kind of path setting
	 * should get both halves.
	 */
	public static final String ADD_LIBRARY_DIRS     = "--add-lib-dir";
	public static final String ADD_INCLUDE_DIRS     = "--add-inc-dir";
	public static final String ADD_LIBRARY_NAMES    = "--add-lib-name";
	public static final String REMOVE_LIBRARY_DIRS  = "--remove-lib-dir";
	public static final String REMOVE_INCLUDE_DIRS  = "--remove-inc-dir";
	public static final String REMOVE_LIBRARY_NAMES = "--remove-lib-name";
	
	public static final String ADD_LIB    = "--add-lib";
	public static final String REMOVE_LIB = "--remove-lib";
        
    public static final String ADD_SRC_DIR      = "--add-src-dir";
    public static final String REMOVE_SRC_DIR   = "--remove-src-dir";
    /**
     * This is a separate flag from REMOVE_SRC_DIR: its name has an extra r before dir.
     */
    public static final String REMOVE_SRC_RDIR  = "--remove-src-rdir";
    public static final String ADD_SRC_FILES    = "--add-src-files";
    public static final String REMOVE_SRC_FILES = "--remove-src-files";
	
    public static final  String NO_SRC = "--no-src";
    
	/**
	 * DOT is a single character, not an option flag.
	 */
	public static final String SET = "--set";
	public static final String DOT = ".";
	
}
