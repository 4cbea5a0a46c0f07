/*
 * Value object describing one software template by internal name, display name, description and
 * details text. Its string form and its ordering both use the display name, while equality
 * compares all four fields, each of which may be null.
 */
package com.torrazo.sbtgui.core.commandline.model;

public class SoftwareTemplate implements Comparable<SoftwareTemplate>{

    private String name;
    private String displayName;
    private String description;
    private String details;

    public SoftwareTemplate(String name, String displayName, String description, String details) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.details = details;        
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
       return details;
    }

    @Override
    public String toString() {
        // Returns the display name, so any code that prints the object shows the display name.
        return this.displayName;
    }

    @Override
    public int compareTo(SoftwareTemplate o) {
        // Ordering is by display name only, so two templates with equal display names compare as 0
        // even when equals returns false; the other object's display name is read through its
        // toString.
        if (o == null) {
            return this.displayName.compareTo(null);
        } else {
            return this.displayName.compareTo(o.toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (!(o instanceof SoftwareTemplate)) {
            return false;
        } else {
            SoftwareTemplate st = (SoftwareTemplate) o;
            // Each field is compared the same way: two nulls match, a single null does not, and
            // otherwise String.equals decides.
            if (this.name == null) {
                if (st.getName() != null) {
                    return false;
                }
            } else if (!this.name.equals(st.getName())) {
                return false;
            }
            if (this.displayName == null) {
                if (st.getDisplayName() != null) {
                    return false;
                }
            } else if (!this.displayName.equals(st.getDisplayName())) {
                return false;
            }
            if (this.description == null) {
                if (st.getDescription() != null) {
                    return false;
                }
            } else if (!this.description.equals(st.getDescription())) {
                return false;
            }
            if (this.details == null) {
                if (st.getDetails() != null) {
                    return false;
                }
            } else if (!this.details.equals(st.getDetails())) {
                return false;
            }
            return true;
        }
    }

}
