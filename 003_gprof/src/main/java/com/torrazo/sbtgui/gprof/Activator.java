package com.torrazo.sbtgui.gprof;

import com.torrazo.sbtgui.gprof.core.ProfileData;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator for this bundle: holds the shared instance.
 */
public class Activator extends AbstractUIPlugin {

	public final static String PLUGIN_ID = "com.torrazo.sbtgui.gprof";

	// The shared instance.
	private static Activator plugin;

	// The profile shared by the gprof editor and views, made on first use.
	private ProfileData profileData;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Logs a status to this plug-in's log.
	 * 
	 * @param status the status to log
	 */
	public static void log(IStatus status) {
		// Works only while the plug-in is started; getDefault is null before and after.
		getDefault().getLog().log(status);
	}

	/**
	 * Logs an error message.
	 * 
	 * @param message the message to log
	 */
	public static void logError(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	/**
	 * Logs an information message.
	 * 
	 * @param message the message to log
	 */
	public static void logInfo(String message) {
		log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	/**
	 * Returns the profile data that the gprof editor and views share.
	 * 
	 * @return the profile data, made on first call
	 */
	public ProfileData getProfileData() {
		// Made once per activator and kept; stop does not clear it.
		if (profileData == null) {
			profileData = new ProfileData();
		}
		return profileData;
	}

	/**
	 * @return the active workbench window, or null when none is active
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// Null also when called off the UI thread, as the workbench only reports a window there.
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * @return the shell of the active workbench window, or null when none is active
	 */
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	/**
	 * @return the active page of the active workbench window, or null when there is none
	 */
	public IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getActivePage() : null;
	}

	/**
	 * Lists the ELF files in the root folder of a project, by name. The files are relative to the
	 * project folder. Callers read the first element, so the array always has one: it is null when
	 * the project has no ELF file or does not exist.
	 * 
	 * @param projectName the name of a workspace project
	 * @return the project-relative ELF files, or an array holding only null
	 */
	public static File[] getElfFiles(String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IPath location = project.getLocation();
		// A null location, or a folder that can't be listed, leads to the one-null array.
		File[] elfs = location == null ? null : location.toFile().listFiles(new FileFilter() {
			public boolean accept(File f) {
				// The suffix check is case-sensitive: "A.ELF" is not listed.
				return f.isFile() && f.getName().endsWith(".elf");
			}
		});
		if (elfs == null || elfs.length == 0) {
			return new File[] { null };
		}
		// File order, which ignores case on Windows and respects it elsewhere.
		Arrays.sort(elfs);
		File[] names = new File[elfs.length];
		for (int i = 0; i < elfs.length; i++) {
			// Keeps only the name, e.g. "/ws/p/a.elf" becomes "a.elf", relative to the project
			// folder.
			names[i] = new File(elfs[i].getName());
		}
		return names;
	}
}
