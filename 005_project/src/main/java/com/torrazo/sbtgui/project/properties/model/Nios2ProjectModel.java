package com.torrazo.sbtgui.project.properties.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Singleton containing the Nios2 models for Nios2 C/C++ projects.
 * 
 */
public class Nios2ProjectModel {

	private static Nios2ProjectModel singleton = new Nios2ProjectModel();

	/**
	 * Only the Makefile at the project root is used. A project without one has no cached model.
	 */
	private final String MAKEFILE = "Makefile";

	private IFile getMakefile(IProject project) {
		IResource makefile = project.findMember(MAKEFILE);
		if (makefile == null) return null;
		// A found member that does not adapt to IFile is treated as having no Makefile.
		Object result = makefile.getAdapter(IFile.class);
		if (result != null) return (IFile)result;
		return null;
	}
	
	
	/**
	 * Map keyed on the Nios2 Makefile associated with Nios2 C/C++ projects.
	 */
	private Map<IFile, INios2MakefileProject> map = new HashMap<IFile, INios2MakefileProject>();
	

	/**
	 * Return the model associated with the passed Nios2 project.
	 */
	private INios2MakefileProject getNios2Project(IProject project, INios2MakefileProject defaultModel) {
		IFile makefile = getMakefile(project);
		if (makefile == null) return null;
		// The first model offered for a Makefile is cached and returned on every later call, and
		// later defaultModel arguments are ignored. The map is not synchronized.
		INios2MakefileProject cachedModel = map.get(makefile);
		if (cachedModel != null) return cachedModel;
		
		map.put(makefile, defaultModel);
		return defaultModel;
	}
	

	/* Remove the project from cache 
	 * @param project
	 */
	private void removeNios2Project(IProject project) {
		IFile makefile = getMakefile(project);
		if (makefile == null) return;
		// Removal is keyed on the current Makefile, so if it is gone the cache entry stays.
		if (map.containsKey(makefile)) {
			map.remove(makefile);
		}
	}


	/**
	 * @param project
	 * @return
	 */
	public static INios2MakefileProject getProject(IProject project, INios2MakefileProject defaultModel) {
		return singleton.getNios2Project(project, defaultModel);
	}

	
	/**
	 * @param project
	 */
	public static void removeProject(IProject project) {
		singleton.removeNios2Project(project);
		
	}

}
