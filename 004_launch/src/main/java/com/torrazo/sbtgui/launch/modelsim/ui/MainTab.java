/*
 * Builds the one "Project" tab of a launch dialog: Swing panels embedded in an SWT page, backed by
 * the ELF query and ModelSimModel objects that are kept in step with the launch configuration.
 * initializeFrom and setDefaults reset both models, then hand them with the configuration to
 * ConfigurationUtils while status reporting is muted; performApply hands them over without a
 * reset. isValid runs each model's validate and turns the messages posted to StatusModel into the
 * tab's error and warning text. setupModel and cleanupModel attach and detach property listeners,
 * including one that updates the ELF location when the project name changes.
 */
package com.torrazo.sbtgui.launch.modelsim.ui;

import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.IModelSimModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ModelSimModel;
import com.torrazo.embeddedsw.launch.ui.ElfPanel;
import com.torrazo.embeddedsw.launch.ui.ModelSimPanel;
import com.torrazo.embeddedsw.utilities.log.model.IMessage;
import com.torrazo.embeddedsw.utilities.log.model.IStatusModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.sbtgui.launch.AbstractEmbeddedAwtLaunchConfigurationTab;
import com.torrazo.sbtgui.launch.Activator;
import com.torrazo.sbtgui.launch.ConfigurationUtils;
import com.torrazo.sbtgui.launch.EmbeddedSwingSetup;
import com.torrazo.sbtgui.launch.LaunchUtils;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JPanel;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.launch.internal.ui.LaunchImages;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MainTab extends AbstractEmbeddedAwtLaunchConfigurationTab {

	private IElfQueryModel elfModel = ElfQueryModel.getInstance();
	private IModelSimModel modelSimModel = ModelSimModel.getInstance();
	/**
	 * Created in setupModel and removed in cleanupModel; a second setupModel without cleanupModel
	 * in between overwrites this reference and leaves the earlier listener registered.
	 */
	private PropertyChangeListener projectNameComboModelListener;

	@Override
	public void createControl(Composite parent) {

		super.createControl(parent);
		elfModel.setModelSimControlsEnabled(true);
	}

	@Override
    public String getName() {
		return "Project";
	}

	@Override
    public void initializeFrom(ILaunchConfiguration configuration) {
		// Listeners are detached so the resets and syncs below do not fire change handlers, such
		// as the project-name listener, for intermediate values; they are attached again once the
		// models are loaded.
		ConfigurationUtils.removeAllListeners();

		// Status reporting is muted during reset and sync.
		Level oldLevel = LoggingModelUtils.disableStatus();
		try {
			// Resetting before the sync keeps values from a previously shown configuration out of
			// this one; the controls flag is then set again, as in createControl.
			elfModel.reset();
			modelSimModel.reset();
			elfModel.setModelSimControlsEnabled(true);

	       	ConfigurationUtils.syncModelToLaunchConfiguration(configuration, elfModel, true);
	       	ConfigurationUtils.syncModelToLaunchConfiguration(configuration, modelSimModel);
		} catch (CoreException e) {
			Activator.log(e);
		} finally {
			// Status reporting is restored even when a sync throws.
			LoggingModelUtils.enableStatus(oldLevel);
		}

		ConfigurationUtils.addAllListeners();

	}

	@Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		try {
	        Level oldLevel = LoggingModelUtils.disableStatus();
		    // There is no reset here, so the models' current edited values go to the same sync
		    // call.
		    ConfigurationUtils.syncLaunchConfigurationToModel(configuration, elfModel);
		    ConfigurationUtils.syncLaunchConfigurationToModel(configuration, modelSimModel);
	        LoggingModelUtils.enableStatus(oldLevel);
		} catch (CoreException e) {
			Activator.log(e);
		}
	}

	@Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		try {
	        Level oldLevel = LoggingModelUtils.disableStatus();

			elfModel.reset();
			modelSimModel.reset();
			elfModel.setModelSimControlsEnabled(true);

		    ConfigurationUtils.syncLaunchConfigurationToModel(configuration, elfModel);
		    ConfigurationUtils.syncLaunchConfigurationToModel(configuration, modelSimModel);

	        LoggingModelUtils.enableStatus(oldLevel);
		} catch (CoreException e) {
			Activator.log(e);
		}
	}

	@Override
    public boolean isValid(ILaunchConfiguration configuration) {
		boolean valid = true;

		// Clearing first limits the messages read below to those posted since, by these validate
		// calls and anything later.
		LoggingModelUtils.clearStatus();
		elfModel.validate();
		IModelSimModel modelSimModel = ModelSimModel.getInstance();
		modelSimModel.validate();

    	setMessage(null);
    	setErrorMessage(null);
        IStatusModel statusModel = StatusModel.getInstance();
        @SuppressWarnings("unchecked")
		List<IMessage> errors = statusModel.getMessages(new Level[]{Level.SEVERE});
        // Each severe message overwrites the error text, so with messages A then B only B shows,
        // while any one of them makes the result false; warnings below likewise keep only the last
        // and never change the result.
        for(IMessage error: errors) {
        	if (error.getLevel().equals(Level.SEVERE)) {
        		setErrorMessage(error.toString());
        		valid = false;
        	}
        }
        @SuppressWarnings("unchecked")
		List<IMessage> warnings = statusModel.getMessages(new Level[]{Level.WARNING});
        for(IMessage warning: warnings) {
        	if (warning.getLevel().equals(Level.WARNING)) {
        		setMessage(warning.toString());
        	}
        }
		return valid;
	}

	@Override
    public Image getImage() {
		return LaunchImages.get(LaunchImages.IMG_VIEW_MAIN_TAB);
	}

	@Override
	protected void addPanel() {
        try {
            // invokeAndWait builds the panels on the AWT event thread and blocks until that is
            // done, so the scroll pane has its view when addPanel returns; an interrupt or an
            // exception thrown in run is logged.
            EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {

                    // With no AWT frame nothing is built and the scroll pane view stays as it was.
                    if (null != awtFrame) {

                        EmbeddedSwingSetup.initX11ErrorHandlerFix();

                        JPanel modelSimParentPanel = new JPanel();
                        modelSimParentPanel.setLayout(new BorderLayout());

                        // The ELF panel takes its preferred height at the top and ModelSimPanel
                        // fills the rest.
                        modelSimParentPanel.add(new ElfPanel(awtFrame), BorderLayout.NORTH);

                        modelSimParentPanel.add(new ModelSimPanel(), BorderLayout.CENTER);

                        scrollPane.setViewportView(modelSimParentPanel);
                    }
                }
            });
        } catch (Exception e) {
            Activator.log(e);
        }
	}

	@Override
	protected void cleanupModel() {
		// Mirrors setupModel: modelListener sits on both models, the project-name listener only on
		// elfModel.
		if (null != modelListener) {
            modelSimModel.removePropertyChangeListener(modelListener);
            elfModel.removePropertyChangeListener(modelListener);
		}
		if (null != projectNameComboModelListener) {
            elfModel.removePropertyChangeListener(projectNameComboModelListener);
		}
	}

	@Override
	protected void setupModel() {
		if (null != modelListener) {
            elfModel.addPropertyChangeListener(modelListener);
            modelSimModel.addPropertyChangeListener(modelListener);
		}
		projectNameComboModelListener = new PropertyChangeListener () {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("projectName")) {

                    // asyncExec queues the lookup on the SWT display thread rather than running it
                    // in whichever thread fired the event, and the listener returns at once.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            String projectName = (String)evt.getNewValue();
                            IProject project = LaunchUtils.getProject(projectName);

                            // When LaunchUtils returns no project for the name, the ELF location
                            // is left as it was.
                            if (null != project) {
        						try {
                                    LaunchUtils.setElfModelElfLocation(project, true);
                                } catch (CModelException e) {
                                    Activator.log(e);
                                } catch (Exception e) {
                                    Activator.log(e);
                                }
                            }
                        }
                    });
                }
            }
		};
        elfModel.addPropertyChangeListener(projectNameComboModelListener);
	}
}
