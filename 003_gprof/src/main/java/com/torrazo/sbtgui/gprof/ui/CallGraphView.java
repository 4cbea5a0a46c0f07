package com.torrazo.sbtgui.gprof.ui;

import com.torrazo.sbtgui.gprof.Activator;
import com.torrazo.sbtgui.gprof.core.ICallEdge;
import com.torrazo.sbtgui.gprof.core.ICallGraph;
import com.torrazo.sbtgui.gprof.core.IFunctionCall;
import com.torrazo.sbtgui.gprof.core.IGprofModel;
import com.torrazo.sbtgui.gprof.core.ISample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Base for call-graph views; the model is the profile's call graph, and the tree can be shown
 * forward (callees under callers) or inverted (callers under callees).
 */
public abstract class CallGraphView extends GprofView {

	protected abstract Viewer createViewer(Composite parent);
	
	protected IGprofModel getModel() {
		return Activator.getDefault().getProfileData().getCallGraph();
	}

	/*
	 * @see com.torrazo.sbtgui.gprof.ui.GprofView#createContextMenu(org.eclipse.jface.viewers.Viewer)
	 */
	protected MenuManager createContextMenu(Viewer v) {
		MenuManager mm = super.createContextMenu(v);
		if (v instanceof org.eclipse.jface.viewers.StructuredViewer) {
			// The toggle is only offered for structured viewers, because setInverted casts the
			// viewer to StructuredViewer.
			mm.add(new Action("Toggle Call Direction") {
				
				/*
				 * @see org.eclipse.jface.action.Action#run()
				 */
				public void run() {
					setInverted(!getInverted());
				}
			});
		}
		return mm;
	}

	public boolean getInverted() {
		return inverted;
	}
	
	/**
	 * Only a real change rebuilds the tree; the rebuild reads the inverted field, so it must be
	 * assigned before regenerate is called.
	 */
	public void setInverted(boolean invert) {
		if (inverted != invert) {
			inverted = invert;
			StructuredViewer sv = (StructuredViewer) getViewer();
			IContentProvider icp = sv.getContentProvider();
			// Other content providers are left alone and keep showing the old direction until the
			// input changes.
			if (icp instanceof CallGraphProvider) 
				((CallGraphProvider)icp).regenerate();
		}
	}

	private boolean inverted = false;
	
	protected class CallGraphProvider extends LabelProvider implements
			ITreeContentProvider {
		
		public DirectedCall getRoot() {
			return this.root;
		}

		/**
		 * Rebuilds from the viewer's current input, then refreshes so the viewer drops nodes from
		 * the old tree.
		 */
		public void regenerate() {
			Viewer v = CallGraphView.this.getViewer();
			ICallGraph graph = (ICallGraph) v.getInput();
			rebuildTree(graph);
			v.refresh();			
		}

		public Object[] getChildren(Object parentElement) {
			return ((DirectedCall) parentElement).getChildren();
		}

		public Object getParent(Object element) {
			return ((DirectedCall) element).getParent();
		}

		/**
		 * Leaves get a null children array, never an empty one, so a null check is enough here.
		 */
		public boolean hasChildren(Object element) {
			if (((DirectedCall) element).getChildren() != null)
				return true;
			return false;
		}

		public Object[] getElements(Object inputElement) {
			// The single top-level node holds the whole call tree.
			return new DirectedCall[] { getRoot() };
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (oldInput instanceof IGprofModel)
				((IGprofModel) oldInput).removeListener(listener);
			if (newInput instanceof IGprofModel) {
				((IGprofModel) newInput).addListener(listener);
				// If the new data can't provide an actual call graph, we
				// build a fake call tree that explains the problem.
				// Otherwise, we rebuild the call tree from the new data.
				ICallGraph graph = (ICallGraph) newInput;
				rebuildTree(graph);
			}
		}

		/**
		 * A non-null message replaces the whole tree with a single node showing that message.
		 */
		public void rebuildTree(ICallGraph graph) {
			String msg = graph.getMessage();
			if (msg != null) {
				root = new DirectedCall(msg, null);
			} else {
				root = (inverted ? new DirectedCall("<inverted calls>", null)
						: new DirectedCall("<spontaneous>", null));
				// Convert the graph data into our tree representation.
				root.setChildren(buildTree(graph));
			}			
		}

		/**
		 * Builds one subtree per root. A function that no root reaches is left out, except main,
		 * which is added first when nothing reached it.
		 */
		DirectedCall[] buildTree(ICallGraph graph) {
			// For forward call graphs, roots are functions called only
			// spontaneously; for reversed call graphs, roots are the leaf
			// functions. Each root becomes the top of its own subtree.
			IFunctionCall[] calls = graph.getCalls();
			// Keyed by name, so when two calls share a name the later one wins.
			Map functions = new HashMap(calls.length);
			List roots = new ArrayList();
			for (int i = 0; i < calls.length; i++) {
				IFunctionCall fcn = calls[i];
				// Collect all the calls into a map.
				functions.put(fcn.getName(), fcn);
				if (isRoot(fcn))
					roots.add(fcn);
			}
			// If we're doing a forward call graph and main wasn't reached
			// from any root, add main as an extra root.
			main = null;
			Map visiting = new HashMap();
			for (int i = 0, nroots = roots.size(); i < nroots; i++) {
				IFunctionCall root = (IFunctionCall) roots.get(i);
				DirectedCall fcn = nodeToTreeNode(root, functions, visiting);
				// replace the original root with its tree node
				roots.set(i, fcn);
			}
			if (main == null) {
				if (!inverted) {
					IFunctionCall fcn = (IFunctionCall) functions.get("main");
					if (fcn == null) {
						// try harder...see if there are any "main <" name
						// mangles to use as tree root
						for (Iterator fcns = functions.values().iterator(); fcns.hasNext(); ) {
							IFunctionCall f = (IFunctionCall) fcns.next(); 
							if (f.getName().startsWith("main <")) {
								fcn = f;
								break;
							}
						}
					}
					if (fcn != null) {
						main = nodeToTreeNode(fcn, functions, visiting);
						// Index 0 puts main first among the top-level entries.
						roots.add(0, main);
					}
				}
			}
			return (DirectedCall[]) roots.toArray(new DirectedCall[roots.size()]);
		}
		
		/**
		 * Inverted roots are functions that call nothing. Forward roots have exactly one caller,
		 * named "<spontaneous>"; a function with no callers is not a root.
		 */
		boolean isRoot(IFunctionCall fcn) {
			if (inverted) {
				// roots have no calls
				if (fcn.getCalls().length == 0)
					return true;
				return false;
			}
			// roots have only <spontaneous> as a caller
			ICallEdge[] callers = fcn.getCallers();
			if (callers.length == 1)
				return "<spontaneous>".equals(callers[0].getName());
			return false;
		}
		
		/**
		 * Depth-first walk. The visiting map holds only the names on the current path, so a
		 * function reached along two paths is expanded under both, while a cycle stops at a "-->"
		 * marker node that has no data.
		 */
		DirectedCall nodeToTreeNode(IFunctionCall node, Map nodeMap, Map visiting) {
			String name = node.getName();
			if (visiting.get(name) != null) {
				// Recursive call: mark it instead of descending again
				return new DirectedCall("--> " + name, null);
			}
			DirectedCall fcn = new DirectedCall(name, node);
			// Remember the node for main (if it exists) so buildTree
			// knows whether main was reached.
			if ("main".equals(name) || name.startsWith("main <")) {
				main = fcn;
			}
			// Popped again once the children are built, so only ancestors count as recursion.
			visiting.put(name, fcn);
			// We use calls for forward edges and callers for reversed
			// edges.
			ICallEdge[] edges = (inverted ? node.getCallers() : node.getCalls());
			List dedges = new ArrayList(edges.length);
			for (int i = 0; i < edges.length; i++) {
				// Edges to names missing from the map are dropped.
				IFunctionCall child = (IFunctionCall) nodeMap.get(edges[i].getName());
				if (child != null) {
					DirectedCall childFcn = nodeToTreeNode(child, nodeMap, visiting);
					// Setting the parent also picks the caller edge whose ratio scales this node's
					// times.
					childFcn.setParent(fcn);
					dedges.add(childFcn);
				}
			}
			if (dedges.size() > 0)
				fcn.setChildren((DirectedCall[]) dedges.toArray(new DirectedCall[dedges.size()]));
			// Must match the put above, or siblings reached later would be marked as recursive.
			visiting.remove(name);
			return fcn;
		}

		private DirectedCall root = null;
		private DirectedCall main = null;
	}
	
