/*
 * Adds a " [name]" suffix to the label of each open project that has the SBTGUI BSP nature, where
 * name is the base file name, without extension, of the sopcinfo path assigned in the project's
 * root Makefile. decorate calls getSopcinfoFile, which scans that Makefile for the first SOPC_FILE
 * := line, and then cuts the returned path down to its last segment. Any CoreException or
 * IOException along the way is swallowed, so a project without a readable assignment keeps its
 * plain label. isLabelProperty answers true for every element and property.
 */
package com.torrazo.sbtgui.project.decorator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

public class Nios2LabelDecorator implements ILightweightLabelDecorator {

	private static final String SOPCINFO_EXTENSION = ".sopcinfo";
	/**
	 * The pattern must match a whole line: optional leading spaces, SOPC_FILE, optional spaces
	 * around :=, and then the rest of the line as group 1.
	 */
	private static final String SOPCINFO_REGEX = "\\s*SOPC_FILE\\s*:=\\s*(.*)";
	private static final String MAKEFILE = "Makefile";
	
	private List<ILabelProviderListener> listeners = new ArrayList<ILabelProviderListener>();
	
	@Override
	public void decorate(Object element, IDecoration decoration) {
		
		// With either argument null, nothing is added.
		if(element == null || decoration == null)
			return;

		if(element instanceof IProject) {
			IProject project = (IProject) element;
			
			if(project.isOpen()) {
				try {
					if(project.hasNature("com.torrazo.sbtgui.project.SBTGUIBspNature")) {
						// if you can get the sopcinfo name from the bsp, reduce "c:/path/to/something.sopcinfo" to "something"
						String sopcinfoFile = getSopcinfoFile(project);
						if(sopcinfoFile != null && sopcinfoFile.length() > 0) {
							// Backslashes become forward slashes so both path styles are cut at
							// one separator; e.g. "..\hw\system.sopcinfo" becomes
							// "../hw/system.sopcinfo", the last segment is "system.sopcinfo", and
							// removing the extension gives the suffix " [system]".
							sopcinfoFile = sopcinfoFile.replaceAll("\\\\", "/");
							int last;
							last = sopcinfoFile.lastIndexOf("/");
							if(last > 0)
								sopcinfoFile = sopcinfoFile.substring(last+1);
							// Only a trailing .sopcinfo is stripped; any other name is shown
							// whole.
							if(sopcinfoFile.endsWith(SOPCINFO_EXTENSION))
								sopcinfoFile = sopcinfoFile.substring(0, sopcinfoFile.length()-SOPCINFO_EXTENSION.length());
							decoration.addSuffix(new StringBuilder(" [").append(sopcinfoFile).append("]").toString());
						}
					}
				} catch (CoreException e) {
					// swallow and catch the error
				}
			}
		}
	}
	
	/**
	 * Returns the trimmed group 1 of the first matching Makefile line, e.g.
	 * "../hw/system.sopcinfo" for "  SOPC_FILE := ../hw/system.sopcinfo ", or an empty string when
	 * the Makefile is missing, inaccessible or unreadable, or has no such line.
	 */
	public String getSopcinfoFile(IProject project) {
		IFile makefile = project.getFile(MAKEFILE);
		
		//find regex in Makefile
		if(makefile != null && makefile.isAccessible()) {
			try {
				Pattern p = Pattern.compile(SOPCINFO_REGEX);
				InputStreamReader fr = new InputStreamReader(makefile.getContents());
    	        BufferedReader br = new BufferedReader(fr);
    	        String buffer = "";
    	        String sopcFile = null;
    	        try {
					while((buffer = br.readLine()) != null) { 
						Matcher m = p.matcher(buffer);
						if(m.matches()) {
				        	// if there is a match, this is the one you want;
				        	// keep the file path from makefile
				        	sopcFile = m.group(1).trim();
				        	// The first matching line wins, and later assignments are ignored.
				        	break;
						}
					}
				} catch (IOException e) {
					// swallow exception
				}
    	        // The readers are closed whether or not a match is found.
    	        try {
					br.close();
				} catch (IOException e) {
					// swallow exception
				}
    	        try {
					fr.close();
				} catch (IOException e) {
					// swallow exception
				}
    	        // A null here means no line matched, so control falls through to the empty string.
    	        if(sopcFile != null)
    	        	return sopcFile;
			
			} catch (CoreException e) {
				//swallow exception
			}
		}
		return "";
	}
	
    /**
     * Removing before adding keeps each listener in the list at most once.
     */
    public void addListener(ILabelProviderListener listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }

	@Override
	public void dispose() {}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return true;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}
	
}
