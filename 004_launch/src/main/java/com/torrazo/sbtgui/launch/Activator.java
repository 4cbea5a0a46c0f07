package com.torrazo.sbtgui.launch;

import com.torrazo.sbtgui.launch.hardware.ui.ByteStreamConsoleView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator for this bundle: holds the shared instance.
 */
public class Activator extends AbstractUIPlugin {

	public final static String PLUGIN_ID = "com.torrazo.sbtgui.launch";

	// The shared instance.
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault, and so log, only has an instance between start and stop.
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
		getDefault().getLog().log(status);
	}

	/**
	 * Logs an exception as an error.
	 * 
	 * @param e the exception to log
	 */
	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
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
	 * Returns the active page of the active workbench window; null when there is none or when
	 * called outside the UI thread.
	 * 
	 * @return the active workbench page, or null
	 */
	public IWorkbenchPage getWorkbenchPage() {
		IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	/* ---- byte-stream console views (Nios II Console) ---- */

	/** The id of the byte-stream console view; its secondary id is the byte stream's id. */
	private static final String BYTE_STREAM_VIEW_ID = "com.torrazo.sbtgui.launch.hardware.ByteStreamConsoleView"; //$NON-NLS-1$

	private static IPartListener2 partListener;

	/** The open byte-stream console views, in the order they opened. */
	private static final List<ByteStreamConsoleView> byteStreamConsoles = new ArrayList<ByteStreamConsoleView>();

	/** The views closed since the last {@link #terminateRemovedViewLaunch()}. */
	private static final List<ByteStreamConsoleView> removedByteStreamConsoles = new ArrayList<ByteStreamConsoleView>();

	/**
	 * Makes the part listener that keeps track of the byte-stream console views, once, and takes
	 * in the views open already.
	 */
	public static synchronized void createByteStreamViewListener() {
		// Guarded by the class lock, so the listener is made at most once.
		if (partListener != null)
			return;
		partListener = new IPartListener2() {
			public void partOpened(IWorkbenchPartReference ref) {
				// getPart(false) does not create a view that is not restored; the null it then
				// returns fails instanceof and is skipped.
				IWorkbenchPart part = ref.getPart(false);
				// Same lock as the static synchronized methods, so the lists are never seen
				// half-updated.
				synchronized (Activator.class) {
					// The contains check keeps a view from being listed twice. Views open at setup
					// are fed in below and may be reported again by a real event.
					if (part instanceof ByteStreamConsoleView && !byteStreamConsoles.contains(part))
						byteStreamConsoles.add((ByteStreamConsoleView) part);
				}
			}

			public void partClosed(IWorkbenchPartReference ref) {
				IWorkbenchPart part = ref.getPart(false);
				synchronized (Activator.class) {
					// Only tracked views go into the removed list, so a view never seen is never
					// terminated.
					if (part instanceof ByteStreamConsoleView && byteStreamConsoles.remove(part))
						removedByteStreamConsoles.add((ByteStreamConsoleView) part);
				}
			}
		};
		IWorkbench workbench = PlatformUI.getWorkbench();
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IViewReference ref : page.getViewReferences()) {
					// Matches the primary view id only; every byte stream's view qualifies. The
					// listener is not added to any page here; callers register it through
					// getPartListener.
					if (ref.getId().equals(BYTE_STREAM_VIEW_ID))
						partListener.partOpened(ref);
				}
			}
		}
	}

	/** @return the listener made by {@link #createByteStreamViewListener()} */
	public static synchronized IPartListener2 getPartListener() {
		// Makes the listener on first use.
		createByteStreamViewListener();
		return partListener;
	}

	/** @return the open byte-stream console views */
	public static synchronized List<ByteStreamConsoleView> getByteStreamConsoles() {
		// A copy, so callers iterate without holding the lock.
		return new ArrayList<ByteStreamConsoleView>(byteStreamConsoles);
	}

	/** @return the open byte-stream console view of the byte stream id, or null */
	public static synchronized ByteStreamConsoleView findByteStreamConsoleView(String id) {
		for (ByteStreamConsoleView view : byteStreamConsoles) {
			// A null id matches no view.
			if (id != null && id.equals(view.getViewSite().getSecondaryId()))
				return view;
		}
		return null;
	}

	/** Terminates the launches of the byte-stream console views closed since the last call. */
	public static void terminateRemovedViewLaunch() {
		List<ByteStreamConsoleView> removed;
		// Copies and clears under the lock, then terminates outside it. Each closed view is
		// terminated at most once, and terminateLaunch never runs while the class lock is held.
		synchronized (Activator.class) {
			removed = new ArrayList<ByteStreamConsoleView>(removedByteStreamConsoles);
			removedByteStreamConsoles.clear();
		}
		for (ByteStreamConsoleView view : removed)
			view.terminateLaunch();
	}
}
