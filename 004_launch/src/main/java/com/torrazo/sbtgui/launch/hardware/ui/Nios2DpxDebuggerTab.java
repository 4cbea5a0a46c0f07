package com.torrazo.sbtgui.launch.hardware.ui;

/**
 * The debugger tab of the DPX tab group: the GDB server page with the Nios II DPX defaults.
 */
public class Nios2DpxDebuggerTab extends Nios2DpxGdbServerDebuggerPage {
}
