package com.torrazo.sbtgui.launch;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A launch configuration tab whose content is a Swing panel of the launch models, embedded in the
 * tab's SWT composite through an AWT frame. Subclasses put their panel into {@link #scrollPane}
 * in {@link #addPanel()} and register {@link #modelListener} with their models in
 * {@link #setupModel()}; the listener refreshes the dialog when a model changes.
 */
public abstract class AbstractEmbeddedAwtLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	/**
	 * The listeners of the tabs: {@link ConfigurationUtils} takes listeners of this type off the
	 * models while it loads a configuration into them.
	 */
	public abstract static class AlteraPropertyChangeListener implements PropertyChangeListener {
	}

	/** The AWT frame embedded in the tab, or null when AWT is not available. */
	protected Frame awtFrame;

	/** The scroll pane of the frame that shows the subclass's panel. */
	protected JScrollPane scrollPane;

	/** Marks the tab changed and refreshes the dialog when a model property changes. */
	protected AlteraPropertyChangeListener modelListener;

	@Override
	public void createControl(Composite parent) {
		// SWT_AWT.new_Frame needs a composite made with SWT.EMBEDDED.
		Composite composite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		composite.setLayout(new FillLayout());
		// Set before the AWT setup, so the tab has a control even when AWT fails.
		setControl(composite);
		try {
			EmbeddedSwingSetup.initialize();
			awtFrame = SWT_AWT.new_Frame(composite);
			// Waits so scrollPane exists before addPanel runs; Swing widgets are built on the AWT
			// thread.
			EventQueue.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					scrollPane = new JScrollPane();
					awtFrame.setLayout(new BorderLayout());
					awtFrame.add(scrollPane, BorderLayout.CENTER);
				}
			});
		} catch (Throwable e) {
			// Without a usable AWT (no X display, headless VM) the tab stays empty.
			Activator.log(e);
			awtFrame = null;
		}
		// Also runs when AWT failed, with awtFrame null and scrollPane possibly null.
		addPanel();
		final Display display = parent.getDisplay();
		modelListener = new AlteraPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Model events may come from any thread; the dialog must be touched on the SWT
				// display thread.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// The event may be handled after the tab is disposed.
						if (getControl() != null && !getControl().isDisposed()) {
							setDirty(true);
							updateLaunchConfigurationDialog();
						}
					}
				});
			}
		};
		// Called after modelListener exists, since subclasses register it.
		setupModel();
	}

	@Override
	public void dispose() {
		// Listeners come off first, so no more dialog updates are queued for a disposed tab.
		cleanupModel();
		if (awtFrame != null) {
			// This runs on the AWT thread: waiting for it from the SWT thread hung the launch
			// dialog when its selection changed (SWT_AWT's own disposal of the frame drops the
			// event waited for).
			final Frame oldFrame = awtFrame;
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					oldFrame.dispose();
				}
			});
			awtFrame = null;
		}
		super.dispose();
	}

	/**
	 * Puts the subclass's Swing panel into {@link #scrollPane}; called once the frame exists.
	 */
	protected abstract void addPanel();

	/**
	 * Registers the tab's listeners with its models.
	 */
	protected abstract void setupModel();

	/**
	 * Removes the listeners added by {@link #setupModel()}.
	 */
	protected abstract void cleanupModel();
}
