/*
 * Carries out the import wizard's finish step and its source linking. performFinish validates the
 * model's location, name and Makefile, then imports the project in a runnable run by the wizard
 * container. Afterwards it links the model's chosen files that the Makefile lists as sources.
 * performLinks runs the same matching against an existing project and links unmatched entries as
 * folders. Both methods read the Makefile in the chosen directory, treat it as an application or
 * library source list, and compare canonical paths. Relative entries are resolved against the
 * project directory.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.core.commandline.model.INios2MakefileSrcList;
import com.torrazo.sbtgui.core.commandline.model.Nios2MakefileSrcList;
import com.torrazo.sbtgui.core.utils.MakefileUtils;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.makefile.INios2MakefileSrcListFactory;
import com.torrazo.sbtgui.project.makefile.Nios2MakefileSrcListFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation of import project wizard's "functions". Functions performed
 * here include validating, linking sources files to the project etc
 * 
 */
public class Performer implements IPerformer {

	/**
	 * Keys looked up through m to get the localized text for the error dialog.
	 */
	private static enum Message {
		FAILED_TITLE, FAILED_MESSAGE, MANAGEDDIALOGTITLE, MANAGEDDIALOGMESSAGE, CLEANDIALOGMESSAGE, CLEANDIALOGTITLE;
	}

	private static Messages m = new Messages(Performer.class);
	Validator validator = new Validator();
	INios2MakefileSrcListFactory factory = new Nios2MakefileSrcListFactory();

