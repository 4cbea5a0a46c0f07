/*
 * Opens the online documentation in the workbench's external browser. The URL is read from
 * Nios2HelpLauncher.properties under the key named by the Message enum. Failures are logged as
 * error statuses through the plug-in activator's log rather than thrown, and the protected getters
 * let a subclass replace the workbench, the log or the URL.
 */
package com.torrazo.sbtgui.core.helper;

import com.torrazo.sbtgui.core.Activator;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

public class Nios2HelpLauncher implements INios2HelpLauncher {

	public enum Message {
		SBTGUI_ONLINE_DOCUMENTATION_URL,
	}

	
	IWebBrowser browser = null;
	Messages messages = null;
	
	public Nios2HelpLauncher() {
		super();
		messages = new Messages(Nios2HelpLauncher.class);
	}
	
	protected IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}
	
	protected URL getDefaultUrl() throws MalformedURLException {
		// If the key is missing, the string is !SBTGUI_ONLINE_DOCUMENTATION_URL!, which has no
		// protocol, so new URL throws MalformedURLException and launch logs it.
		return new URL(messages.getString(Message.SBTGUI_ONLINE_DOCUMENTATION_URL));
	}

	protected void log(Throwable e) {
		String message = e.getMessage();
		// When an exception has no message, toString still supplies at least its class name.
		if (message == null) message = e.toString();
		getLog().log(new Status(IStatus.ERROR, "com.torrazo.sbtgui.core",message,e));
	}
	
	protected ILog getLog() {
		return Activator.getDefault().getLog();
	}
	
	@Override
	public void  launch() {
		try {
			getWorkbench().getBrowserSupport().getExternalBrowser().openURL(getDefaultUrl());
		} catch (PartInitException e) {
			log(e);
		} catch (MalformedURLException e) {
			log(e);
		}
	}
	
}
