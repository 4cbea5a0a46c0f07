/*
 * Base for wizard pages whose help request builds a fresh help launcher on each call; subclasses
 * can override the protected factory method to supply another launcher.
 */
package com.torrazo.sbtgui.core;

import com.torrazo.sbtgui.core.helper.INios2HelpLauncher;
import com.torrazo.sbtgui.core.helper.Nios2HelpLauncher;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractNios2WizardPage extends WizardPage implements
        IWizardPage {

    public AbstractNios2WizardPage(String pageName) {
        super(pageName);
    }

    public void performHelp() {
        getHelpLauncher().launch();
    }

    protected INios2HelpLauncher getHelpLauncher() {
        return new Nios2HelpLauncher();
    }

}
