/*
 * Shows an information dialog each time this shortcut is launched, whatever the selection, editor
 * or mode. The dialog holds a text label and a clickable link, both with text from a message
 * bundle. Activating the link opens that text as a URL in the system browser, and a failure there
 * is reported in an error dialog instead of being thrown.
 */
package com.torrazo.sbtgui.launch.iss;

import com.torrazo.sbtgui.launch.LaunchMessages;

import org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.help.ui.internal.browser.SystemBrowserFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Shortcut to give the user instructions on downloading the Lauterbach ISS.
 * 
 */
public class Nios2IssLaunchShortcut implements ILaunchShortcut
{

    /**
     * All five strings are resolved from the launch message bundle once, when the class is
     * initialized.
     */
    protected static final String UNABLE_TO_OPEN_BROWSER = LaunchMessages
            .getString("LauterbachISSLaunchShortcutAction.0"); //$NON-NLS-1$
    protected static final String UNABLE_TO_OPEN = LaunchMessages
            .getString("LauterbachISSLaunchShortcutAction.1"); //$NON-NLS-1$
    protected static final String HTTP_WWW_LAUTERBACH_COM = LaunchMessages
            .getString("LauterbachISSLaunchShortcutAction.2"); //$NON-NLS-1$
    protected static final String YOU_CAN_DOWNLOAD_AN_ADVANCED_NIOS_II_ISS_FROM = LaunchMessages
            .getString("LauterbachISSLaunchShortcutAction.3"); //$NON-NLS-1$
    protected static final String LAUTERBACH_ISS = LaunchMessages
            .getString("LauterbachISSLaunchShortcutAction.4"); //$NON-NLS-1$

    /**
     * Shows the message box asking the user to download the Lauterbach ISS.
     */
    private void showMessageBox()
    {
        // The dialog has a title only, no message or image, and a single OK button that is also
        // the default (index 0).
        MessageDialog dialog = new MessageDialog(LaunchUIPlugin.getShell(), LAUTERBACH_ISS, null, null, MessageDialog.NONE,
                new String[] { IDialogConstants.OK_LABEL }, 0)
        {

            @Override
            protected Control createContents(Composite parent)
            {
                // The label and link are added to the parent before the superclass call creates
                // the standard dialog contents.
                new Label(parent, SWT.NONE).setText(YOU_CAN_DOWNLOAD_AN_ADVANCED_NIOS_II_ISS_FROM);
                Hyperlink href = new Hyperlink(parent, SWT.NONE);
                href.setText(HTTP_WWW_LAUTERBACH_COM);
                href.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
                href.setUnderlined(true);
                href.addHyperlinkListener(new IHyperlinkListener()
                {
                    public void linkEntered(HyperlinkEvent e)
                    {
                    }

                    public void linkExited(HyperlinkEvent e)
                    {
                    }

                    public void linkActivated(HyperlinkEvent e)
                    {
                        try
                        {
                            SystemBrowserFactory bf = new SystemBrowserFactory();
                            // The link's own label is used as the URL, so the displayed text and
                            // the opened address are always the same.
                            bf.createBrowser().displayURL(e.getLabel());
                        }
                        catch (Exception x)
                        {
                            // Any exception raised while creating the browser or opening the URL
                            // ends here and is shown to the user rather than propagated.
                            MessageDialog.openError(e.display.getActiveShell(), UNABLE_TO_OPEN + e.getLabel(),
                                    UNABLE_TO_OPEN_BROWSER + x.getStackTrace());
                        }
                    }
                });
                return super.createContents(parent);
            }

        };
        dialog.open();
    }

    /**
     * Both launch entry points ignore their arguments and only show the dialog.
     */
    public void launch(ISelection selection, String mode)
    {
        showMessageBox();
    }

    public void launch(IEditorPart editor, String mode)
    {
        showMessageBox();
    }

}
