/*
 * Parses gprof flat-profile output into an array of ISample rows. HistogramLoader.buildModel skips
 * lines until one starting with " time", then turns each later line into a record through
 * createDataRecord until it reaches a line shorter than 45 characters. setData stores the array,
 * which becomes null when a message is installed instead. Subclasses override createDataRecord and
 * getGprofArguments to change the record type and gprof flags.
 */
package com.torrazo.sbtgui.gprof.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class Histogram extends GprofModel implements IHistogram {

	@Override
	protected GprofModel.ModelLoader createModelLoader(IFile gmon_out) throws CoreException {
		return new HistogramLoader(gmon_out);
	}
	
	@Override
	protected void setData(Object data) {
		elements = (ISample[]) data;
	}

	public ISample[] getSamples() {
		return elements;
	}

	/**
	 * Override point that decides the record class for each profile row.
	 */
	protected Sample createDataRecord(String data) {
		return new Sample(data);
	}

	/**
	 * Read each time a HistogramLoader is constructed, which supplies the flags to the gprof
	 * command.
	 */
	protected String[] getGprofArguments() {
		return gprofArgs;
	}
	
	public static class Sample extends SampleText {
		Sample(String data) {
			super(data);			
		}
		
		public Integer getLineNumber() {
			return null;
		}

		/**
		 * Each getter parses one column and returns null when it is blank or not numeric, as in a
		 * calls column with no count.
		 */
		public Float getPercentTime() {
			return toFloat(getPercentTimeText());
		}
		
		public Float getCumulativeTime() {
			return toFloat(getCumulativeSecondsText());
		}
		
		public Float getSelfTime() {
			return toFloat(getSelfSecondsText());
		}
		
		public Integer getCalls() {
			return toInteger(getCallsText());
		}
		
		public Float getSelfTimePerCall() {
			return toFloat(getSelfSecondsPerCallText());
		}
		
		public Float getTotalTimePerCall() {
			return toFloat(getTotalSecondsPerCallText());
		}
	}
	
	/**
	 * Splits a flat-profile row at fixed column boundaries. buildModel only passes rows of 45
	 * characters or more, which covers the ranges through column 44.
	 */
	protected abstract static class SampleText extends DataLine {
		SampleText(String data) {
			super(data);
		}
		
		public String getPercentTimeText() {
			return data.substring(0, 7).trim();
		}
		
		public String getCumulativeSecondsText() {
			return data.substring(7, 17).trim();
		}
		
		public String getSelfSecondsText() {
			return data.substring(17, 26).trim();
		}
		
		public String getCallsText() {
			return data.substring(26, 35).trim();
		}
		
		public String getSelfSecondsPerCallText() {
			return data.substring(35, 44).trim();
		}

		public String getTotalSecondsPerCallText() {
			// The end is clamped to the row length, so a row between 45 and 53 characters still
			// yields this column.
			return data.substring(44, Math.min(53, data.length())).trim();
		}

		public String getName() {
			return data.substring(53, data.length()).trim();
		}
	}
	
	private static final String gprofArgs[] = {"--flat", "--brief"};
	
	private class HistogramLoader extends GprofModel.ModelLoader {
		
		public HistogramLoader(IFile gmon_out) throws CoreException {
			super(getGprofArguments(),  gmon_out);
		}
		
		protected Object buildModel(byte [] gprofData) {
			List histogram = new ArrayList();
			Reader r = new InputStreamReader(new ByteArrayInputStream(gprofData));
			LineNumberReader lines = new LineNumberReader(r);
			try {
				boolean collecting = false;
				for(String line = lines.readLine(); line != null; line = lines.readLine()) {
					if(collecting) {
						if(line.length() < 45) {
							break;
						}
						histogram.add(createDataRecord(line));
					} else {
						// The header row begins with " time"; collecting starts on the next line.
						if(line.startsWith(" time")) {
							collecting = true;
						}
					}
				}
			} catch (IOException e) {
			} 
			return histogram.toArray(new ISample[histogram.size()]);
		}
	}
	
	private ISample [] elements;
}
