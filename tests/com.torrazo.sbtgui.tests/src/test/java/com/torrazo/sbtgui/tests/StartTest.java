package com.torrazo.sbtgui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * J1: the workbench starts with the six project bundles resolved, and each one starts.
 */
public class StartTest {

	static final String[] BUNDLES = { "com.torrazo.sbtgui.core", "com.torrazo.sbtgui.flash.plugin",
			"com.torrazo.sbtgui.gprof", "com.torrazo.sbtgui.launch", "com.torrazo.sbtgui.project",
			"com.torrazo.sbtgui.ui" };

	@Test
	public void workbenchStartsWithAllBundles() throws Exception {
		assertTrue(PlatformUI.isWorkbenchRunning());
		assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		for (String id : BUNDLES) {
			Bundle bundle = Platform.getBundle(id);
			assertNotNull(bundle, id);
			bundle.start(Bundle.START_TRANSIENT);
			assertEquals(Bundle.ACTIVE, bundle.getState(), id);
		}
	}
}
