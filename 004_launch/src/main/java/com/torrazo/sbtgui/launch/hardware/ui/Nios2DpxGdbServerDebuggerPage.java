package com.torrazo.sbtgui.launch.hardware.ui;

import org.eclipse.cdt.dsf.gdb.internal.ui.launching.GdbServerDebuggerPage;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.TabFolder;

/**
 * Nios II specific Gdb server tab.
 * 
 * This class overrides GdbServerDebuggerPage, calls the super() to do the default work
 * and then sets the debugger name, non-stop mode and the remote TCP connection attributes.
 *
 */
@SuppressWarnings("restriction")
public class Nios2DpxGdbServerDebuggerPage extends GdbServerDebuggerPage {

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        // Base defaults come first; every attribute set below overrides the matching value super
        // may have written.
        super.setDefaults(configuration);
        configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "nios2dpx-elf-gdb");
        configuration.setAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", true);
        configuration.setAttribute("org.eclipse.cdt.dsf.gdb.REMOTE_TCP", true);
        configuration.setAttribute("org.eclipse.cdt.dsf.gdb.HOST", "localhost");
        // The port is stored as a string, not an int; readers of this attribute must fetch it as a
        // string.
        configuration.setAttribute("org.eclipse.cdt.dsf.gdb.PORT", "10000");
    }
    
	/**
	 * Left empty so no shared-library tab is added to the folder.
	 */
	public void createSolibTab(TabFolder tabFolder) {
		// don't create the solib tab
	}    
}
