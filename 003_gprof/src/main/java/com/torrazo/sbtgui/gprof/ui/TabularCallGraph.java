package com.torrazo.sbtgui.gprof.ui;

import com.torrazo.sbtgui.gprof.Activator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Call-graph tree with time and percentage columns.
 */
public class TabularCallGraph extends TreeCallGraph {

	/*
	 * @see com.torrazo.sbtgui.gprof.ui.TreeCallGraph#createViewer(org.eclipse.swt.widgets.Composite)
	 */
	protected Viewer createViewer(Composite parent) {
		TreeViewer v = new TreeViewer(createTableTreeWithColumns(parent));
		CallGraphProvider provider = new TableProvider();
		v.setContentProvider(provider);	
		v.setLabelProvider(provider);
		Activator.getDefault().getWorkbench().getHelpSystem().setHelp(
				v.getControl(), "com.torrazo.nj.doc.user.gprof_call_view");
		return v;
	}

	/**
	 * Creates the tree control that will hold all the (repetitive) table data.
	 * The first column (which is a bit stretchier than the others) is always
	 * called the name column and holds the function name string. 
	 *
	 *  @param parent the parent widget of the table control
	 *  @return the table tree that was created
	 */
	private static Tree createTableTreeWithColumns(Composite parent) {
		Tree tree = new Tree(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		tree.setHeaderVisible(true);

		// Column Headings
		final String[] STD_HEADINGS = { "Name",
				"Self Time",
				"% Self",
				"Cummulative",
				"%Cummulative" };

		// First Column (Call Graph)
		TreeColumn tc0 = new TreeColumn(tree, SWT.NONE);
		tc0.setText(STD_HEADINGS[0]);
		tc0.setAlignment(SWT.LEFT);
		tc0.setResizable(true);
		tc0.setWidth(200);
				
		// Second Column (Self Time)
		TreeColumn tc1 = new TreeColumn(tree, SWT.NONE);
		tc1.setText(STD_HEADINGS[1]);
		tc1.setAlignment(SWT.RIGHT);
		tc1.setResizable(true);
		tc1.setWidth(100);
		
		// Third Column (Self Time %)
		TreeColumn tc2 = new TreeColumn(tree, SWT.NONE);
		tc2.setText(STD_HEADINGS[2]);
		tc2.setAlignment(SWT.RIGHT);
		tc2.setResizable(true);
		tc2.setWidth(100);

		// Fourth Column (Cummulative Time)
		TreeColumn tc3 = new TreeColumn(tree, SWT.NONE);
		tc3.setText(STD_HEADINGS[3]);
		tc3.setAlignment(SWT.RIGHT);
		tc3.setResizable(true);
		tc3.setWidth(100);

		// Fifth Column (Cummulative Time %)
		TreeColumn tc4 = new TreeColumn(tree, SWT.NONE);
		tc4.setText(STD_HEADINGS[4]);
		tc4.setAlignment(SWT.RIGHT);
		tc4.setResizable(true);
		tc4.setWidth(100);

		return tree;
	}

	protected class TableProvider extends PercentageProvider implements ITableLabelProvider {
		
		protected TableProvider() {
			super();
		}

		/* 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/*
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			DirectedCall fcn = (DirectedCall) element;
			// Column indexes follow the heading order set up in createTableTreeWithColumns.
			switch (columnIndex) {
			case 0:
				return fcn.getName();
			case 1:
				return getSelfTimeString(fcn);
			case 2:
				return getSelfPercentageString(fcn);
			case 3:
				return getCummulativeTimeString(fcn);
			case 4:
				return getCummulativePercentageString(fcn);
			default:
				return "";
			}
		}
	}
}
