package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.project.properties.model.BuildConfiguration;

import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the new name of a build configuration. The name follows the rules of
 * NewNios2ConfigurationDialog: not blank, only letters, digits and '_', and no other configuration
 * with the same name ignoring case.
 */
public class Nios2RenameConfigurationDialog extends InputDialog {

	public Nios2RenameConfigurationDialog(Shell parentShell, final BuildConfiguration config,
			final List<BuildConfiguration> configs, String title) {
		super(parentShell, title, "New name for configuration \"" + config.getName() + "\":", config.getName(),
				new IInputValidator() {
					@Override
					public String isValid(String newText) {
						// Surrounding spaces are ignored; getNewName trims the same way.
						String name = newText.trim();
						// An empty message disables OK without showing an error text, for a blank
						// or unchanged name.
						if (name.length() == 0 || name.equals(config.getName()))
							return "";
						// Compared without case, so "debug" clashes with "Debug".
						for (BuildConfiguration c : configs)
							if (c.getName().equalsIgnoreCase(name))
								return "A configuration named \"" + c.getName() + "\" already exists.";
						// \w is ASCII letters, digits and '_' over the whole name, so "my-config"
						// is rejected.
						if (!name.matches("\\w+"))
							return "The name \"" + name + "\" is invalid.";
						return null;
					}
				});
	}

	/**
	 * The name entered, or null when the dialog was cancelled.
	 */
	public String getNewName() {
		// Trimmed again, so the result is the name the validator checked.
		return getReturnCode() == OK ? getValue().trim() : null;
	}
}
