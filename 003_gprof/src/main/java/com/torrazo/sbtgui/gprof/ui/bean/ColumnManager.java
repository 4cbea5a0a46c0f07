/*
 * Sorts table rows by one chosen column and keeps the column headers in step with that choice. The
 * constructor adds TableColumns until there is one per property, titles them from the property
 * names, and builds one comparator per column. Integer and float properties compare numerically;
 * all others compare by the text of the getter results. setSortColumn moves a "<" or ">" marker
 * from the previous sort column to the new one, flipping direction when the same column is chosen
 * again. Every comparator reads the enclosing manager's shared sortDirection, so one flip reverses
 * them all.
 */
package com.torrazo.sbtgui.gprof.ui.bean;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Viewer sorter class adjusting sort order directly from column headers.
 */
public class ColumnManager extends ViewerSorter {
	
	static final String ASCEND_PREFIX = "<";
	static final String DESCEND_PREFIX = ">";
	

	Comparator[] columnSorters;
	/**
	 * Starts at 0, so column 0 sorts ascending first, and the first setSortColumn(0) flips it to
	 * descending.
	 */
	int sortColumn;
	Table table;

	public ColumnManager(PropertyDescriptor[] columnProperties, Table table) {
		super();
		this.table = table;
		while(table.getColumnCount() < columnProperties.length)
			new TableColumn(table, SWT.LEFT);
		setLabels(columnProperties);
		setSorters(columnProperties);
	}

	public int getSortColumn(){
		return sortColumn;		
	}
	
	static final int ASCENDING = 1;
	static final int DESCENDING = -1;

	public void setSortColumn(int col){
		if(col < 0 || col >= columnSorters.length)
			throw new IllegalArgumentException(col + " not in range [0," + (columnSorters.length - 1)	 + "]");
			
		// The marker is stripped while sortColumn still names the old column. At the start no
		// marker exists and the label is left as is.
		removeSortDecoration(sortColumn);
		// Choosing column 2 twice sorts it with the current direction, then reversed. Moving to
		// another column keeps the current direction.
		if(sortColumn == col)
			sortDirection = -sortDirection;
		sortColumn = col;		
		addSortDecoration(col, sortDirection == ASCENDING ? ASCEND_PREFIX : DESCEND_PREFIX);
		
	}
	
	void removeSortDecoration(int col){
		TableColumn tc = table.getColumn(col);
		String columnLabel = tc.getText();
		if(columnLabel.startsWith(ASCEND_PREFIX)){
			columnLabel = columnLabel.substring(ASCEND_PREFIX.length());
		} else if(columnLabel.startsWith(DESCEND_PREFIX)){
			columnLabel = columnLabel.substring(DESCEND_PREFIX.length());
		}
		tc.setText(columnLabel);			
	}
	
	void addSortDecoration(int col, String decoration){
		TableColumn tc = table.getColumn(col);
		String columnLabel = tc.getText();		
		columnLabel = decoration + columnLabel;
		tc.setText(columnLabel);
	}

	protected void setLabels(PropertyDescriptor[] columnProperties){
		for(int i = 0; i < columnProperties.length; i++){
			PropertyDescriptor prop = columnProperties[i];
			// Null descriptors are rejected here, before setSorters would dereference them.
			if(prop == null)
				throw new IllegalArgumentException("missing property descriptor");
			
			String name = prop.getDisplayName();
			TableColumn col = table.getColumn(i);
			col.setText(propertyToLabel(prop));
		}
	}
	
	/**
	 * Inserts a space before each capital that follows a non-capital and uppercases the first
	 * letter. "totalTime" becomes "Total Time", and "callCPU" becomes "Call CPU" because runs of
	 * capitals stay together. Assumes a non-empty name.
	 */
	String propertyToLabel(PropertyDescriptor prop){
		String name = prop.getName();
		List spaces = new ArrayList();
		int n = name.length();
		for(int i = 1; i < n; i++){
			if(Character.isUpperCase(name.charAt(i))){
				if(! Character.isUpperCase(name.charAt(i - 1)))
					spaces.add(new Integer(i));
			}
		}
		StringBuffer buff = new StringBuffer();
		if(! spaces.isEmpty()){
			buff.append(name.substring(0, ((Integer)spaces.get(0)).intValue()));
			int nspaces = spaces.size();
			// Each word runs from one break to the next, and the last word runs to the end of the
			// name.
			for(int i = 1; i <= nspaces; i++){
				int i0 = ((Integer)spaces.get(i - 1)).intValue();
				int i1 = i == nspaces ? name.length() : ((Integer)spaces.get(i)).intValue();
				buff.append(" ");
				buff.append(name.substring(i0, i1));
			}
		}else buff.append(name);
		buff.setCharAt(0, Character.toUpperCase(name.charAt(0)));		
		return buff.toString();
	}

