/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/**
 * Tells of a C project description that was saved.
 */
public class CProjectDescriptionEvent {

	/** The description was applied (saved). */
	public static final int APPLIED = 1 << 3;

	private final ICProjectDescription newDescription;
	private final ICProjectDescription oldDescription;
	private final ICDescriptionDelta delta;

	/**
	 * @param newDescription the saved description
	 * @param oldDescription the description stored before, or null
	 * @param delta the changes, or null when there was no description before
	 */
	public CProjectDescriptionEvent(ICProjectDescription newDescription, ICProjectDescription oldDescription,
			ICDescriptionDelta delta) {
		this.newDescription = newDescription;
		this.oldDescription = oldDescription;
		this.delta = delta;
	}

	/**
	 * @return APPLIED
	 */
	public int getEventType() {
		// Always APPLIED in this stub; CDT also sends other types such as LOADED and
		// ABOUT_TO_APPLY.
		return APPLIED;
	}

	/**
	 * @return the project
	 */
	public IProject getProject() {
		return newDescription.getProject();
	}

	/**
	 * @return the saved description
	 */
	public ICProjectDescription getNewCProjectDescription() {
		return newDescription;
	}

	/**
	 * @return the description stored before, or null
	 */
	public ICProjectDescription getOldCProjectDescription() {
		return oldDescription;
	}

	/**
	 * @return the changes between the old and the new description
	 */
	public ICDescriptionDelta getProjectDelta() {
		return delta;
	}
}
