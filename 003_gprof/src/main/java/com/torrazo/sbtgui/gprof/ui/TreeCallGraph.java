/*
 * Shows a call graph in a JFace tree whose rows carry self and cumulative times, each followed by
 * its share of the graph's total time. createViewer pairs the TreeViewer with a single
 * PercentageProvider that acts as both content and label provider. modelChanged rebuilds that
 * provider's tree from the viewer's current input and then hands on to the superclass. Labels read
 * the total from the viewer input on every call, so percentages follow whichever graph is loaded.
 */
package com.torrazo.sbtgui.gprof.ui;

import com.torrazo.sbtgui.gprof.Activator;
import com.torrazo.sbtgui.gprof.core.ICallGraph;

import java.text.DecimalFormat;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class TreeCallGraph extends CallGraphView {

	protected static final String CONTEXT_HELP_ID = "com.torrazo.nj.doc.user.gprof_call_view";

	protected Viewer createViewer(Composite parent) {
		TreeViewer v = new TreeViewer(parent);
		CallGraphView.CallGraphProvider provider = new PercentageProvider();
		v.setContentProvider(provider);
		v.setLabelProvider(provider);
		// When Activator.getDefault() returns null, help registration is skipped and the viewer is
		// still built and returned.
		if(Activator.getDefault() != null){
			Activator.getDefault().getWorkbench().getHelpSystem().setHelp(v.getControl(), CONTEXT_HELP_ID);		
		}		
		return v;
	}

	protected void modelChanged() {
		TreeViewer v = (TreeViewer)getViewer();
		CallGraphProvider p = (CallGraphProvider)v.getContentProvider();
		// The tree is rebuilt before the superclass runs, so anything super.modelChanged does next
		// sees the new input's tree.
		p.rebuildTree((ICallGraph)v.getInput());		
		super.modelChanged();
	}

	protected class PercentageProvider extends CallGraphView.CallGraphProvider {

		private DecimalFormat fmt = new DecimalFormat();

		public PercentageProvider() {
			super();
			// Fixed two decimals: 3.14159 shows as 3.14 and 2 shows as 2.00.
			fmt.setMaximumFractionDigits(2);
			fmt.setMinimumFractionDigits(2);
		}

		public String getText(Object element) {
			String txt = super.getText(element);
			if(element instanceof DirectedCall){
				DirectedCall fcn = (DirectedCall)element;	
				// Rows without a self time keep the superclass text. Otherwise, with self 1.5,
				// cumulative 3.0 and total 6.0, the label is "1.50(25.00%) 3.00(50.00%) main".
				// When inverted, the cumulative pair is left out.
				if(fcn.getSelfTime() != null){
					StringBuffer buff = new StringBuffer();
					buff.append(getSelfTimeString(fcn));
					buff.append("(");
					buff.append(getSelfPercentageString(fcn));
					buff.append(") ");
					if(! getInverted()){
						buff.append(getCummulativeTimeString(fcn));
						buff.append("(");
						buff.append(getCummulativePercentageString(fcn));
						buff.append(") ");
					}
					buff.append(fcn.getName());
					txt = buff.toString();
				}				
			}
			return txt;
		}
		
		protected String getSelfTimeString(DirectedCall fcn){
			Float selfTime = fcn.getSelfTime();
			return selfTime != null ? fmt.format(selfTime.doubleValue()) : "";			
		}
		
		
		protected String getSelfPercentageString(DirectedCall fcn){
			Float selfTime = fcn.getSelfTime();
			if(selfTime == null)
				return "";
			return toPercentageString(selfTime, getTotal());			
		}
		
		protected String getCummulativeTimeString(DirectedCall fcn){
			if(! getInverted()){
				Float cummulative = fcn.getCumulativeTime();
				if(cummulative != null){
					return fmt.format(cummulative.doubleValue());
				}				
			}
			return "";
		}
		
		protected String getCummulativePercentageString(DirectedCall fcn){
			if(! getInverted()){				
				Float cummulative = fcn.getCumulativeTime();
				if(cummulative != null){
					return toPercentageString(cummulative, getTotal());
				}				
			}
			return "";		
		}
		
		/**
		 * The total is fetched on each call rather than cached, so it always matches the graph
		 * currently set as input.
		 */
		private Float getTotal(){
			ICallGraph graph = (ICallGraph)getViewer().getInput();
			Float total = graph.getTotalTime();
			return total;
		}
		
		/**
		 * The ratio is computed in float and scaled by 100: 1.5 of 6.0 gives "25.00%". A null
		 * total yields an empty string.
		 */
		private String toPercentageString(Float value, Float total){
			if(total != null){
				float percentage = value /total;
				percentage *= 100.0f;
				String plbl = fmt.format(percentage);
				return plbl + "%";
			} 
			return "";
		}

	}
}
