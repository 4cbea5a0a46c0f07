/*
 * Launch configuration tab that shows a Swing ConnectionPanel, with its byte stream device table
 * enabled, inside the AWT area its base class provides. Both connection models are singletons
 * fetched once in a static block and shared by every instance; setupModel and cleanupModel attach
 * and detach the inherited listener on them. initializeFrom, performApply and setDefaults pass the
 * configuration and the system console connection model to ConfigurationUtils sync methods with
 * status logging switched off. isValid validates that model and turns the resulting status
 * messages into the tab's error or info message.
 */
package com.torrazo.sbtgui.launch.hardware.ui;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.ConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.flash.ui.ConnectionPanel;
import com.torrazo.embeddedsw.utilities.log.model.IMessage;
import com.torrazo.embeddedsw.utilities.log.model.IStatusModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.sbtgui.launch.AbstractEmbeddedAwtLaunchConfigurationTab;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.ConfigurationUtils;
import com.torrazo.sbtgui.launch.EmbeddedSwingSetup;
import com.torrazo.sbtgui.launch.LaunchImages;

import java.awt.EventQueue;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * This class provides a ConnectionPanel embedded in an AbstractEmbeddedAwtLaunchConfigurationTab.
 * This means that we are breaking out of the SWT control flow and hosting a pure AWT based wizard
 * page.
 */
public class ConnectionTab extends AbstractEmbeddedAwtLaunchConfigurationTab {
    /**
     * Shared by all tab instances; both fields are set in the static block and never reassigned.
     */
    private static ISystemConsoleConnectionModel systemConsoleConnectionModel;
    private static IConnectionModel connectionModel;
    static {
        // enable this model
        SystemConsoleConnectionModel.setModelEnabled(true);
        // disable logging status messages 'cause we are trying to get the model instance
        final Level level = LoggingModelUtils.disableStatus();
        systemConsoleConnectionModel = SystemConsoleConnectionModel.getInstance();
        connectionModel = ConnectionModel.getInstance();
        // Restores the level saved by disableStatus, so logging goes back to its earlier state
        // rather than to a fixed level.
        LoggingModelUtils.enableStatus(level);
    }

    /**
     * The constructor.
     */
    public ConnectionTab() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Target Connection"; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        return "com.torrazo.sbtgui.launch.hardware.ui.ConnectionTab"; //$NON-NLS-1$
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        // The ConfigurationUtils listeners are taken off before the sync and put back after it, so
        // the sync runs with them detached.
        ConfigurationUtils.removeAllListeners();
        // disable logging status messages while syncing
        final Level level = LoggingModelUtils.disableStatus();
        try {
            ConfigurationUtils.syncModelToLaunchConfiguration(configuration, systemConsoleConnectionModel);
        } catch (CoreException e) {
            Activator.log(e);
        } finally {
            // Status logging is restored even when syncModelToLaunchConfiguration throws.
            LoggingModelUtils.enableStatus(level);
        }
        // Runs after the finally block, so listeners are re-added whether or not the sync threw a
        // CoreException.
        ConfigurationUtils.addAllListeners();
    }

    /**
     * Status logging is off only around the sync call; setDefaults below makes the same call with
     * its working copy.
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        try {
            // disable logging status messages while syncing
            final Level level = LoggingModelUtils.disableStatus();
            ConfigurationUtils.syncLaunchConfigurationToModel(configuration, systemConsoleConnectionModel);
            LoggingModelUtils.enableStatus(level);
        } catch (CoreException e) {
            Activator.log(e);
        }
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        try {
            // disable logging status messages while syncing
            final Level level = LoggingModelUtils.disableStatus();
            ConfigurationUtils.syncLaunchConfigurationToModel(configuration, systemConsoleConnectionModel);
            LoggingModelUtils.enableStatus(level);
        } catch (CoreException e) {
            Activator.log(e);
        }
    }

    /*************************************************************
     * <p>
     * This is a good place to do some sort of validation in the tab.
     *************************************************************
     */
    @Override
    public boolean isValid(ILaunchConfiguration config) {
        // validate the model
        LoggingModelUtils.clearStatus();
        // Both tab messages are reset after validating, so each call starts from empty messages
        // and sets only what the current status holds.
        systemConsoleConnectionModel.validate();
        setMessage(null);
        setErrorMessage(null);
        IStatusModel statusModel = StatusModel.getInstance();
        List<IMessage> errors = statusModel.getMessages(Level.SEVERE);
        // The first SEVERE message becomes the error message and makes the tab invalid at once;
        // later ones are never shown. Together the two branches always leave the error equal to
        // that message, setting it only when it differs. For example, errors [A, B] give error A
        // and a result of false.
        for (IMessage error : errors) {
                // If the message found is an error, we do not want to proceed
                // We set the error message that we get from the returned
                // IStatus and return that the panels are not valid
                String messageStr = error.getMessage();
                if (getErrorMessage() != null
                        && !getErrorMessage().equals(messageStr)) {
                    this.setErrorMessage(messageStr);
                } else if (getErrorMessage() == null) {
                    this.setErrorMessage(messageStr);
                }
                return false;
        }
        // Warnings fail the tab only when their text contains the system ID wait message. Each
        // warning overwrites the info message, so warnings [W1, W2] without that text end with
        // message W2 and a result of true. A wait warning returns false at once, with its own text
        // shown.
        List<IMessage> warnings = statusModel.getMessages(Level.WARNING);
        for (IMessage warning : warnings) {
            // Only messages whose level is exactly WARNING are used.
            if (warning.getLevel().equals(Level.WARNING)) {
                String messageStr = warning.getMessage();
                String msg = MessageStrings.getString("SYSTEMID_WAIT_WHILE_GETTING"); //$NON-NLS-1$
                if (getMessage() != null
                        && !getMessage().equals(messageStr)) {
                    this.setMessage(messageStr);
                } else if (getMessage() == null) {
                    this.setMessage(messageStr);
                }
                if(msg != null && messageStr.contains(msg)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Image getImage() {
        return LaunchImages.get(LaunchImages.IMG_VIEW_CONNECTION_TAB);
    }

    /**
     * Builds the panel synchronously on the AWT thread, so the caller blocks until it sits in the
     * scroll pane. Nothing is added while awtFrame is null, and any failure, including
     * interruption, is only logged.
     */
    @Override
    protected void addPanel() {
        try {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    if (awtFrame != null) {
                        EmbeddedSwingSetup.initX11ErrorHandlerFix();
                        final ConnectionPanel panel = new ConnectionPanel(awtFrame);
                        panel.enableByteStreamDeviceTable(true);
                        scrollPane.setViewportView(panel);
                    }
                }
            });
        } catch (Exception e) {
            Activator.log(e);
        }
    }

    /**
     * Removes the inherited listener from both shared models, mirroring setupModel; with a null
     * listener it does nothing.
     */
    @Override
    protected void cleanupModel() {
        if(modelListener != null) {
            if (systemConsoleConnectionModel != null) {
                systemConsoleConnectionModel.removePropertyChangeListener(modelListener);
            }
            if(connectionModel != null) {
                connectionModel.removePropertyChangeListener(modelListener);
            }
        }
    }

    /**
     * Adds the listener to both shared models. Because the models are static, the listener stays
     * attached beyond this tab's own use until cleanupModel removes it.
     */
    @Override
    protected void setupModel() {
        if(modelListener != null) {
            if (systemConsoleConnectionModel != null) {
                systemConsoleConnectionModel.addPropertyChangeListener(modelListener);
            }
            if(connectionModel != null) {
                connectionModel.addPropertyChangeListener(modelListener);
            }
        }
    }
}
