package com.torrazo.embeddedsw.flash.model;

import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;

/**
 * Helpers for the connection models.
 */
public class ModelUtilities {

	/** Puts the shared connection model back to its defaults. */
	public static void resetModels() {
		// The reset choice has no processor, so no system ID is read.
		SystemConsoleConnectionModel.getInstance().reset();
	}
}
