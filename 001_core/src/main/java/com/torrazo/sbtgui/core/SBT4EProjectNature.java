package com.torrazo.sbtgui.core;

/**
 * Holds the nature IDs; every ID is the shared prefix plus a suffix, so changing the prefix
 * changes all of them.
 */
public class SBT4EProjectNature {

    /** Altera nature constant, extend this for different extensions */
    private static final String SBTGUI_ALTERA_MAKEFILE_PROJECT = "com.torrazo.sbtgui.project";

    /** The ID for an Application Project */
    public static final String APP_PROJECT_NATURE_ID =
        SBTGUI_ALTERA_MAKEFILE_PROJECT + ".SBTGUIAppNature";

    /** The ID for a Library Project */
    public static final String LIB_PROJECT_NATURE_ID =
        SBTGUI_ALTERA_MAKEFILE_PROJECT + ".SBTGUILibNature";

    /** The ID for a BSP Project */
    public static final String BSP_PROJECT_NATURE_ID =
        SBTGUI_ALTERA_MAKEFILE_PROJECT + ".SBTGUIBspNature";

    /** The ID for a Custom App Project */
    public static final String CUSTOM_APP_MAKEFILE_PROJECT_NATURE_ID =
        SBTGUI_ALTERA_MAKEFILE_PROJECT + ".SBTGUICustomAppNature";

    /** The ID for a Managed Makefile Project */
    public static final String MANAGED_MAKEFILE_PROJECT_NATURE_ID =
        SBTGUI_ALTERA_MAKEFILE_PROJECT + ".SBTGUIManagedNature";

    /**
     * The generic makefile nature, built from the same prefix as the specific natures above.
     */
    public static final String ALTERA_MAKEFILE_PROJECT_NATURE_ID =
        SBTGUI_ALTERA_MAKEFILE_PROJECT + ".SBTGUINature";

    /**
     * The Nios II nature ID, which also shares the common prefix.
     */
    public static final String NIOS_II_NATURE_ID =
       SBTGUI_ALTERA_MAKEFILE_PROJECT + ".SBTGUINiosIINature";
}
