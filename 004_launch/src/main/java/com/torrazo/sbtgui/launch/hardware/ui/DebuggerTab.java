package com.torrazo.sbtgui.launch.hardware.ui;

import org.eclipse.cdt.launch.ui.CDebuggerTab;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Nios II specific DebuggerTab. The only difference between this and the Eclipse DebuggerTab
 * is the default Debugger ID:
 * 'com.torrazo.debug.cdi.gdb.plugin.Nios2GdbCdiDebugger'.
 */
@SuppressWarnings("restriction")
public class DebuggerTab extends CDebuggerTab {

	
    /**
     * @param attachMode
     */
    public DebuggerTab(boolean attachMode) {
        super(attachMode);
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        super.setDefaults(configuration);
        // The ID is written after super.setDefaults so it replaces whatever default debugger the
        // base tab just stored.
        configuration.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.torrazo.debug.cdi.gdb.plugin.Nios2GdbCdiDebugger");
        	
    }
    
}
