/*
 * Parses text output from gprof run with "--graph" and "--brief" into Node entries, each holding
 * caller and callee Edge lines, plus a total time read from the "granularity:" header.
 * GraphLoader.buildModel runs when the model loads, and setData then copies its GraphData result
 * into the calls and totalTime fields. CallText reads fixed column ranges of each line, and Edge
 * lines shorter than 45 characters end parsing, so edge column reads stay in range.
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

public class CallGraph extends GprofModel implements ICallGraph {
	
	CallGraph() {}
	
	/**
	 * Builds the model from a classpath resource holding saved gprof output; the superclass reads
	 * it and hands it to a loader created with a null file.
	 */
	CallGraph(String resName) {
		super(resName);
	}
	
	@Override
	protected void setData(Object data) {
		GraphData gd = (GraphData) data;
		if(gd != null) {
			calls = gd.calls;
			totalTime = gd.totalTime;
		} else {
			calls = null;
			totalTime = null;
		}
	}

	@Override 
	protected GprofModel.ModelLoader createModelLoader(IFile gmon_out) throws CoreException {
		return new GraphLoader(gmon_out);
	}
	
	public IFunctionCall[] getCalls() {
		return calls;
	}

	public Float getTotalTime() {
		return totalTime;
	}
	
	/**
	 * One block of the call graph: data is the primary line starting with "[", callers are the
	 * edge lines above it and callees the edge lines below it.
	 */
	static class Node extends CallText implements IFunctionCall {
		
		Node() {
			super("");
		}
		
		Node(String data) {
			super(data);
		}
		
		public ICallEdge[] getCalls() {
			return (ICallEdge[]) callees.toArray(new ICallEdge[callees.size()]);
		}
		
		public ICallEdge[] getCallers() {
			return (ICallEdge[]) callers.toArray(new ICallEdge[callers.size()]);
		}
		
		public Integer getLineNumber() {
			return null;
		}
		
		void setPrimary(String data) {
			this.data = data;
		}
		
		void addCaller(Edge data) {
			callers.add(data);
		}

		void addCallee(Edge data) {
			callees.add(data);
		}
		
		/**
		 * The cast to DataLine holds because buildModel only ever adds Edge objects as callees.
		 */
		String[] getCallNames() {
			int n = callees.size();
			String [] names = new String [n];
			for (int i=0; i<n; i++) {
				names[i] = ((DataLine) callees.get(i)).getName();
			}
			return names;
		}
		
		List callers = new ArrayList(); // ICallEdge items.
		List callees = new ArrayList(); // ICallEdge items.
	}
	
	static class Edge extends CallText implements ICallEdge {
		Edge(String data) {
			super(data);
		}

		/**
		 * For called text "3/12" this gives 3 / 12 = 0.25; text without a slash, or with a part
		 * that is not an integer, gives null.
		 */
		public Float getCallRatio() {
			String textRatio = getCalled();
			int slash = textRatio.indexOf('/');
			if(slash != -1) {
				Integer numerator = toInteger(textRatio.substring(0,slash));
				Integer denominator = toInteger(textRatio.substring(slash+1));
				if((numerator == null) || (denominator == null)) {
					return null;
				}
				float ratio = numerator.floatValue() / denominator.floatValue();
				return new Float(ratio);
			}
			return null;
		}

		/**
		 * "3/12" gives 12 (the part after the slash), and "7" gives 7.
		 */
		public Integer getCount() {
			String textRatio = getCalled();
			int slash = textRatio.indexOf('/');
			return (slash == -1) ? toInteger(textRatio) : toInteger(textRatio.substring(slash+1));
		}
	}
	
	static class CallText extends DataLine {
		CallText(String data) {
			super(data);
		}
		
		public Float getSelfTime() {
			return toFloat(getSelf());
		}
		
		/**
		 * Unparsable or blank columns are skipped, so a line with neither value yields 0.0 rather
		 * than null.
		 */
		public Float getCumulativeTime() {
			Float self = getSelfTime();
			Float children = toFloat(getChildren());
			float total = 0f;
			if(self != null) {
				total += self.floatValue();
			}
			if(children != null) {
				total += children.floatValue();
			}
			return new Float(total);
		}
		
		public String getCalled() {
			return data.substring(30, 45).trim();
		}
		
		public String getChildren() {
			return data.substring(21, 30).trim();
		}
		
		public String getSelf() {
			return data.substring(13, 21).trim();
		}

		public String getTime() {
			return data.substring(7, 13).trim();
		}
		
		public String getData() {
			return data;
		}
		
		/**
		 * Takes the text after column 45 and drops any "[index]" suffix, so "main [1]" gives
		 * "main"; it returns null for lines of 45 characters or fewer. That includes the empty
		 * text of a fresh Node, which buildModel relies on.
		 */
		public String getName() {
			String name = null;
			if(data.length() > 45) {
				name = data.substring(45, data.length()).trim();
			    int bracket = name.indexOf('[');
			    if(bracket != -1) {
			    	name = name.substring(0, bracket).trim();
			    }
			}
			return name; 
		}
		
		public String toString() {
			return data;
		}
	}
	
	private static final String graphArgs[] = {"--graph", "--brief"};

	class GraphData {
		IFunctionCall [] calls;
		Float totalTime;
	}

	private class GraphLoader extends GprofModel.ModelLoader {
		
		public GraphLoader(IFile gmon_out) throws CoreException {
			super(graphArgs,  gmon_out);
		}
		
		/**
		 * Waits for the "index %" header, then fills one Node at a time until a short line or the
		 * end of the input.
		 */
		protected Object buildModel(byte [] gprofData) {
			Float time = null;
			List graph = new ArrayList();
			Reader r = new InputStreamReader(new ByteArrayInputStream(gprofData));
			LineNumberReader lines = new LineNumberReader(r);
			try {
				Node n = null;
				for(String line = lines.readLine(); line != null; line = lines.readLine()) {
					if(n != null) {
						if(line.startsWith("[")) {
							n.setPrimary(line);
						} else if(line.startsWith("----")) {
							graph.add(n);
							n = new Node();
						} else {
							// A short line, such as a blank one, marks the end of the graph table.
							if(line.length() < 45) {
								break;
							}
							// The name stays null until the primary line is seen, so lines before
							// it are stored as callers and lines after it as callees.
							if(n.getName() != null) {
								n.addCallee(new Edge(line));
							} else {
								n.addCaller(new Edge(line));
							}
						}
					} else if(line.startsWith("index %")) {
						n = new Node();
					} else if(line.startsWith("granularity:")) {
						int secondsIndex = line.indexOf("seconds");
						int ofIndex = line.indexOf("of ");
						if((ofIndex != -1) && (secondsIndex != -1)) {
							String value = line.substring(ofIndex + 3, secondsIndex).trim();
							try {
								time = Float.valueOf(value);
							} catch(NumberFormatException e) {
								time = null;
							}
						}
					}
				}
			} catch (IOException e) {
			} 
			// Whatever was collected before the table ended or a read failed is returned.
			GraphData data = new GraphData();
			data.calls = (IFunctionCall[]) graph.toArray(new IFunctionCall[graph.size()]);
			data.totalTime = time;
			return data;
		}
	}

	private IFunctionCall [] calls;
	private Float totalTime;
}