	/**
	 * Tree node for one function at one place in the call tree; data is null for the root, message
	 * and recursion-marker nodes.
	 */
	public class DirectedCall implements ISample {
		
		DirectedCall parent;
		DirectedCall[] children;
		String name;
		IFunctionCall data;
		ICallEdge edge;
		
		DirectedCall(String name, IFunctionCall data) {
			this.name = name;
			this.data = data;
		}

		/*
		 * @see com.torrazo.sbtgui.gprof.core.ISample#getSelfTime()
		 */
		public Float getSelfTime() {
			// As with the cumulative case below, we have to take into
			// account the ratio that gprof has computed for edges in
			// the call graph.
			Float self = (data != null ? data.getSelfTime() : null);
			if (self != null)
				return new Float(self.floatValue() * getCallFactor());
			return null;
		}

		/*
		 * @see com.torrazo.sbtgui.gprof.core.ISample#getCumulativeTime()
		 */
		public Float getCumulativeTime() {
			// Scaled by the call ratios along the path from the root
			Float cumul = (data != null ? data.getCumulativeTime() : null);
			if (cumul != null)
				return new Float(cumul.floatValue() * getCallFactor());
			return null;
		}

		/**
		 * Product of the edge ratios from this node up to the root; an edge with no ratio counts
		 * as 1. Ratios of 0.5 and 0.4 along the path give 0.2.
		 */
		float getCallFactor() {
			float factor = 1;
			if (edge != null) {
				Float ratio = edge.getCallRatio();
				if (ratio != null)
					factor = ratio.floatValue();
			}
			if (parent != null)
				factor *= parent.getCallFactor();
			return factor;
		}

		/*
		 * @see com.torrazo.sbtgui.gprof.core.ISample#getLineNumber()
		 */
		public Integer getLineNumber() {
			// structural nodes have no line numbers
			return null;
		}

		public String toString() {
			return getName();
		}

		public String getName() {
			return name;
		}

		public DirectedCall getParent() {
			return parent;
		}

		public DirectedCall[] getChildren() {
			return children;
		}

		void setChildren(DirectedCall[] children) {
			this.children = children;
		}

		/**
		 * The edge is found by the parent's name among this function's callers. In an inverted
		 * tree the parent is a callee, so usually no edge matches and the factor stays 1.
		 */
		void setParent(DirectedCall parent) {
			this.parent = parent;
			if (data != null && parent != null) {
				ICallEdge[] callers = data.getCallers();
				for (int i = 0, callerCount = callers.length; i < callerCount; i++) {
					if (callers[i].getName().equals(parent.getName())) {
						this.edge = callers[i];
						break;
					}
				}
			}
		}		
	}
}
