/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.launch.internal.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A launch tab of labelled text fields and check boxes, each bound to one launch attribute.
 */
public abstract class AttributeTab extends AbstractLaunchConfigurationTab {

	private final String name;
	private final List<Field> fields = new ArrayList<Field>();

	/**
	 * @param name the tab's name
	 */
	protected AttributeTab(String name) {
		this.name = name;
	}

	/**
	 * Adds a text field for a string attribute.
	 */
	protected void addText(String attribute, String label, String def) {
		fields.add(new Field(attribute, label, def));
	}

	/**
	 * Adds a check box for a boolean attribute.
	 */
	protected void addCheck(String attribute, String label, boolean def) {
		fields.add(new Field(attribute, label, Boolean.valueOf(def)));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		for (final Field f : fields) {
			if (f.def instanceof Boolean) {
				f.check = new Button(c, SWT.CHECK);
				f.check.setText(f.label);
				f.check.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				f.check.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						updateLaunchConfigurationDialog();
					}
				});
			} else {
				new Label(c, SWT.NONE).setText(f.label);
				f.text = new Text(c, SWT.BORDER);
				f.text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				f.text.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						updateLaunchConfigurationDialog();
					}
				});
			}
		}
		setControl(c);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		for (Field f : fields) {
			if (f.def instanceof Boolean) {
				configuration.setAttribute(f.attribute, ((Boolean) f.def).booleanValue());
			} else if (f.def != null) {
				configuration.setAttribute(f.attribute, (String) f.def);
			}
		}
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			for (Field f : fields) {
				if (f.check != null) {
					f.check.setSelection(configuration.getAttribute(f.attribute, ((Boolean) f.def).booleanValue()));
				} else if (f.text != null) {
					String v = configuration.getAttribute(f.attribute, (String) f.def);
					f.text.setText(v == null ? "" : v); //$NON-NLS-1$
				}
			}
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		for (Field f : fields) {
			if (f.check != null) {
				configuration.setAttribute(f.attribute, f.check.getSelection());
			} else if (f.text != null) {
				configuration.setAttribute(f.attribute, f.text.getText().trim());
			}
		}
	}

	/**
	 * A field and its attribute.
	 */
	private static class Field {
		final String attribute;
		final String label;
		final Object def;
		Text text;
		Button check;

		Field(String attribute, String label, Object def) {
			this.attribute = attribute;
			this.label = label;
			this.def = def;
		}
	}
}
