/*
 * Resolves a stack frame's source file name to workspace files when the debugger reports it in
 * "/cygdrive/<drive>/" form or as a path relative to the project, preferring a file from the
 * debugged project or its referenced projects. Other objects and unresolved relative names go to
 * the CSourceLookupParticipant lookup; "/cygdrive/" names never do.
 */
package com.torrazo.sbtgui.launch.source_locator;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.debug.core.model.ICStackFrame;
import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupParticipant;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.model.IDebugTarget;

public class CygwinSourceLookupParticipant extends CSourceLookupParticipant {

	protected static final String CYGDRIVE = "/cygdrive/";
	/**
	 * The platform file separator, used to join the project location with a relative frame path.
	 */
	protected static final String SL = System.getProperty("file.separator");

	@Override
	public String getSourceName(Object object) throws CoreException {
		return super.getSourceName(object);
	}

	@Override
	public Object[] findSourceElements(Object object) throws CoreException {
		if (object instanceof IAdaptable) {
			ICStackFrame frame = (ICStackFrame) ((IAdaptable) object).getAdapter(ICStackFrame.class);
			if (frame != null) {
				String name = frame.getFile();
				if (name.startsWith(CYGDRIVE)) {
					// Turn "/cygdrive/c/..." into "c:/..."
					name = name.substring(CYGDRIVE.length());
					// Example: "/cygdrive/c/work/main.c" becomes "c/work/main.c" once the prefix
					// is cut, then "c:/work/main.c" once the first slash becomes ":/".
					name = name.replaceFirst("/", ":/");

					IWorkspaceRoot root = getWorkspace().getRoot();
					IFile[] files = root.findFilesForLocation(new Path(name));

					Set<IProject> projects = new HashSet<IProject>();
	                IProject proj = getProject(frame.getDebugTarget());
	                IProject[] refs = proj.getReferencedProjects();
	                projects.add(proj);
	                projects.addAll(Arrays.asList(refs));

	                // The first match owned by the debugged project or a project it references
	                // wins; otherwise all matches are returned, even an empty array, so the
	                // superclass is not consulted for these names.
	                for (IFile file : files) {
	                	if(projects.contains(file.getProject())){
	                		return new IFile[]{file};
	                	}
	                }

	                return files;

				} else {
					File path = new File(name);
					// Only relative names are handled here; a name counts as absolute if File says
					// so or if it starts with either slash, as "/usr/x.c" does on Windows.
					if (!(path.isAbsolute() || path.toString().startsWith("/") || path.toString().startsWith("\\"))) {
						IWorkspaceRoot root = getWorkspace().getRoot();
	                    Set<IProject> projects = new HashSet<IProject>();

	                    IProject proj = getProject(frame.getDebugTarget());
	                    IProject[] refs = proj.getReferencedProjects();
	                    projects.add(proj);
	                    if (null != refs && refs.length > 0) {
	                        projects.addAll(Arrays.asList(refs));
	                    }

	                    // Example: a project located at "/ws/app" and the frame name "src/a.c"
	                    // give "/ws/app/src/a.c" on a slash-separated host.
	                    File absPath = new File(proj.getLocation().toFile().getAbsolutePath() + SL + name);
	                    Path absPathToFile = new Path(absPath.getAbsolutePath());
	                    IFile[] files = root.findFilesForLocation(absPathToFile);
	        			// A match outside the project set is ignored here, and the lookup falls
	        			// through to the superclass.
	        			if (null != files && files.length > 0) {
	                        for (IFile file : files) {
	                            if(projects.contains(file.getProject())) {
	                                return new IFile[]{file};
	                            }
	                        }
	                    }
					}
				}
			}
		}
		return super.findSourceElements(object);
	}

	protected IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

    protected IProject getProject(IDebugTarget target) {
        return ((CDebugTarget)target).getProject();
    }
}
