package com.torrazo.sbtgui.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {


	public static String[] splitByEOL(final String s) {
		
		if (null == s || s.length() == 0) {
			return new String[0];
		}
		
		final String CRLF = "\r\n";
		final String CR = "\r";
		final String LF = "\n";
		String EOL = null;
		
		// detect eol
		if (s.endsWith(CRLF) || s.contains(CRLF)) {
			EOL = CRLF;
		} else if (s.endsWith(CR) || s.contains(CR)) {
			EOL = CR;
		} else if (s.endsWith(LF) || s.contains(LF)) {
			EOL = LF;
		}
		
		// if no eol is detected then return empty
		if (EOL == null) {
			return new String[0];
		}
		
		final String strArray[] = s.split(EOL); 
		final List<String> strList = new ArrayList<String>(
				Arrays.asList(strArray));
		
		// iterate lines and remove any containing neither '[' nor ']'
		for(Iterator<String> it = strList.iterator(); it.hasNext();) {
			String val = it.next().trim();
			if (!val.contains("[") && !val.contains("]") ) {
				it.remove();
			}
		}
		
		return strList.toArray(new String[0]);
	}
	
	public static List<String> getCsvInBracket(String s) {
		return getValuesInBracket(s, ",");
	}
	
	/**
	 * Given a string on the pattern [k: [v1, v2, v3]] return the values into a list Using the delimiter argument to separate
	 * the values.
	 */
	public static List<String> getValuesInBracket(String s, String d) {
		List<String> list = new ArrayList<String>();
		if (s == null) {
			return list;
		}
		
		// The greedy group runs to the last "]" in the string. "[k: [a, b]]" gives "a, b". The
		// delimiter is used as a regex in split, and empty items are dropped.
		Pattern p = Pattern.compile(".*\\s*:\\s*\\[(.*)\\].*");
		Matcher m = p.matcher(s);
		if (m.matches()) {
			String values = m.group(1);
			for (String value : values.split(d)) {

				// add value to array: 
				value = value.trim();
				if (value.length() > 0 ) {
					list.add(value);
				}
			}
		} 
		
		return list;
	}


	/**
	 * emulation of perl's chomp by removing EOL on the end if it exists,
	 * matching the end of line character to the platform.
	 */
	public static String chomp(String s) {
		return chomp(s, true);
	}

	/**
	 * emulation of perl's chomp by removing EOL on the end if it exists
	 * @param matchEolToPlatform - match on the end of line character depending on the platform
	 * @param s
	 */
	public static String chomp(String s, boolean matchEolToPlatform) {

		final String WINDOWS_EOL = "\r\n";
        final String UNIX_EOL = "\n";
        final String MAC_EOL = "\r";
		
		if (matchEolToPlatform) {
			String osName = System.getProperty("os.name");

			// When matching the platform, only that platform's line ending is removed. For
			// example, "\n" is kept on Windows, and unknown OS names are returned unchanged.
			if (osName.startsWith("Windows")) { // Windows is only \r\n
				if (s.endsWith(WINDOWS_EOL)) {
					return s.substring(0, (s.length() - 2));
				}
			} else if (osName.equals("Mac OS")) { // MAC OS (10.5 or earlier) is only \r
				if (s.endsWith(MAC_EOL)) {
					return s.substring(0, s.length() - 1);
				}
			} else if (osName.equals("Linux") || osName.equals("Mac OS X")) { 
				if (s.endsWith(UNIX_EOL)) {
					return s.substring(0, s.length() - 1);
				}
			}
			return s;
		} else {
			if (s.endsWith(WINDOWS_EOL)) {
				return s.substring(0, (s.length() - 2));
			} else if (s.endsWith(UNIX_EOL) || s.endsWith(MAC_EOL)) {
				return s.substring(0, s.length() - 1);
			} else {
				return s;
			}
		}
	}

	/**
	 * Reads a file contents into a string and returns it.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static String readFile(File file) throws IOException {
		// The buffer size assumes the file is under 2 GB. The bytes are decoded with the
		// platform's default charset.
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(buffer);
		in.close();
		return new String(buffer);
	}
}
