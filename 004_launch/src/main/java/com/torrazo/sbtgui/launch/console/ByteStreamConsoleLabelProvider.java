/*
 * Supplies the icon and text for system-console nodes in the byte-stream selection dialog. The
 * icon depends on which interfaces a node reports, and the text is the node's path. Listeners,
 * disposal and label-property changes are not tracked.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.launch.LaunchImages;
import com.torrazo.systemconsole.core.IDevice;
import com.torrazo.systemconsole.core.ISystemConsole;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IByteStreamService;
import com.torrazo.systemconsole.core.services.IDebugMarker;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ByteStreamConsoleLabelProvider implements ILabelProvider {

	ByteStreamConsoleLabelProvider(){
	}
	
	public Image getImage(Object element) {
		if(element instanceof ISystemNode){
			ISystemNode n = (ISystemNode) element;
			System.out.println(n.getName());
			System.out.println(n.getAvailableInterfaces());
			// The checks run in this order and the first match wins, so a node that reports both
			// ISystemConsole and IByteStreamService gets the root icon. A node matching none also
			// gets the root icon, and an element that is not a node gets null.
			if(n.getAvailableInterfaces().contains(ISystemConsole.class))
				return LaunchImages.get(LaunchImages.SYS_CONSOLE_ROOT);
			if(n.getAvailableInterfaces().contains(IDevice.class))
				return LaunchImages.get(LaunchImages.SYS_CONSOLE_BYTESTREAMDEVICE);
			if(n.getAvailableInterfaces().contains(IDebugMarker.class))
				return LaunchImages.get(LaunchImages.SYS_CONSOLE_DEBUGMARKER);
			if(n.getAvailableInterfaces().contains(IByteStreamService.class))
				return LaunchImages.get(LaunchImages.SYS_CONSOLE_BYTESREAMCONSOLE);
			return LaunchImages.get(LaunchImages.SYS_CONSOLE_ROOT);
		}
		return null;
	}

	
	public String getText(Object element) {
		if(element instanceof ISystemNode){
			ISystemNode n = (ISystemNode) element;
			// Uses the full path rather than the short name; an element that is not a node gets
			// null text.
			return n.getPath();
		}
		return null;
	}

	
	public void addListener(ILabelProviderListener listener) {
	}

	
	public void dispose() {
	}

	
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	
	public void removeListener(ILabelProviderListener listener) {
	}

}
