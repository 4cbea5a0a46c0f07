package com.torrazo.sbtgui.project.properties.model;

import com.torrazo.sbtgui.core.utils.PathUtils;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.exception.SBTGUIException;
import com.torrazo.sbtgui.project.exception.WarningException;

import java.io.File;
import java.io.IOException;

/**
 * Model Validator that looks at the Model and validates its Values.<br>
 * An Exception is thrown if something is wrong.
 */
public class ModelLibValidator {
	// Localisation
	private static enum Message {
		LIB_NO_PUBLICMK, CONVERTBSPTOABSFAILED, IE_LIBPATH_NOTSTRING, 
		BSP_NOT_EXIST, BSPBLANK, PROJECTNULL, DUPLICATE_LIBPATH
	}

	/**
	 * Messages are looked up against ModelAppValidator, so keys must exist in that class's bundle.
	 */
	private static Messages m = new Messages(ModelAppValidator.class);

	public static void validate(String projectDirectory, String bsp,
			Object[] libPaths, Object[] incLibDirs) throws SBTGUIException, WarningException {
		
		if(projectDirectory == null){
			throw new SBTGUIException(m.getString(Message.PROJECTNULL));
		}
		
		// Make sure the library paths are Strings and contain a public.mk.
		for (Object libPath : libPaths) {
			// A null entry makes getClass throw a NullPointerException, not an SBTGUIException.
			if (libPath.getClass().equals(String.class) == false) {
				throw new SBTGUIException(
						m.getString(Message.IE_LIBPATH_NOTSTRING));
			} else {
				String libLocation = "";
				String publicmkLocation = "";

				// If the path cannot be resolved, publicmkLocation stays "", and the existence
				// check below then treats it as a missing public.mk.
				try {
					libLocation = PathUtils.convertToAbsolutePath(new File(
							projectDirectory), (String) libPath);

					publicmkLocation = PathUtils.convertToAbsolutePath(
							new File(libLocation), "public.mk");

				} catch (IOException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

					// The first library without a public.mk stops validation, so the duplicate
					// checks below run only when every library path has one.
					if (!(new File(publicmkLocation).exists())) {
						throw new WarningException(libPath + " "
								+ m.getString(Message.LIB_NO_PUBLICMK));
					}

			}
		}

		// Checking if the library paths contain any duplicates.
		for (int i = 0; i < libPaths.length; i++) {
			// Duplicates are found by exact string equality, so two paths that name the same
			// directory differently are not caught. Each pair is checked once, which is O(n²).
			for (int j = i + 1; j < libPaths.length; j++) {
				if (libPaths[i].equals(libPaths[j])) {
					throw new WarningException(
							m.getString(Message.DUPLICATE_LIBPATH) + libPaths[i]);
				}
			}
		}
		
		// Check for duplicate library include paths.
		for (int i = 0; i < incLibDirs.length; i++) {
			for (int j = i + 1; j < incLibDirs.length; j++) {
				if (incLibDirs[i].equals(incLibDirs[j])) {
					throw new WarningException(
							m.getString(Message.DUPLICATE_LIBPATH) + incLibDirs[i]);
				}
			}
		}
		
	}
}
