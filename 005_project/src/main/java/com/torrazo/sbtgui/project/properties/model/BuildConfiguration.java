package com.torrazo.sbtgui.project.properties.model;

/**
 * A build configuration of a Nios II Makefile: its name and whether it is the active one. Two
 * configurations are equal when both name and active flag are, so a list reloaded from the
 * Makefile keeps unchanged entries and replaces the ones whose active state changed.
 */
public class BuildConfiguration {

	private final String name;
	private final boolean active;

	public BuildConfiguration(String name, boolean active) {
		this.name = name;
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BuildConfiguration))
			return false;
		BuildConfiguration other = (BuildConfiguration) o;
		// Null names are equal to each other and to no non-null name.
		return active == other.active && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		// Keeps equal objects on the same hash; "Debug" active and inactive differ by 1.
		return (name == null ? 0 : name.hashCode()) + (active ? 1 : 0);
	}

	/**
	 * The name, as shown in the configuration combo.
	 */
	@Override
	public String toString() {
		// Null when the configuration has no name.
		return name;
	}
}
