package com.torrazo.sbtgui.tests.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.core.helper.Nios2HelpLauncher;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

/**
 * The help buttons' launcher opens the documentation file named in its properties, and a URL
 * it cannot open is logged as an error of the core bundle instead of reaching the page. (Opening
 * the URL itself needs a web browser, which the test machine may lack.)
 */
public class HelpLauncherTest {

	@Test
	public void documentationUrlAndFailureLogged() throws Exception {
		// Calling `url()` through the anonymous class's own type reaches the protected
		// `getDefaultUrl` from this package.
		URL url = new Nios2HelpLauncher() {
			URL url() throws MalformedURLException {
				return getDefaultUrl();
			}
		}.url();
		assertEquals("file", url.getProtocol());
		assertTrue(new File(url.getPath()).isFile(), url.toString());

		List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		// The listener is removed in finally, so later tests' log entries are not collected.
		Platform.addLogListener(listener);
		try {
			new Nios2HelpLauncher() {
				@Override
				protected URL getDefaultUrl() throws MalformedURLException {
					// No URL handler knows this scheme, so `new URL` throws MalformedURLException
					// with "unknown protocol: nosuchscheme". `launch` must log that under the core
					// bundle's id.
					return new URL("nosuchscheme:README.md");
				}
			}.launch();
		} finally {
			Platform.removeLogListener(listener);
		}
		assertTrue(logged.stream().anyMatch(s -> s.getSeverity() == IStatus.ERROR
				&& "com.torrazo.sbtgui.core".equals(s.getPlugin())
				&& "unknown protocol: nosuchscheme".equals(s.getMessage())), logged.toString());
	}
}
