/*
 * Provides the launch dialog's project tab, whose settings live in one ELF query model that all
 * instances share through a static field. The tab embeds a Swing ElfPanel in an AWT frame and
 * moves values between that model and the launch configuration. initializeFrom copies the
 * configuration into the model while configuration listeners are detached, and performApply and
 * setDefaults copy the model back. isValid turns the model's validation messages into the tab's
 * error or warning text. setupModel and cleanupModel attach and detach property listeners on the
 * shared model, and a change of project name re-derives the ELF location for that project.
 */
package com.torrazo.sbtgui.launch.hardware.ui;

import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.launch.ui.ElfPanel;
import com.torrazo.embeddedsw.utilities.log.model.IMessage;
import com.torrazo.embeddedsw.utilities.log.model.IStatusModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.sbtgui.launch.AbstractEmbeddedAwtLaunchConfigurationTab;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.ConfigurationUtils;
import com.torrazo.sbtgui.launch.EmbeddedSwingSetup;
import com.torrazo.sbtgui.launch.LaunchUtils;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.launch.internal.ui.LaunchImages;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Overrides the Main tab for the launch configuration dialog and adds GUI
 * components from the original SBT Nios II embedded launch configuration dialog.
 */
public class MainTab extends AbstractEmbeddedAwtLaunchConfigurationTab
{
    /**
     * Shared by every tab instance and set once in the static initializer, so listeners added by
     * one tab stay registered on the same model until cleanupModel removes them.
     */
    private static IElfQueryModel elfModel;
    /**
     * Kept in a field so cleanupModel can detach the exact listener instance that setupModel
     * registered.
     */
    private PropertyChangeListener projectNameComboModelListener;

    /**
     * Static initializer requires that we set the elf model.
     * 
     * Logging from this initializer is disabled
     */
    static
    {
        // Status logging is switched off while the model singleton is obtained, then restored to
        // the saved level.
        Level level = LoggingModelUtils.disableStatus();
        elfModel = ElfQueryModel.getInstance();
        LoggingModelUtils.enableStatus(level);
    }

    @Override
    public void createControl(Composite parent)
    {
        super.createControl(parent);
    }

    @Override
    public String getName()
    {
        return "Project";
    }

    @Override
    public String getId()
    {
        // The fully qualified class name serves as a stable tab id.
        return MainTab.class.getName();
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        Level level = LoggingModelUtils.disableStatus();
        // Configuration listeners are removed around the sync so they do not react to the values
        // this sync copies into the model.
        ConfigurationUtils.removeAllListeners();
        ConfigurationUtils.syncModelToLaunchConfiguration(configuration, elfModel, false);
        ConfigurationUtils.addAllListeners();
        LoggingModelUtils.enableStatus(level);
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        try
        {
            Level level = LoggingModelUtils.disableStatus();
            // Copies the model's current values into the working copy, with status logging muted
            // for the duration.
            ConfigurationUtils.syncLaunchConfigurationToModel(configuration, elfModel);
            LoggingModelUtils.enableStatus(level);
        }
        catch (CoreException e)
        {
            Activator.log(e);
        }
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        try
        {
            Level level = LoggingModelUtils.disableStatus();
            // Defaults are taken from whatever the shared model currently holds, the same path
            // that performApply uses.
            ConfigurationUtils.syncLaunchConfigurationToModel(configuration, elfModel);
            LoggingModelUtils.enableStatus(level);
        }
        catch (CoreException e)
        {
            Activator.log(e);
        }
    }

    @Override
    public boolean isValid(ILaunchConfiguration configuration)
    {
        // Old status messages are cleared and both dialog messages are reset before validation, so
        // only messages produced by this validate call are shown.
        LoggingModelUtils.clearStatus();
        elfModel.validate();
        setMessage(null);
        setErrorMessage(null);
        IStatusModel statusModel = StatusModel.getInstance();

        // Only the first SEVERE message with non-null text is shown; it makes the tab invalid and
        // ends the check, so warnings are not examined.
        List<IMessage> messageList = statusModel.getMessages(Level.SEVERE);
        for (IMessage message : messageList)
        {
            String messageString = message.getMessage();
            if (messageString != null && message.getLevel().equals(Level.SEVERE))
            {
                // Both branches end with this message set: it replaces a different message, and it
                // is written when none is set.
                if ((getErrorMessage() != null) && (!getErrorMessage().equals(messageString)))
                {
                    setErrorMessage(messageString);
                }
                else if (getErrorMessage() == null)
                {
                    setErrorMessage(messageString);
                }
                return false;
            }
        }

        // Reached only when no error was shown; the first WARNING message becomes the tab message
        // and the tab stays valid.
        messageList = statusModel.getMessages(Level.WARNING);
        for (IMessage message : messageList)
        {
            if (message.getLevel().equals(Level.WARNING))
            {
                String warningString = message.getMessage();
                if ((getMessage() != null) && (!getMessage().equals(warningString)))
                {
                    setMessage(warningString);
                }
                else if (getMessage() == null)
                {
                    setMessage(warningString);
                }
                return true;
            }
        }
        return true;
    }

    @Override
    public Image getImage()
    {
        return LaunchImages.get(LaunchImages.IMG_VIEW_MAIN_TAB);
    }

    @Override
    public void addPanel()
    {
        try
        {
            // invokeAndWait runs the panel setup on the AWT event thread and blocks until it
            // finishes; any exception, including interruption, is logged rather than thrown.
            EventQueue.invokeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    // Without an embedding frame no panel is created and the scroll pane keeps its
                    // current view.
                    if (awtFrame != null)
                    {
                        EmbeddedSwingSetup.initX11ErrorHandlerFix();
                        ElfPanel p = new ElfPanel(awtFrame);
                        scrollPane.setViewportView(p);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Activator.log(e);
        }

    }

    @Override
    public void cleanupModel()
    {
        // Each removal runs only for a listener that was actually created, so calling this before
        // setupModel does nothing.
        if (elfModel != null && modelListener != null)
        {
            elfModel.removePropertyChangeListener(modelListener);
        }

        if (projectNameComboModelListener != null)
        {
            elfModel.removePropertyChangeListener(projectNameComboModelListener);
        }
    }

    @Override
    protected void setupModel()
    {
        // The inherited listener is optional; the project-name listener below is always created
        // and registered.
        if (modelListener != null)
        {
            elfModel.addPropertyChangeListener(modelListener);
        }

        projectNameComboModelListener = new AlteraPropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                // Model events may arrive on any thread; syncExec runs the handler on the SWT
                // display thread and waits for it to finish.
                Display.getDefault().syncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only projectName changes matter. The new value is looked up as a project
                        // and, when one exists, its ELF location is written into the model; any
                        // failure is logged.
                        if (evt.getPropertyName().equals("projectName"))
                        {
                            String projectName = (String) evt.getNewValue();
                            IProject project = LaunchUtils.getProject(projectName);
                            if (project != null)
                            {
                                try
                                {
                                    LaunchUtils.setElfModelElfLocation(project, false);
                                }
                                catch (CModelException e)
                                {
                                    Activator.log(e);
                                }
                                catch (Exception e)
                                {
                                    Activator.log(e);
                                }
                            }
                        }
                    }
                });
            }
        };
        // Simulation controls are disabled before the listener is attached.
        elfModel.setModelSimControlsEnabled(false);
        elfModel.addPropertyChangeListener(projectNameComboModelListener);
    }
}
