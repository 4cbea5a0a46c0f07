/*
 * The default factory. Each call builds a new Nios2MakefileSrcList for the given directory and
 * type, with no caching, so no two calls share a list.
 */
package com.torrazo.sbtgui.project.makefile;

import com.torrazo.sbtgui.core.commandline.model.INios2MakefileSrcList;
import com.torrazo.sbtgui.core.commandline.model.Nios2MakefileSrcList;

import java.io.File;

public class Nios2MakefileSrcListFactory implements INios2MakefileSrcListFactory
{
	@Override
	public INios2MakefileSrcList newNios2MakefileSrcList(File appDir, Nios2MakefileSrcList.MakefileType type)
	{
		return new Nios2MakefileSrcList(appDir, type);
	}
}
