/*
 * Declares one yes-or-no question, answered by ask.
 */
package com.torrazo.sbtgui.project.importer;

public interface IManagedDialog {
	public boolean ask();
}
