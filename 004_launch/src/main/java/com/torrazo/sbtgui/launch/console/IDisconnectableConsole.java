/*
 * Implemented by consoles whose connection the toolbar actions can close.
 */
package com.torrazo.sbtgui.launch.console;

public interface IDisconnectableConsole {
    public void disconnect();
}