	protected void setSorters(PropertyDescriptor[] columnProperties){
		int nprops = columnProperties.length;
		columnSorters = new Comparator[nprops];
		for(int i = 0; i < nprops; i++){
			PropertyDescriptor descriptor = columnProperties[i];
			TableColumn tc = table.getColumn(i);
			
			// Integer and Float columns, boxed or primitive, compare numerically and are
			// right-aligned. Text comparison would put "10" before "9".
			if(descriptor.getPropertyType().equals(Integer.class) || descriptor.getPropertyType().equals(int.class)){
				columnSorters[i] = new IntegerComparator(descriptor);
				tc.setAlignment(SWT.RIGHT);
			} else if(descriptor.getPropertyType().equals(Float.class) || descriptor.getPropertyType().equals(float.class)){
				columnSorters[i] = new FloatComparator(descriptor);
				tc.setAlignment(SWT.RIGHT);
			} else { 
				columnSorters[i] = new PropertyComparator(descriptor);
				tc.setAlignment(SWT.LEFT);
			}
		}
	}
	
	private int sortDirection = ASCENDING;

	/**
	 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, Object, Object)
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		// The chosen comparator also applies sortDirection, so compare itself never reverses the
		// result.
		Comparator columnSorter = columnSorters[sortColumn];
		return columnSorter.compare(e1, e2);		
	}
	
	public class PropertyComparator implements Comparator {
		
		private PropertyDescriptor prop;
			
		public PropertyComparator(PropertyDescriptor prop){
			this.prop = prop;			
		}

		/**
		 * @see java.util.Comparator#compare(Object, Object)
		 */
		public int compare(Object o1, Object o2) {
			Object v1 = getValue(o1);
			// Null values compare as empty strings, so they come first when ascending.
			String value1 = v1 != null ? v1.toString() : "";
			Object v2 = getValue(o2);
			String value2 = v2 != null ? v2.toString() : "";
			int comp = value1.compareTo(value2);
			return sortDirection == ASCENDING ? comp : -comp;
		}
		
		protected Object getValue(Object elem){
			Object value = null;
			Method m = prop.getReadMethod();
			if(m != null){
				try {
					// A failing getter is logged and treated as null, so that row sorts as empty
					// or zero instead of stopping the sort.
					value = m.invoke(elem);
				} catch (IllegalArgumentException e) {				
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}				
			}
			return value;
		}		
	}
	
	public class IntegerComparator extends PropertyComparator {
		
		public IntegerComparator(PropertyDescriptor prop){
			super(prop);
		}
		
		public int compare(Object o1, Object o2) {
			Integer value1 = (Integer)getValue(o1);
			// Null counts as 0, so a row with no value sorts together with rows whose value is 0.
			value1 = value1 == null ? new Integer(0) : value1;
			Integer value2 = (Integer)getValue(o2);
			value2 = value2 == null ? new Integer(0) : value2;
			int comp = value1.compareTo(value2);
			return sortDirection == ASCENDING ? comp : -comp;
		}
	}
	
	public class FloatComparator extends PropertyComparator {
			
		public FloatComparator(PropertyDescriptor prop){
			super(prop);
		}

		public int compare(Object o1, Object o2) {
			Float value1 = (Float)getValue(o1);
			// Null counts as 0.0. Float.compareTo places NaN above every other value and -0.0
			// below 0.0.
			value1 = value1 == null ? new Float(0.0f) : value1;
			Float value2 = (Float)getValue(o2);
			value2 = value2 == null ? new Float(0.0f) : value2;
			int comp = value1.compareTo(value2);
			return sortDirection == ASCENDING ? comp : -comp;
		}		
	}

}
