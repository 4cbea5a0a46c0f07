/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

/**
 * Told when a C project description is applied.
 */
public interface ICProjectDescriptionListener {

	/**
	 * Called after a description is saved.
	 */
	void handleEvent(CProjectDescriptionEvent event);
}
