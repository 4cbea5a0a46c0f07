/*
 * Declares how a makefile's source list is read from a directory for a given makefile type, edited
 * by folder or file, and saved.
 */
package com.torrazo.sbtgui.core.commandline.model;

import java.io.File;
import java.util.ArrayList;

public interface INios2MakefileSrcList {
	public ArrayList<String> getSourceFiles();
	public boolean load(File bspDir, Nios2MakefileSrcList.MakefileType t);
	public boolean load();
	
	public void addFolder(String folder);
	public void removeFolder(String folder);
	
	public void addFile(String file);
	public void removeFile(String file);
	
	public void save();
}
