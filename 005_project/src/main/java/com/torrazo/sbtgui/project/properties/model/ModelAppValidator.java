package com.torrazo.sbtgui.project.properties.model;

import com.torrazo.sbtgui.core.utils.PathUtils;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.exception.SBTGUIException;
import com.torrazo.sbtgui.project.exception.WarningException;

import java.io.File;
import java.io.IOException;

public class ModelAppValidator {

	  private static enum Message {
		    LIB_NO_PUBLICMK,
			CONVERTBSPTOABSFAILED,
			IE_LIBPATH_NOTSTRING,
			BSP_NOT_EXIST,
			BSPBLANK,
			PROJECTNULL,
			DUPLICATE_LIBPATH;
	  };
	  
		private static Messages messages = new Messages(ModelAppValidator.class);


	/**
	 * Validates the settings on the build tab are correct.
	 * 
	 * @param projDir
	 *            The project directory that relative paths are resolved against.
	 * @param bspPath
	 *            The path to the Board Support Package.
	 * @param libPathList
	 *            Array containing the paths to the libraries as strings.
	 * @throws SBTGUIException
	 *             if the error is fatal.
	 * @throws WarningException
	 *             if warning
	 */
	public static void validate(String projDir, String bspPath,
			Object[] libPathList) throws SBTGUIException, WarningException {
		// Check that the project directory and the bspPath are given
		if (projDir == null) {
			throw new SBTGUIException(
					messages.getString(Message.PROJECTNULL));
		}
		if ((bspPath == null) || bspPath.equals("")) {
			throw new SBTGUIException(
					messages.getString(Message.BSPBLANK));
		}

		// Resolve a possibly relative BSP path (e.g. "../bsp") against the project directory
		File BSPPathFile;
		String BSPLocation = "";
		Message convertbsptoabsfailed = Message.CONVERTBSPTOABSFAILED;
		try {
			BSPLocation = PathUtils.convertToAbsolutePath(new File(projDir), bspPath);
		} catch (IOException e) {
			throw new SBTGUIException(messages
					.getString(convertbsptoabsfailed)
					+ e.getMessage());
		} catch (RuntimeException e) {
			throw new SBTGUIException(messages
					.getString(convertbsptoabsfailed)
					+ e.getMessage());
		}
		BSPPathFile = new File(BSPLocation);

		if (!BSPPathFile.exists()) {
			// The BSP doesn't exist; we'll call this an error
			throw new SBTGUIException(messages
					.getString(Message.BSP_NOT_EXIST));
		}
		
		// Verify that each library path contains a public.mk
		for (Object libPath : libPathList) {
			File libPathFile;
			String libLocation = "";
			String libPathPublicMaster = "";
			// Only exact String instances are accepted; subclasses and null are not. A null entry
			// throws NullPointerException here.
			if (!libPath.getClass().equals(String.class)) {
				throw new SBTGUIException(
						messages
								.getString(Message.IE_LIBPATH_NOTSTRING));
			}

			// the lib path is in the "form" libpath/public.mk
			// if we received a relative path, i.e. "../libraries/XYZ"
			try {
				libLocation = PathUtils.convertToAbsolutePath(new File(
						projDir), (String)libPath);
				libPathPublicMaster = PathUtils
						.convertToAbsolutePath(new File(libLocation),
								"public.mk");
			} catch (IOException e) {
				throw new SBTGUIException(messages
						.getString(convertbsptoabsfailed)
						+ e.getMessage());
			} catch (RuntimeException e) {
				throw new SBTGUIException(messages
						.getString(convertbsptoabsfailed)
						+ e.getMessage());
			}
			libPathFile = new File(libPathPublicMaster);

			if (!libPathFile.exists()) {
				// We'll call this a warning
				throw new WarningException(libPath
						+ " "
						+ messages.getString(Message.LIB_NO_PUBLICMK));

			}
		}

		//Check for duplicate library path entries
		for(int i=0;i < libPathList.length;i++) 
			for(int j=0;j < libPathList.length; j++) {
				if((i != j) && (libPathList[i].equals(libPathList[j])) )
					throw new WarningException(messages
							.getString(Message.DUPLICATE_LIBPATH) + libPathList[i]); 
		}
	}
}
