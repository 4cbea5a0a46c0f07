/*
 * Import-wizard checks on a makefile, a project name and a project path. Each check returns
 * nothing on success and signals failure by throwing an SBTGUIException or a FileNotFoundException
 * whose localized text is keyed by the Message enum. The static methods test existence, version,
 * name uniqueness, path uniqueness and workspace naming. validateMakefileIntegrity goes deeper: it
 * detects the makefile type, loads the matching application, library or BSP model from the
 * makefile's directory, and rejects the makefile if any required value is null or the user source
 * list fails to load.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.core.commandline.model.INios2MakefileSrcList;
import com.torrazo.sbtgui.core.commandline.model.Nios2MakefileSrcList;
import com.torrazo.sbtgui.core.helper.SBTGUIProjectHelper;
import com.torrazo.sbtgui.core.utils.MakefileUtils;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.exception.SBTGUIException;
import com.torrazo.sbtgui.project.properties.model.IModelApp;
import com.torrazo.sbtgui.project.properties.model.IModelBsp;
import com.torrazo.sbtgui.project.properties.model.IModelLib;
import com.torrazo.sbtgui.project.properties.model.ModelApp;
import com.torrazo.sbtgui.project.properties.model.ModelBsp;
import com.torrazo.sbtgui.project.properties.model.ModelLib;
import com.torrazo.sbtgui.project.properties.model.ModelLwHalBsp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

public class Validator {
	
	enum Message
	{
		MAKEFILE_NOT_FOUND,
		MAKEFILE_NOT_SBT, 
		PROJECT_NAME_MUST_NOT_EMPTY,
		PROJECT_NAME_EXISTS,
		PROJECT_EXISTS,
		NAME_WORKSPACE_NOT_MATCH;
	}
	
	 /**
	  * Looks up the localized texts by enum constant; shared by the static methods and the
	  * instance method.
	  */
	 static Messages m = new Messages(Validator.class);
	 
	/**
	 * Existence is checked before the version. A file that exists but yields no version from
	 * extractVersion is reported as not an SBT makefile, and I/O errors from reading it propagate.
	 */
	public static void validateMakefile(File mf) throws SBTGUIException, IOException
	{
		if (!mf.exists())
			throw new FileNotFoundException(m.getString(Message.MAKEFILE_NOT_FOUND));
		
		if (MakefileUtils.extractVersion(mf) == null)
			throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
	}
	
	/**
	 * An empty name is rejected before the scan. The comparison uses case-sensitive String.equals,
	 * so "Demo" passes when only "demo" exists.
	 */
	public static void validateProjectName(String name, IProject[] list) throws SBTGUIException
	{
		if (name.length() == 0)
			throw new SBTGUIException(m.getString(Message.PROJECT_NAME_MUST_NOT_EMPTY));
		
		for (IProject project : list)
		{
			if (project.getName().equals(name))
				throw new SBTGUIException(m.getString(Message.PROJECT_NAME_EXISTS));
		}
	}
	
	/**
	 * Canonical paths are compared so that /w/./p matches /w/p. The message appends the name of
	 * the clashing project, and canonicalization errors propagate as IOException.
	 */
	public static void validateProjectPath(File path, IProject[] list) throws IOException, SBTGUIException
	{
		for (IProject project : list)
		{
			File file = new File(project.getLocationURI());
			
			if (path.getCanonicalPath().equals(file.getCanonicalPath()))
				throw new SBTGUIException(m.getString(Message.PROJECT_EXISTS)+project.getName());
		}
	}
	
	/**
	 * Applies only when the path sits directly in the workspace root; then the folder name must
	 * equal the project name. With root /ws, path /ws/demo and name "demo2" throw, while
	 * /other/demo passes with any name.
	 */
	public static void validateProjectNameWorkspace(File path, String name) throws SBTGUIException
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		if (path.getParentFile().equals(new File(workspace.getRoot().getLocationURI())) )
		{
			if (!name.equals(path.getName()))
				throw new SBTGUIException(m.getString(Message.NAME_WORKSPACE_NOT_MATCH));
		}
	}
	
	public static class notSBTMakefileException extends Exception
	{
		
	}
	
	/**
	 * Validates that the makefile is a complete SBT makefile by loading
	 * its project model and checking that the expected values are present.
	 */
	public void validateMakefileIntegrity(File makefileLocation) throws SBTGUIException, IOException
	{
		// A null type means the makefile was not recognized, which is reported with the not-found
		// message.
		MakefileUtils.MakefileType makefileType = MakefileUtils.extractType(makefileLocation);
		
		if (makefileType == null)
			throw new FileNotFoundException(m.getString(Message.MAKEFILE_NOT_FOUND));
		
		IModelLib modelLib = null;
		IModelApp modelApp = null;
		IModelBsp modelBsp = null;
	    
	    // Built empty and loaded only in the application and library branches to check the user
	    // source list.
	    INios2MakefileSrcList modelSrcList = new Nios2MakefileSrcList(null, null);
		
		if (makefileType != null)
		{
			// Any type other than the three handled here passes through without checks, so the
			// method returns normally.
			if (MakefileUtils.MakefileType.APP_MAKEFILE.equals(makefileType))
			{
				// Any exception from constructing or loading the model becomes the not-SBT error,
				// and the original cause is dropped.
				try
				{
					modelApp = new ModelApp(makefileLocation.getParentFile(), null); 
					modelApp.load();
				} catch (Exception e)
				{
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				} 
				
				// Each missing value yields the same message, so the caller cannot tell which
				// value was absent.
				if (modelApp.getElfName() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getAppIncDir() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getAppLibDir() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getAppLibName() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getASFlags() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getBspPath() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getCreateDump() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getDebugLevel() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getDefinedSymbol() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getElfName() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getLibraryPaths() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getOptimizationLevel() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getUndefinedSymbol() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getUser() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelApp.getWarning() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));

				// Checking user source list
				if (!modelSrcList.load(makefileLocation.getParentFile(), Nios2MakefileSrcList.MakefileType.APP))
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
			} 
			else if (MakefileUtils.MakefileType.LIB_MAKEFILE.equals(makefileType))
			{
				// Same pattern as the application branch: a load failure or any null required
				// value rejects the makefile.
				try
				{
					modelLib = new ModelLib(makefileLocation.getParentFile(), null);
					modelLib.load();
				} catch (Exception e)
				{
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				}  
				
				if (modelLib.getASFlags() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getBspPath() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getDebugLevel() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getDebugLevelList() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getDefinedSymbol() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getErrorMessages() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getLibName() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getLibraryPaths() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getManaged() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getObservables() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getOptimizationLevel() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getPublicIncludeDirs() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getUndefinedSymbol() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getUser() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelLib.getWarning() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				
				// Checking user source list
				if (!modelSrcList.load(makefileLocation.getParentFile(), Nios2MakefileSrcList.MakefileType.LIB))
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
			} 
			else if (MakefileUtils.MakefileType.BSP_PRIVATE_MAKEFILE.equals(makefileType))
			{
				// The settings file comes from the helper's getBspName on the makefile directory.
				// A BSP type of "lwhal" selects ModelLwHalBsp, and any other type selects
				// ModelBsp.
				SBTGUIProjectHelper sgph = new SBTGUIProjectHelper();
				File settingsFile = new File(sgph.getBspName(makefileLocation.getParentFile()));
				File projectLocation = makefileLocation.getParentFile();

				if (SBTGUIProjectHelper.getBspType(makefileLocation.getParentFile()).equals("lwhal")) 
					modelBsp = new ModelLwHalBsp(settingsFile, projectLocation);
				else
					modelBsp = new ModelBsp(settingsFile, projectLocation);

					// Unlike the application and library branches, load is not wrapped here, so
					// anything it throws reaches the caller unchanged.
					modelBsp.load();

				// Values required of every BSP model, whatever its type.
				if (modelBsp.getASFlags() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelBsp.getUndefinedSymbol() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelBsp.getUser() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelBsp.getWarning() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelBsp.getDebugLevel() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelBsp.getDebugLevelList() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelBsp.getDefinedSymbol() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelBsp.getErrorMessages() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelBsp.getOptimizationLevel() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				if (modelBsp.getOptimizationLevelList() == null)
					throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				
				// These five values are required only for non-lwhal BSPs; a lwhal model passes
				// without them.
				if (!SBTGUIProjectHelper.getBspType(makefileLocation.getParentFile()).equals("lwhal")) 
				{
					if (modelBsp.getAltSimOptimized() == null)
						throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
					if (modelBsp.getCppSupport() == null)
						throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
					if (modelBsp.getEnableGProf() == null)
						throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
					if (modelBsp.getReducedDriver() == null)
						throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
					if (modelBsp.getSmallCLib() == null)
						throw new SBTGUIException(m.getString(Message.MAKEFILE_NOT_SBT));
				}
			}
		}
	}
}
