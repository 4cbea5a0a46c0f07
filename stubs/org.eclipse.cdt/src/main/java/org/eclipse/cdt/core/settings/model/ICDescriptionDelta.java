/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

/**
 * What changed in a project description or one of its configurations.
 */
public interface ICDescriptionDelta {

	/** The object was added. */
	int ADDED = 1;
	/** The object was removed. */
	int REMOVED = 2;
	/** The object was changed. */
	int CHANGED = 3;

	/**
	 * @return ADDED, REMOVED or CHANGED
	 */
	int getDeltaKind();

	/**
	 * @return the deltas of the configurations
	 */
	ICDescriptionDelta[] getChildren();

	/**
	 * @return the object after the change, or null when removed
	 */
	ICSettingObject getNewSetting();

	/**
	 * @return the object before the change, or null when added
	 */
	ICSettingObject getOldSetting();

	/**
	 * @return the setting-entry kinds whose order changed (0 here: order is not tracked)
	 */
	int getReorderedEntriesKinds();
}
