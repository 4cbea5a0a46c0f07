package com.torrazo.sbtgui.core.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MakefileUtils {
	
	public static enum MakefileType {
		BSP_PRIVATE_MAKEFILE,
		BSP_MEMINIT_MAKEFILE,
		BSP_PUBLIC_MAKEFILE,
		APP_MAKEFILE,
		LIB_MAKEFILE,
		LIB_PUBLIC_MAKEFILE
	}
	
	/**
	 * Splits on whitespace and starts a new "# " line when adding the next word would reach 80
	 * characters. A word longer than that still goes on its own line. The last line gets no
	 * trailing separator, and a blank comment appends a lone "# ".
	 */
	public static void addWrappedMakeComment(StringBuffer sBuffer, String comment) {
		if (sBuffer == null)
			return;
		if (comment == null)
			return;
		String lineSeparator = System.getProperty("line.separator");
		StringTokenizer st = new StringTokenizer(comment);
		String line = "# ";
		while (st.hasMoreTokens()) {
			String word = st.nextToken();
			if (line.length() + word.length() >= 80) {
				sBuffer.append(line);
				sBuffer.append(lineSeparator);
				line = "# ";
			}
			line = line + word + " ";
		}
		sBuffer.append(line);
	}

	public static final String VersionKey = "ACDS_VERSION";
	public static final String TypeKey = "TYPE";
	public static final String BuildNumberKey = "BUILD_NUMBER";

	public static final String AS = "AS";
	
	public static String extractBuildNumber(File file) throws IOException {
		String key = BuildNumberKey;
		return extractKeyValueFromMakefileComment(file, BuildNumberKey);
	}

	public static String extractVersion(File file) throws IOException {
		String key = VersionKey;
		// Prefer setting version from the comment in the make file.
		// if its not there then fall back to checking whether the
		// makefile type can be determined.
		String version = extractKeyValueFromMakefileComment(file, VersionKey);
		
		// did we find a version in the file?
		if (version==null)
		{
			// Makefiles with no version comment but a type this code recognizes are treated as
			// version "9.0". With neither, the result is null.
			MakefileType type = extractType(file);
			if (type!=null)
			{
				// no--- guess the file is 9.0 !		
				version = "9.0";			
			}
			
		}
		return version;
	}

	/*
	 * Gets the BSP_ROOT_DIR variable from a makefile.
	 */
	public static String extractBspLocation (File file) throws IOException
	{
		if (file==null)
		{
			return null;
		}		
		
		String bspRootDir = extractKeyValueFromMakefile(file, "BSP_ROOT_DIR :=", ":=");
		return bspRootDir;
	}
	
	
	/*
	 * Figures out if a makefile is a BSP makefile, an app makefile or a lib makefile.
	 */
	public static MakefileType extractType (File file) throws IOException
	{	
		String key = TypeKey;
		String typeStr = extractKeyValueFromMakefileComment(file, TypeKey);
		// Only an exact match with an enum constant name counts. Otherwise the file's contents are
		// used to guess the type.
		for (MakefileType makefileType : MakefileType.values())
		{
			if((typeStr != null) && typeStr.equals(makefileType.toString()))
			{
				return makefileType;
			}
		}
		
		// no type comment found in file, let's try to figure out the type 
		// on our own.
		
		if (isVariableInMakefile(file, "ELF"))
		{
			return MakefileType.APP_MAKEFILE;
		}
		
		if (isVariableInMakefile(file,"LIB_NAME"))
		{
			return MakefileType.LIB_MAKEFILE;
		}
		
		// Anything else not supported for right now.
		return null;
	}

	private static String extractKeyValueFromMakefileComment(File file, String key) throws IOException {
		// Matches comment lines such as "# TYPE: APP_MAKEFILE". After tokenizing, "TYPE:" is the
		// separator and the rest is the value.
		return extractKeyValueFromMakefile(file, "# " + key + ": ", key + ":");
	}

	private static String extractKeyValueFromMakefileVariable(File file, String key) throws IOException {
		String value = null;
		value = extractKeyValueFromMakefile(file, key + " = ", "=");
		if (value == null)
			value = extractKeyValueFromMakefile(file, key + " = ", ":=");
		if (value == null)
			value = extractKeyValueFromMakefile(file, key + " := ", ":=");
		return value;
	}

	/**
	 * This is a plain substring test over every line. "ELF" also matches comments or names like
	 * "SELF", so a hit is only a rough sign.
	 */
	private static boolean isVariableInMakefile(File file, String key) throws IOException {
		FileReader fileReader = null;
		BufferedReader reader = null;

		fileReader = new FileReader(file);
		reader = new BufferedReader(fileReader);

		String line;
		try {
			// ready() stops reading as soon as no input is buffered. That is fine for a local
			// file.
			while (reader.ready()) {
				line = reader.readLine();
				if (line != null) {
					if (line.contains(key)) {
						fileReader.close();
						reader.close();
						return true;
					}
				}
			}
		} catch (IOException e) {
			fileReader.close();
			reader.close();
			throw e;
		}
		fileReader.close();
		reader.close();
		return false;
	}
   /*
    * extractKeyValue
    * This method extracts the value of the first "=" or ":=" assignment
    * to the given variable.
   */
	public static String extractKeyValue(File existingMakefile, String identifier) throws IOException {
		return extractKeyValueFromMakefileVariable(existingMakefile, identifier);
	}

	/* extractPlusEqualKeyValue 
	 * This method extracts the variable assignment and all += assignments
	 * for a given identifer
	 * 
	 * E.g.
	 *             SOURCES = foo1.cpp foo2.cpp
	 *             SOURCES += foo3.cpp foo4.cpp
	 * 
	 * will result in a returned value of: "foo1.cpp foo2.cpp foo3.cpp foo4.cpp"
	 * 
	 */
	public static String extractPlusEqualKeyValue(File existingMakefile, String identifier) throws IOException {
		//pick up the identifier on the original line (if any)
		String value = extractKeyValueFromMakefileVariable(existingMakefile, identifier);
		// then pick up all += identifier lines
		String plusValue = extractPlusEqualsKeyValueFromMakefile(existingMakefile, identifier + " += ", "+=");
		if (plusValue != null) {
			// now concatenate the two, separated by a space
			if (value != null && value.length() > 0 && plusValue.length() > 0)
				value += " ";
			value = (value == null) ? plusValue : value + plusValue;
		}
		return value;
	}

	private static String extractKeyValueFromMakefile(File file, String lineCompareStr, String tokenCompareStr) throws IOException {
		FileReader fileReader = null;
		BufferedReader reader = null;
		String line;
		
		if (file == null)
			return null;
		fileReader = new FileReader(file);
		reader = new BufferedReader(fileReader);
		try {
			while (reader.ready()) {
				line = reader.readLine();
				if (line != null) {
					// Only the first line containing the search text counts, even inside a comment
					// or a longer name. "MY_BSP_ROOT_DIR :=" also matches "BSP_ROOT_DIR :=".
					if (line.contains(lineCompareStr)) {
						StringTokenizer tokenizer = new StringTokenizer(line);
						String token = tokenizer.nextToken();
						// Scans tokens until one equals the separator exactly, so "X:=1" with no
						// spaces never matches and gives null even though the line matched.
						while (!token.equals(tokenCompareStr)) {
							try {
								token = tokenizer.nextToken();
							} catch (NoSuchElementException e) {
								return null;
							}
						}
						// Joins the rest of the tokens with single spaces, so runs of spaces or
						// tabs in the value collapse. A separator with nothing after it gives ""
						// rather than null.
						String value = "";
						try { // If there's no more tokens NoSuchElementException is thrown and the value is returned.
							while (true) {
								value += tokenizer.nextToken();
								value += " ";
							}
						} catch (NoSuchElementException e) {
							return value.trim();
						}
					}
				}
			}
		} catch (IOException e) {
			throw e;
		} finally {
			fileReader.close();
			reader.close();
		}
		return null;
	}

	private static String extractPlusEqualsKeyValueFromMakefile(File file, String lineCompareStr, String tokenCompareStr) throws IOException {
		FileReader fileReader = null;
		BufferedReader reader = null;
		String line;
		
		fileReader = new FileReader(file);
		reader = new BufferedReader(fileReader);
		// Unlike the single lookup, this one keeps reading and adds every matching line's tokens
		// to one string. It returns "" rather than null when nothing matches.
		String value = "";
		try {
			while (reader.ready()) {
				line = reader.readLine();
				if (line != null) {
					if (line.contains(lineCompareStr)) {
						StringTokenizer tokenizer = new StringTokenizer(line);
						String token = tokenizer.nextToken();
						while (!token.equals(tokenCompareStr)) {
							try {
								token = tokenizer.nextToken();
							} catch (NoSuchElementException e) {
								return null;
							}
						}
						try { // If there's no more tokens NoSuchElementException is thrown and the value is returned.
							while (true) {
								value += tokenizer.nextToken();
								value += " ";
							}
						} catch (NoSuchElementException e) {
							// do nothing, just a break condition
						}					}
				}
			}
		} catch (IOException e) {
			throw e;
		} finally {
			fileReader.close();
			reader.close();
		}
		return value.trim();
		
	}

}