	@Override
	public boolean performLinks(IModel importModel, IWizardContainer container,
			IProject project) {
		// Requires the file location to be set, since a null value makes toString throw
		// NullPointerException.
		String projectDir = new File(importModel.getFileLocation().getValue()
				.toString()).getPath();
		// Taken as an array on the calling thread, because the runnable below runs forked and only
		// reads this snapshot.
		final Object[] linkFiles = importModel.getLinkFiles().toArray();
		INios2MakefileSrcList list = null;

		MakefileUtils.MakefileType makefileType = null;
		try {
			makefileType = MakefileUtils.extractType(new File(projectDir,
					"Makefile"));
		} catch (IOException e1) {
			// If the Makefile can't be read, makefileType stays null. No source list is built, so
			// every link file falls through to folder linking.
			e1.printStackTrace();
		}

		// Only application and library Makefiles yield a source list; any other type leaves list
		// null.
		if (makefileType == MakefileUtils.MakefileType.APP_MAKEFILE) {
			list = factory.newNios2MakefileSrcList(new File(projectDir),
					Nios2MakefileSrcList.MakefileType.APP);
		} else if (makefileType == MakefileUtils.MakefileType.LIB_MAKEFILE) {
			list = factory.newNios2MakefileSrcList(new File(projectDir),
					Nios2MakefileSrcList.MakefileType.LIB);
		}

		if (list != null) {
			list.load();
		}
		// An empty list makes the inner loop do nothing, so no file links are made.
		final ArrayList<String> sourceFiles = (list != null) ? list
				.getSourceFiles() : new ArrayList<String>();

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				for (int i = 0; i < linkFiles.length; i++) {
					File f = (File) linkFiles[i];
					for (String sourceFile : sourceFiles) {
						try {
							// Canonical paths resolve ".." and symbolic links before comparing.
							// For example, with projectDir /w/app, the entry "../lib/a.c" becomes
							// /w/lib/a.c and matches that link file. It is then linked as "a.c" at
							// the project root.
							if (new File(sourceFile).isAbsolute()) {
								if (new File(sourceFile).getCanonicalFile()
										.equals(f.getCanonicalFile())) {
									// ALLOW_MISSING_LOCAL lets the link be created even when the
									// target does not exist on disk.
									project.getFile(f.getName()).createLink(
											f.toURI(), IResource.ALLOW_MISSING_LOCAL, monitor);
								}
							} else {
								if (new File(projectDir, sourceFile)
										.getCanonicalFile().equals(
												f.getCanonicalFile())) {
									project.getFile(f.getName()).createLink(
											f.toURI(), IResource.ALLOW_MISSING_LOCAL, monitor);
								}
							}
						} catch (IOException e) {
							// A failure for one pair is only printed; the loop goes on with the
							// next source entry and file.
							e.printStackTrace();
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}

					// entries that are not source files are linked as folders
					if (!project.getFile(f.getName()).exists()) {
						try {
							project.getFolder(f.getName()).createLink(f.toURI(),
									IResource.ALLOW_MISSING_LOCAL, monitor);
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		try {
			// Runs forked and cancelable. Both failure and interruption return false after
			// printing the stack trace.
			container.run(true, true, runnable);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	@Override
	public boolean performFinish(IModel importModel, IWizardContainer container) {
		// Uses userMakefile false, so full Makefile validation and source linking apply.
		return performFinish(importModel, container, false);
	}

	@Override
	public boolean performFinish(IModel importModel,
			IWizardContainer container, boolean userMakefile) {

		boolean result = false;
		try {
			// The Makefile checks run only when userMakefile is false, while project path and name
			// are always checked against existing workspace projects. The first validator that
			// throws stops the rest and nothing is imported. The error dialog uses
			// Display.getCurrent(), which is null off the UI thread, so this method must be called
			// on the UI thread.
			if (userMakefile == false) {
				Validator.validateMakefile(new File(
						importModel.getFileLocation().getValue() + "/Makefile"));
			}

			Validator.validateProjectPath(new File((String) importModel
					.getFileLocation().getValue()), ResourcesPlugin.getWorkspace()
					.getRoot().getProjects());

			Validator.validateProjectName((String) importModel.getProjectName()
					.getValue(),
					ResourcesPlugin.getWorkspace().getRoot().getProjects());

			if (userMakefile == false) {
				validator.validateMakefileIntegrity(new File(importModel
						.getFileLocation().getValue() + "/Makefile"));
			}

		} catch (IOException e1) {
			ErrorDialog.openError(Display.getCurrent().getActiveShell(),
					m.getString(Message.FAILED_TITLE),
					m.getString(Message.FAILED_MESSAGE), new Status(IStatus.ERROR,
							"com.torrazo.sbtgui.projectimporter", e1.getMessage()));
			return false;
		} catch (Exception e1) {
			ErrorDialog.openError(Display.getCurrent().getActiveShell(),
					m.getString(Message.FAILED_TITLE),
					m.getString(Message.FAILED_MESSAGE), new Status(IStatus.ERROR,
							"com.torrazo.sbtgui.projectimporter", e1.getMessage()));
			return false;
		}

		String projectDir = new File(importModel.getFileLocation().getValue()
				.toString()).getPath();
		final String projectName = importModel.getProjectName().getValue()
				.toString();
		// Unboxing to boolean throws NullPointerException if a page never set managed or clean.
		final boolean managed = (boolean) importModel.getManaged().getValue();
		final boolean clean = (boolean) importModel.getClean().getValue();
		final boolean useMakefile = userMakefile;
		Importer importer = new Importer();
		// Null if no toolchain was selected or none was loaded for this host.
		final IToolChainHelper.TOOLCHAIN toolchain = importModel.getToolChainValue();
		final Object[] linkFiles = importModel.getLinkFiles().toArray();
		INios2MakefileSrcList list = null;

		// Skipped with a user Makefile, leaving list null and sourceFiles empty.
		if (userMakefile == false) {
			MakefileUtils.MakefileType makefileType = null;
			try {
				makefileType = MakefileUtils.extractType(new File(projectDir,
						"Makefile"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			if (makefileType == MakefileUtils.MakefileType.APP_MAKEFILE) {
				list = factory.newNios2MakefileSrcList(new File(projectDir),
						Nios2MakefileSrcList.MakefileType.APP);
			} else if (makefileType == MakefileUtils.MakefileType.LIB_MAKEFILE) {
				list = factory.newNios2MakefileSrcList(new File(projectDir),
						Nios2MakefileSrcList.MakefileType.LIB);
			}

			if (list != null) {
				list.load();
			}
		}
		final String projectLocation = importModel.getFileLocation().getValue()
				.toString();
		final ArrayList<String> sourceFiles = (list != null && userMakefile == false) ? list
				.getSourceFiles() : new ArrayList<String>();

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {

				IProject project = null; 

				try {
					// The project is created first; the links below are added into it, all on the
					// forked thread.
					project = importer.importProject(projectDir, projectName,
							monitor, managed, clean, useMakefile, toolchain);
										
					if (useMakefile == false) {
						for (int i = 0; i < linkFiles.length; i++) {
							File f = (File) linkFiles[i];
							for (String sourceFile : sourceFiles) {

								if (new File(sourceFile).isAbsolute()) {
									if (new File(sourceFile).getCanonicalFile()
											.equals(f.getCanonicalFile()) == true) {
										project.getFile(f.getName())
												.createLink(f.toURI(),
														IResource.ALLOW_MISSING_LOCAL, monitor);
									}
								} else {
									if (new File(projectLocation, sourceFile)
											.getCanonicalFile().equals(
													f.getCanonicalFile())) {
										// link only if the file is not yet
										// in the project, i.e.
										// myapp/../foo.c vs foo.c
										if (project.getFile(f.getName())
												.exists() == false) {
											// Links only when the project's own location for that
											// name differs from the file. For example, with
											// project /w/app, the entry "../example.c" is
											// /w/example.c while getFile("example.c") sits at
											// /w/app/example.c, so a link is created.
											if (!project.getFile(f.getName())
													.getLocationURI()
													.equals(f.toURI())) {
												// create file link if base
												// directory
												// is different. i.e
												// example.c vs ../example.c
												project.getFile(f.getName())
														.createLink(
																f.toURI(),
																IResource.ALLOW_MISSING_LOCAL,
																monitor);
											}
										}

									}

								}
							}
						}

					}
				} catch (CoreException e) {
					// Every exception is wrapped, so container.run rethrows it and one failure
					// ends the whole import, unlike performLinks.
					throw new InvocationTargetException(e);
				} catch (FileNotFoundException e) {
					throw new InvocationTargetException(e);
				} catch (BuildException e) {
					throw new InvocationTargetException(e);
				} catch (Exception e) {
					throw new InvocationTargetException(e); 
				}
			}
		};

		try {
			container.run(true, true, runnable);
			// Set only when the runnable finishes without throwing.
			result = true;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// The wrapped cause is passed to the Status so the dialog can show its details.
			Status s = new Status(IStatus.ERROR, "com.torrazo.sbtgui.project",
					IStatus.OK, "Unable to import project", e.getCause());
			ErrorDialog.openError(container.getShell(),
					"Failed to import project", "Failed to import project", s);
			result = false;
		} catch (InterruptedException e) {
			// Interruption or cancellation is reported with the same dialog and also returns
			// false.
			Status s = new Status(IStatus.ERROR, "com.torrazo.sbtgui.project",
					IStatus.OK, "Unable to import project", e.getCause());
			ErrorDialog.openError(container.getShell(),
					"Failed to import project", "Failed to import project", s);
			result = false;
		}
		return result;
	}
}
