package com.torrazo.sbtgui.core.commandline.model;

/**
 * A BSP type that the BSP tools offer: the type passed on the command line, its display name and
 * a description.
 */
public class BspType {

    private final String type;
    private final String displayName;
    private final String description;

    public BspType(String type, String displayName, String description) {
        // Stored as given, with no null or empty check.
        this.type = type;
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * The value passed to the BSP tools; the other two only describe it.
     */
    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }
}
