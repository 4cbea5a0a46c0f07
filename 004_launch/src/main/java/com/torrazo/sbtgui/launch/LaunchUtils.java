/*
 * Chooses which ELF file in a project's root folder the launch should use and records that choice
 * in the shared ELF query model. setElfModelElfLocation lists the root-level .elf files and runs
 * make in a background job that the caller waits on. If make gives no name, it reads the ELF value
 * from the application makefile, then matches the name against the listed files. The background
 * job passes the name back through a synchronized static field, so overlapping calls share one
 * value. Project lookup uses C-model projects that lack the BSP and library natures, and
 * getSelectedProject returns a selected project only if it has the application nature.
 */
package com.torrazo.sbtgui.launch;

import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.sbtgui.core.commandline.CommandBuilder;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.core.commandline.model.ICommandLine;
import com.torrazo.sbtgui.core.commandline.model.Nios2AppMakefile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class LaunchUtils {
	/* the name of the ELF file that should be run on target hardware */
	private static String elfName;
	
	/**
	 * Resolves the name through getProject, so an unknown name gives a null project, which the
	 * overload silently ignores. Any failure is logged rather than thrown.
	 */
	public static void setElfModelElfLocation (String projectName, Boolean bModelSimLaunch) {
		IProject project = getProject(projectName);
		try {
			setElfModelElfLocation(project, bModelSimLaunch);
		} catch (CModelException e) {
			Activator.log (e);
		} catch (Exception e) {
			Activator.log(e);
		}
	}
	
	/**
	 * Returns without touching the model when the project or its location is null, or when its
	 * members cannot be read. Only direct members are scanned, so .elf files in subfolders are
	 * never candidates.
	 */
	public static void setElfModelElfLocation (IProject project, Boolean bModelSimLaunch)
		throws Exception {
		
		if (project == null) {
			return;
		}

		IPath projPath = project.getLocation();
		if (projPath == null) {
			return;					
		}
	
		IResource[] elements = null;
		try {
			elements = project.members(false);
		} catch (CoreException e1) {
			Activator.logError(LaunchMessages.getString("LaunchUtils.1")); //$NON-NLS-1$
			return;
		}
	
		// Find all .elf files in the root project dir
		IElfQueryModel elfModel = ElfQueryModel.getInstance();
		List<File> elfFiles = new ArrayList<File>();		
		File projectDir = projPath.toFile();
		if (elements != null) {			
			for (IResource elem : elements) {
				String projectRelPath = elem.getProjectRelativePath().toString();
				if (projectRelPath.endsWith(".elf")) {
					// Forms an absolute path from the project location and the relative path, e.g.
					// /work/app plus app.elf gives /work/app/app.elf.
					elfFiles.add(new File(projectDir + File.separator + projectRelPath));
				}
			}
			// The list is stored even when empty, replacing any earlier file list.
			elfModel.setElfFiles(elfFiles);			
		}
	
		// Cleared before the search so the value read afterwards comes only from this run.
		setElfName(null);
	
		//None in project
		if (elfFiles.size() == 0) {			
			return;
		}
		
		/*
		 * Check if we can find the ELF name of the project via Makefile. This is
		 * executed in a separate background job and we wait for its completion.
		 */
		executeElfNameMakefileSearch(project);
		
		// This local shadows the static field of the same name.
		String elfName = getElfName();
	
		if (elfName == null) {
			//If we're unable to get the elf name from the make output, revert to parsing of 
			//the makefile
			ICommandLine appMakefile = new Nios2AppMakefile(projectDir);
			// A failed load is only logged, and getValue is still called. If it yields null, the
			// first-file fallback below applies.
			if (! appMakefile.load()) {
				Activator.logError(LaunchMessages.getString("LaunchUtils.0")); //$NON-NLS-1$
			} 
			elfName = appMakefile.getValue("ELF");
		}
		
		if (elfName != null) {
	
			// The simulator image is expected beside the normal one with a fixed prefix, e.g.
			// app.elf gives <dir>/RUN_ON_HDL_SIMULATOR_app.elf. trim strips trailing whitespace,
			// such as a newline left by the make output.
			String modelSimElfName = projectDir + File.separator +
					"RUN_ON_HDL_SIMULATOR_" + elfName;
			modelSimElfName = modelSimElfName.trim();
	
			elfName = projectDir + File.separator + elfName;
			elfName = elfName.trim();
			if (bModelSimLaunch) {
				for (File elfFile : elfFiles) {
					// The match uses contains, not equality, and the first matching file in member
					// order wins.
					if (elfFile.getPath().contains(modelSimElfName)) {
						try {
							elfModel.setElfFile(elfFile);
							return;
						} catch (Exception e) {
							// If setting this file fails, the error is logged and the loop goes on
							// to later files.
							Activator.log(e);
						}
					}
				}
			}
			// In a simulator launch the plain name check is reached only when no simulator image
			// could be set above.
			for (File elfFile : elfFiles) {
				// <dir>/RUN_ON_HDL_SIMULATOR_app.elf does not contain <dir>/app.elf, so this loop
				// never picks the simulator image by accident. If nothing matches, the model's
				// file choice is left as it was.
				if (elfFile.getPath().contains(elfName)) {
					try {
						elfModel.setElfFile(elfFile);
						return;
					} catch (Exception e) {
						Activator.log(e);
					}
				}
			}
		} else {
			//none is specified, so we set anything we can find.
			if (elfFiles.size() > 0) {
				try {
					// With no name known, the first .elf in member order is used.
					elfModel.setElfFile(elfFiles.get(0));
				} catch (Exception e) {
					Activator.log(e);
				}
			}
		}
	}
	
    /**
     * Get the current project from the selected object in the GUI.
     * 
     * @return the active NIOS II project, all other project types including no project will return null.
     */
    public static IProject getSelectedProject() throws CoreException {
        // check if this is a NIOS II project.
        final IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench != null) {
            final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            if (window != null) {
                final ISelectionService service = window.getSelectionService();
                if (service != null) {
                    final ISelection selection = service.getSelection();
                    if (selection != null && (selection instanceof IStructuredSelection)) {
                        final Object[] list = ((IStructuredSelection) selection).toArray();
                        if (list != null) {
                            IProject project = null;
                            for (final Object obj : list) {
                                if (obj instanceof ICProject) {
                                    project = ((ICProject) obj).getProject();
                                } else if (obj instanceof IProject) {
                                    project = (IProject) obj;
                                }
                                // check for nature.
                                if (project != null && project.getNature("com.torrazo.sbtgui.project.SBTGUIAppNature") != null) {
                                    return project;
                                }
                            }
                        }
                    }
                }
            }
        }
        // not in a valid project.
        return null;
    }
    
	/**
	 * Keeps a project only if its descriptor is found and it has neither the BSP nor the library
	 * nature. A project with no descriptor is dropped, while a CoreException keeps the project in
	 * the list.
	 */
	public static ICProject[] getCProjects() throws CModelException {
		ICProject[] cproject = CoreModel.getDefault().getCModel().getCProjects();
		ArrayList<ICProject> list = new ArrayList<ICProject>(cproject.length);

		for (int i = 0; i < cproject.length; i++) {
			ICDescriptor cdesciptor = null;

			try {
				IProject project = (IProject) cproject[i].getResource();
				cdesciptor = CCorePlugin.getDefault().getCProjectDescription(
						project, false);

				if (cdesciptor != null
						&& project.getNature("com.torrazo.sbtgui.project.SBTGUIBspNature") == null
						&& project.getNature("com.torrazo.sbtgui.project.SBTGUILibNature") == null) {
					list.add(cproject[i]);
				}
			} catch (CoreException ce) {
				list.add(cproject[i]);
			}
		}
		return list.toArray(new ICProject[list.size()]);
	}
	
	/**
	 * Linear search by element name; on duplicate names the first wins. Returns null when nothing
	 * matches or the C model fails.
	 */
	public static IProject getProject(String projectName) {
		try {
			for (ICProject project : getCProjects()) {
				if (project.getElementName().equals(projectName)) {
					return project.getProject();
				}
			}
		} catch (CModelException e) {
			Activator.log(e);
		}
		return null;
	}
	
	protected static IExecutor getExecutor () {
		// Each call creates a new executor.
		return new Executor();
	}
	
	/**
	 * Runs make print-elf-name for the project directory inside a workspace job and blocks the
	 * calling thread until the job ends. The job holds the project's modify rule, so it waits for
	 * jobs holding conflicting rules.
	 */
	protected static void executeElfNameMakefileSearch (final IProject project) {
		Job job = new Job("Getting Makefile ELF file name") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.setTaskName("Executing make target 'print-elf-name'");
				
				// find the project dir location
				IPath projPath = project.getLocation();

				File projectDir = projPath.toFile();
				IExecutable executable = getElfNameCommandExecutable(projectDir);
				IResult result = getExecutor().exec(executable, false);
				
				// A non-zero exit still reports OK, so failure shows only as a name left null.
				if (result.getReturnCode() != 0) {
					return Status.OK_STATUS;
				}
				
				// The raw stdout is stored untrimmed; the caller trims the full path later.
				setElfName(result.getStdout());
						
				return Status.OK_STATUS;
			}
		};
		
		// Marks the job as a background job rather than one the user started.
		job.setUser(false);
		job.setRule(getRuleFactory().modifyRule(project));
		job.schedule();
		
		try {
			// If interrupted, the wait ends early and the caller may read a null name.
			job.join();
		} catch (InterruptedException e) {
			Activator.log(e);
		}
	}
	
	/**
	 * Command builder for building the <code>make print-elf-name</code>
	 * command line. 
	 */
	static class GetElfNameCommandBuilder extends CommandBuilder {
		private static final String GET_ELF_NAME_FROM_MAKEFILE="make";
		
		public static final String PRINT_ELFNAME="print-elf-name";
		
		public GetElfNameCommandBuilder () {
			super(GET_ELF_NAME_FROM_MAKEFILE,true);
		}
	}
	
	/**
	 * Adds the print-elf-name target as the only option and builds the executable for the given
	 * directory.
	 */
	protected static IExecutable getElfNameCommandExecutable (final File dir) {
		GetElfNameCommandBuilder builder = new GetElfNameCommandBuilder();
		builder.addOption(GetElfNameCommandBuilder.PRINT_ELFNAME);
		IExecutable executable = builder.toExecutable(dir);
		return executable;
	}
	
	/**
	 * Synchronized because the job thread writes the value and the calling thread reads it.
	 */
	protected synchronized static void setElfName (String elfName) {
		LaunchUtils.elfName = elfName;
	}
	
	protected synchronized static String getElfName () {
		return elfName;
	}
	
	protected static IResourceRuleFactory getRuleFactory () {
		return ResourcesPlugin.getWorkspace().getRuleFactory();
	}
}
