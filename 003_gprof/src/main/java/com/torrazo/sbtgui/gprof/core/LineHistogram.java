package com.torrazo.sbtgui.gprof.core;

public class LineHistogram extends Histogram {
	public static class LineSample extends Histogram.Sample {
		public LineSample(String data) {
			super(data);
		}
		
		/**
		 * Strips the location suffix. For example, "foo (bar.c:12 @ 1a4)" gives "foo".
		 */
		public String getName() {
			String nm = super.getName();
			if(nm != null) {
				int index = nm.indexOf('(');
				if(index != -1) {
					return nm.substring(0, index).trim();
				}
			}
			return nm;
		}
		
		public String getFilename() {
			String nm = super.getName();
			int open = nm.lastIndexOf("(");
			int colon = nm.indexOf(":", open);
			if((open != -1) && (colon != -1)) {
				return nm.substring(open + 1, colon);
			}
			return null;
		}
		
		/**
		 * Takes the text between the last ':' and " @". For example, "foo (bar.c:12 @ 1a4)" gives 12. If
		 * the text there is not an integer, the result is null.
		 */
		public Integer getLineNumber() {
			Integer line = null;
			String nm = super.getName();
			int colon = nm.lastIndexOf(':');
			int atIndex = nm.indexOf(" @");
			if((colon != -1) && (atIndex != -1)) {
				String lineText = nm.substring(colon+1, atIndex);
				line = toInteger(lineText);
			}
			return line;
		}
	}

	protected Histogram.Sample createDataRecord(String data) {
		return new LineSample(data);
	}
	
	protected String [] getGprofArguments() {
		return args;
	}
	
	/**
	 * The "-l" flag makes gprof report per-line samples, which are parsed by LineSample.
	 */
	private static final String args[] = {"--flat", "-l", "--brief"};
}
