/*
 * Reads BSP settings out of a project directory's make files: the settings file name from Makefile
 * and the BSP type from public.mk. Each method takes the first NAME := value line in the file text
 * and strips it down to the value.
 */
package com.torrazo.sbtgui.core.helper;

import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SBTGUIProjectHelper {

    static String NL = System.getProperty("line.separator");

    public static String getBspName (File projectDir) throws IOException {

    
    File mf = new File (projectDir.getAbsolutePath().toString() + "/Makefile");
    if (!mf.exists() && !mf.isFile())
    	return "settings.bsp";
    
    String makefileContent = AltFile.readFile(projectDir.getAbsolutePath().toString() + "/Makefile");
    
    String bsp = "";
    // Dot does not match line terminators, so the match ends at the end of that line.
    Pattern pattern = Pattern.compile("SETTINGS_FILE\\s*:=\\s*.+");
    
    Matcher matcher = pattern.matcher(makefileContent);
    if(matcher.find()) {
        // Example: SETTINGS_FILE := ../bsp/settings.bsp becomes ../bsp/settings.bsp. Every space
        // is removed, including any inside the value.
        String match = matcher.group();
        match = match.replace("SETTINGS_FILE", "");
        match = match.replace(" ", "");
        match = match.replace(":=", "");
        bsp = match;
    }                   			    	
    // No match falls back to settings.bsp, the same default used when Makefile does not exist.
    if (bsp.compareTo("") == 0)
    	bsp = "settings.bsp";
    
    return bsp;
  } 

    public static String getBspType (File projectDir) throws IOException {

        
	    File mf = new File (projectDir.getAbsolutePath().toString() + "/public.mk");
	    if (!mf.exists() && !mf.isFile())
	    	return "";
	    
	    String makefileContent = AltFile.readFile(projectDir.getAbsolutePath().toString() + "/public.mk");
	    
	    // Unlike getBspName, a missing BSP_TYPE line yields an empty string rather than a default.
	    String bspType = "";
	    Pattern pattern = Pattern.compile("BSP_TYPE\\s*:=\\s*.+");
	    
	    Matcher matcher = pattern.matcher(makefileContent);
	    if(matcher.find()) {
	        String match = matcher.group();
	        match = match.replace("BSP_TYPE", "");
	        match = match.replace(" ", "");
	        match = match.replace(":=", "");
	        bspType = match;
	    }                   			    	
	    return bspType;
  } 
}
