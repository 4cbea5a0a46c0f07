/*
 * A wizard page that collects settings for a new application project, builds its controls through
 * a lazily created NewApplicationUI, and revalidates on every model property change. Each change
 * runs three independent checks (project name, BSP directory, output location) and collects one
 * localized error per failing check. The result is pushed to the page on the UI thread: the first
 * error, if any, becomes the page's error message and blocks completion.
 */
package com.torrazo.sbtgui.ui.wizards;

import com.torrazo.sbtgui.core.AbstractNios2WizardPage;
import com.torrazo.sbtgui.ui.model.NewApplicationProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class NewApplicationWizardPage extends AbstractNios2WizardPage
		implements	PropertyChangeListener {

	private Composite container;

	private NewApplicationProjectModel model;

	/**
	 * Created on first use by getUI, so createControl and outside callers share one instance bound
	 * to the same model.
	 */
	private NewApplicationUI singleton;

    private Messages m;
    
    private static final String PREF_WIZARD_PAGE_PREFIX = "newApplicationWizardPage.";
    
    /**
     * Full preference key, e.g. "newApplicationWizardPage." + "defaultLocation" gives
     * "newApplicationWizardPage.defaultLocation".
     */
    public static final String PREF_DEFAULT_LOCATION = PREF_WIZARD_PAGE_PREFIX + "defaultLocation";
    
	protected NewApplicationWizardPage(NewApplicationProjectModel model, String pageName) {
		super(pageName);
		this.model = model;
		this.m = new Messages(NewApplicationWizardPage.class);
		setTitle(m.getString(Message.TITLE));
		setDescription(m.getString(Message.DESCRIPTION));
		
		// Registered here, so any model property change, including ones fired before the controls
		// exist, triggers propertyChange validation.
		this.model.addPropertyChangeListener(this);
	}
	
	public NewApplicationProjectModel getModel()
	{
	    return this.model;
	}

	/**
	 * Keys looked up through the Messages instance built for this class; each validation failure
	 * maps to exactly one constant.
	 */
	private enum Message {
        BSP_LOCATION_DONT_EXIST,
        BSP_LOCATION_EMPTY,
        BSP_LOCATION_MISSING_MAKEFILE,
        BSP_LOCATION_NOT_ABSOLUTE,
        BSP_LOCATION_NOT_DIRECTORY,
        DESCRIPTION,
        LOCATION_EMPTY,
        LOCATION_HAS_MAKEFILE,
        LOCATION_HAS_PROJECT,
        LOCATION_NOT_ABSOLUTE,
        LOCATION_NOT_CREATABLE,
        LOCATION_NOT_DIRECTORY,
        LOCATION_NOT_WRITABLE,
        LOCATION_OVERLAPS_WITH_WORKSPACE,
        PROJECT_NAME_DUPLICATE,
        PROJECT_NAME_EMPTY,
        PROJECT_NAME_INVALID_CHARACTER,
        TITLE,
        LOCATION_NAME_NOT_EQUALS_WS_FOLDER;
 	}

	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);

		getUI().createControl(container);

		setControl(container);
		// Runs after setControl, so the page's control is already attached when the refresh
		// happens.
		model.refresh();
	}
	
	/**
	 * Lazy, unsynchronized creation; repeated calls return the same NewApplicationUI.
	 */
	public NewApplicationUI getUI() {
		if (singleton == null) {
			singleton = new NewApplicationUI(model);
		}

		return this.singleton;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		final List<String> errors = new ArrayList<String>();
		final List<IMessageProvider> messages = new ArrayList<IMessageProvider>();

		// Each check group sits in its own try, so a failure in one group still lets the later
		// groups run and add their own error.
		try {
			Utils.validateProjectName(model.getName(), ResourcesPlugin.getWorkspace().getRoot().getProjects());
		} catch (Utils.EmptyStringException e) {
        	errors.add(m.getString(Message.PROJECT_NAME_EMPTY));
        } catch (Utils.InvalidCharacterException e) {
        	errors.add(m.getString(Message.PROJECT_NAME_INVALID_CHARACTER));
        } catch (Utils.DuplicateNameException e) {
        	errors.add(m.getString(Message.PROJECT_NAME_DUPLICATE));
        }
		
		// A BSP failure yields one message; whichever exception validateBspDirectory throws first
		// decides it.
		try {
            Utils.validateBspDirectory(model.getBspLocation());
        } catch (Utils.EmptyStringException e) {
            errors.add(m.getString(Message.BSP_LOCATION_EMPTY));
        } catch (FileNotFoundException e) {
            errors.add(m.getString(Message.BSP_LOCATION_DONT_EXIST));
        } catch (Utils.NotADirectoryException e) {
            errors.add(m.getString(Message.BSP_LOCATION_NOT_DIRECTORY));
        } catch (Utils.MakefileNotFoundException e) {
            errors.add(m.getString(Message.BSP_LOCATION_MISSING_MAKEFILE));
        } catch (Utils.FileNotAbsoluteException e) {
            errors.add(m.getString(Message.BSP_LOCATION_NOT_ABSOLUTE));
        }
		
		// Order matters: the first validator that throws skips the rest, e.g. a location failing
		// validateAbsoluteOutputDirectory never reaches the makefile or workspace-name checks.
		try {
            Utils.validateAbsoluteOutputDirectory(model.getDefaultLocation(), model.getWorkspaceLocation());
            Utils.validateProjectOutputDirectory(model.getDefaultLocation());
            Utils.validateWorkspaceName(model.getDefaultLocation(), model.getWorkspaceLocation(), model.getName());
        } catch (Utils.EmptyStringException e) {
            errors.add(m.getString(Message.LOCATION_EMPTY));
        } catch (Utils.NotADirectoryException e) {
            errors.add(m.getString(Message.LOCATION_NOT_DIRECTORY));
        } catch (Utils.FileNotAbsoluteException e) {
            errors.add(m.getString(Message.LOCATION_NOT_ABSOLUTE));
        } catch (Utils.FileNotWritableException e) {
            errors.add(m.getString(Message.LOCATION_NOT_WRITABLE));
        } catch (Utils.CannotCreateFileException e) {
            errors.add(m.getString(Message.LOCATION_NOT_CREATABLE));
        } catch (Utils.MakefileFoundException e) {
        	errors.add(m.getString(Message.LOCATION_HAS_MAKEFILE));
        } catch (Utils.LocationContainsProjectException e) {
            errors.add(m.getString(Message.LOCATION_HAS_PROJECT));
        } catch (Utils.LocationInWorkspaceException e) {
            errors.add(m.getString(Message.LOCATION_OVERLAPS_WITH_WORKSPACE));
        } catch (Utils.NameNotEqualsWorkspaceFolderException e) {
            errors.add(m.getString(Message.LOCATION_NAME_NOT_EQUALS_WS_FOLDER));
        }
				
        // Page state must be updated on the UI thread
        Display.getDefault().syncExec(new Runnable() {
        	public void run() {
        		// Clearing with null removes a message left over from an earlier validation.
        		if (errors.size() == 0) {
        			setErrorMessage(null);
        		} else {
        			// Only the first error is shown; with both name and BSP location empty, the
        			// project-name message wins because names are checked first.
        			setErrorMessage(errors.get(0));
        		}
        		
        		if (messages.size() == 0) {
        			setMessage(null);
        		} else {
        			setMessage(messages.get(0).getMessage(), messages.get(0).getMessageType());
        		}
        		
        		// The page can finish only when every group passed.
        		setPageComplete(errors.size() == 0);
        	}
        });
	}
}
