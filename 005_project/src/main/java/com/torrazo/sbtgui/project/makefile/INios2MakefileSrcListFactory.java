/*
 * Creates a makefile source list for an application directory and makefile type, so callers can
 * substitute the implementation.
 */
package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.core.commandline.model.INios2MakefileSrcList;
import com.torrazo.sbtgui.core.commandline.model.Nios2MakefileSrcList;

import java.io.File;

public interface INios2MakefileSrcListFactory {

	public INios2MakefileSrcList newNios2MakefileSrcList(File appDir, Nios2MakefileSrcList.MakefileType type);
}
