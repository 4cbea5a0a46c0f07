/*
 * Checks in one test that the workbench is up with an active window, that the launch and project
 * bundles are active once the early-startup job family has ended, that gmon.out opens by default
 * in the gprof viewer, and that each bundle in BUNDLES is installed and reaches ACTIVE when
 * started.
 */
package com.torrazo.sbtgui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The workbench starts with the six project bundles resolved, the start-up classes activate their bundles,
 * and each bundle starts.
 */
public class StartTest {

	/**
	 * The six bundle ids that the final loop requires to be installed and startable.
	 */
	static final String[] BUNDLES = { "com.torrazo.sbtgui.core", "com.torrazo.sbtgui.flash.plugin",
			"com.torrazo.sbtgui.gprof", "com.torrazo.sbtgui.launch", "com.torrazo.sbtgui.project",
			"com.torrazo.sbtgui.ui" };

	@Test
	public void workbenchStartsWithAllBundles() throws Exception {
		assertTrue(PlatformUI.isWorkbenchRunning());
		assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		// Blocks until every job in the "earlyStartup" family has finished, so the state check
		// below does not run before start-up has activated those bundles.
		Job.getJobManager().join("earlyStartup", null);
		for (String id : new String[] { "com.torrazo.sbtgui.launch", "com.torrazo.sbtgui.project" }) {
			assertEquals(Bundle.ACTIVE, Platform.getBundle(id).getState(), id);
		}
		assertEquals("com.torrazo.sbtgui.gprof.GprofViewer",
				PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("gmon.out").getId());
		for (String id : BUNDLES) {
			Bundle bundle = Platform.getBundle(id);
			assertNotNull(bundle, id);
			// START_TRANSIENT starts the bundle without changing its persistent autostart setting,
			// and a bundle that is already active stays active.
			bundle.start(Bundle.START_TRANSIENT);
			assertEquals(Bundle.ACTIVE, bundle.getState(), id);
		}
	}
}
