/*
 * Abstraction over the project chooser: open it, read the selection, refill its list.
 */
package com.torrazo.sbtgui.project.fieldeditor;

public interface IProjectSelectionDialog {

    public abstract int open();

    public abstract Object[] getResult();

    public abstract void setDir(String dir);

}
