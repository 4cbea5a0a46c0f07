/*
 * Static checks for wizard input: project names, existing directories, output locations, a
 * template index and `.sopcinfo` files. Each broken rule is reported by throwing its own
 * `ValidationException` subclass, so callers choose a message by the exception type. Some checks
 * build on others: `validateBspDirectory` runs the path check and then the Makefile check, and
 * `validateAbsoluteOutputDirectory` falls back to `validateCanCreateFile`. Every method tests its
 * rules in a fixed order, so the first rule that fails decides the exception.
 */
package com.torrazo.sbtgui.ui.wizards;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

public class Utils {

	/**
	 * Recurses up to the nearest ancestor that exists and answers for that one: it must be a
	 * writable directory. For example, `/a/b/c` where only `/a` exists and is writable gives true.
	 * If no ancestor exists, the top path has no parent and the result is false.
	 */
	public static boolean canCreateDirectory(File dir) {
		boolean result = false;
		if (!dir.exists()) {
			if (dir.getParentFile() != null) {
				result = canCreateDirectory(dir.getParentFile());
			} else {
				result = false;
			}
		} else {
			result = dir.isDirectory() && dir.canWrite();
		}
		return result;
	}
	
	/**
	 * A common base lets callers catch every rule failure in one clause; the subclasses carry no
	 * message, so the type is the only information.
	 */
	public static class ValidationException extends Exception {
	};
	
	public static class EmptyStringException extends Utils.ValidationException {
	};
	
	public static class InvalidCharacterException extends Utils.ValidationException {
	};
	
	public static class DuplicateNameException extends Utils.ValidationException {
	};
	
	public static class NotADirectoryException extends Utils.ValidationException {
	};
	
	public static class MakefileNotFoundException extends Utils.ValidationException {
	};
	
	public static class FileNotAbsoluteException extends Utils.ValidationException {
	};
	
	public static class FileNotWritableException extends Utils.ValidationException {
	};

	public static class CannotCreateFileException extends Utils.ValidationException {
	};

	public static class SpacesInPathException extends Utils.ValidationException {
	};

	public static class FileNotReadableException extends Utils.ValidationException {
	};
	
	public static class NotAFileException extends Utils.ValidationException {
	};

	public static class FileExtensionMismatchException extends Utils.ValidationException {
	};
	
	public static class LocationContainsProjectException extends Utils.ValidationException {
	};

	public static class NameNotEqualsWorkspaceFolderException extends Utils.ValidationException {
	}
	
	public static class MakefileFoundException extends Utils.ValidationException {
	}
	
	public static class LocationInWorkspaceException extends Utils.ValidationException {
	}
	
	public static class NoTemplateSelectedException extends Utils.ValidationException {
	}
	
	/**
	 * Rules run in this order: empty, then characters, then duplicates. A null list skips the
	 * duplicate check, and the name comparison is case-sensitive.
	 */
	public static void validateProjectName(String name, IProject[] list) throws EmptyStringException, InvalidCharacterException, DuplicateNameException {
		if (name == null || name.length() == 0) {
			throw new EmptyStringException();
		}
		// `matches` must cover the whole name, so only letters, digits, `-` and `_` are allowed;
		// `my proj` fails on the space.
		Pattern p = Pattern.compile("[a-zA-Z0-9-_]+");
		if (!p.matcher(name).matches()) {
			throw new InvalidCharacterException();
		}
		if (list != null) {
			for (IProject project : list) {
				if (project.getName().equals(name)) {
					throw new DuplicateNameException();
				}
			}		
		}
	}
	
	public static void validateAbsoluteDirectoryPath(String location)
			throws EmptyStringException, FileNotFoundException, NotADirectoryException, FileNotAbsoluteException
	{
		if (location == null || location.length() == 0) {
			throw new EmptyStringException();
		}
		File f = new File(location);
		if (!f.isAbsolute()) {
			throw new FileNotAbsoluteException();
		}
		if (!f.exists()) {
			throw new FileNotFoundException();
		}
		if (!f.isDirectory()) {
			throw new NotADirectoryException();
		}
	}

	/**
	 * The location must already be an existing directory, which `validateBspDirectory` ensures by
	 * checking the path first. The name match is exact and case-sensitive, and it accepts any
	 * entry called `Makefile`.
	 */
	public static void validateDirectoryWithMakefile(String location)
			throws MakefileNotFoundException
	{
		File dir = new File(location);
		boolean hasMakefile = false;
		for (String fileName : dir.list()) {
			if ("Makefile".equals(fileName)) {
				hasMakefile = true;
			}
		}
		if (!hasMakefile) {
			throw new MakefileNotFoundException();
		}		
	}

	public static void validateBspDirectory(String location) throws EmptyStringException,
			FileNotFoundException, NotADirectoryException,
			MakefileNotFoundException, FileNotAbsoluteException {
		
		validateAbsoluteDirectoryPath(location);
		validateDirectoryWithMakefile(location);
	}
	
