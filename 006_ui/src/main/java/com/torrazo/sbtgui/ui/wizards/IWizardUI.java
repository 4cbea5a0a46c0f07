package com.torrazo.sbtgui.ui.wizards;

import org.eclipse.swt.widgets.Composite;

/** An interface for wizard UI classes
 * @see Wizard
 * @see WizardPage
 */
public interface IWizardUI {

	/** The method construct controls inside of Wizard page
	 * @param parent - the parent element
	 */
	public void createControl(Composite parent);
}