	/**
	 * Only checks whether a `.project` entry exists at the location, which marks a folder already
	 * holding a project.
	 */
	public static void validateProjectOutputDirectory(String location) throws LocationContainsProjectException {
		File file = new File(location + "/.project");
		if (file.exists()) {
			throw new LocationContainsProjectException();
		}
	}

	public static void validateAbsoluteOutputDirectory(String location, File workspaceDir) throws EmptyStringException,
			NotADirectoryException, FileNotAbsoluteException,
			FileNotWritableException, CannotCreateFileException, MakefileFoundException, LocationInWorkspaceException {
		
		if (location == null || location.length() == 0) {
			throw new EmptyStringException();
		}
		
		File file = new File(location);
		
		if (!file.isAbsolute()) {
			throw new FileNotAbsoluteException();
		}
		
		// The location must not be or contain the workspace folder; one directly in it is checked
		// by validateWorkspaceName.
		if (workspaceDir != null && isWithinDir(workspaceDir, file)) {
			throw new LocationInWorkspaceException();
		}
		
		// An existing target must be a writable directory without a regular file named `Makefile`;
		// a missing target only has to be creatable.
		if (file.exists()) {
			if (file.isDirectory()) {
				if (file.canWrite()) {
					for (File f : file.listFiles()) {
						if (f.isFile()) {
							if (f.getName().equals("Makefile")) {
								throw new MakefileFoundException();
							}
						}
					}
				} else {
					throw new FileNotWritableException(); 
				}
			} else {
				throw new NotADirectoryException();
			}
		} else {
			try {
				Utils.validateCanCreateFile(file);
			} catch (FileNotWritableException e) {
				throw new CannotCreateFileException();
			}
		}
	}

	/**
	 * Applies only when the location's direct parent equals `workspaceDir` by `File.equals`, which
	 * compares paths without resolving them. With workspace `/ws`, location `/ws/foo` and name
	 * `bar`, this throws.
	 */
	public static void validateWorkspaceName(String location, File workspaceDir, String name)
			throws NameNotEqualsWorkspaceFolderException {
		
		File projectDirectory = new File(location);
		
		if (projectDirectory.getParentFile() != null && projectDirectory.getParentFile().equals(workspaceDir)) {
			if (!projectDirectory.getName().equals(name)) {
				throw new NameNotEqualsWorkspaceFolderException();
			}
		}
	}
	
	/**
	 * Walks from `file` up through its parents and returns true if any of them equals `dir`, so it
	 * is true when `dir` is `file` or one of its ancestors. Both paths are made canonical first,
	 * so `..` and links do not hide a match. Canonicalization failure yields false.
	 */
	protected static boolean isWithinDir(File file, File dir) {
		if(dir==null)
			return false;
	   
	   if(file == null) 
		   throw new NullPointerException();
	   
	   try {
	      dir = dir.getCanonicalFile();
	      file = file.getCanonicalFile();

	      while(file!=null) {
	         if(file.equals(dir))
	            return true;
	         file=file.getParentFile();
	      }
	   }
	   catch(IOException e) {
	   }

	   return false;
	}
	
	/**
	 * Recurses to the nearest existing ancestor, which must be writable. A path whose ancestors
	 * run out without reaching an existing one throws.
	 */
	public static void validateCanCreateFile(File file) throws FileNotWritableException {
		File parentDir = file.getParentFile();
		if (parentDir == null) {
			throw new FileNotWritableException();
		}
		if (parentDir.exists()) {
			if (parentDir.canWrite()) {
				return;
			} else {
				throw new FileNotWritableException();
			}
		} else {
			validateCanCreateFile(parentDir);
		}
	}

	/**
	 * Spaces anywhere in the absolute path are rejected. The `.sopcinfo` suffix test is
	 * case-sensitive, and readability is checked last.
	 */
	public static void validateSopcinfoFile(String location) throws FileNotAbsoluteException,
			SpacesInPathException, FileNotFoundException, FileNotReadableException, EmptyStringException, NotAFileException, FileExtensionMismatchException {

		if ((location == null) || (location.length() == 0)) {
			throw new EmptyStringException();
		}
		
		File file = new File(location);
		
		if (!file.isAbsolute()) {
			throw new FileNotAbsoluteException();
		}
		
		if (file.getAbsolutePath().contains(" ")) {
			throw new SpacesInPathException();
		}
		
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		
		if (!file.isFile()) {
			throw new NotAFileException();
		}
		
		if (!file.getAbsolutePath().endsWith(".sopcinfo")) {
			throw new FileExtensionMismatchException();
		}
		
		if (!file.canRead()) {
			throw new FileNotReadableException();
		}
	}

	public static void validateTemplateSelection(int typeIndex)
			throws NoTemplateSelectedException {
		// A negative index, such as -1 from an empty selection, means no template was chosen.
		if (typeIndex < 0) {
			throw new NoTemplateSelectedException();
		}
	}
	
}
