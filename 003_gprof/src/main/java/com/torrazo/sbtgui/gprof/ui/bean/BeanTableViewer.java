/*
 * Table viewer whose columns show named JavaBean properties of one bean class. The constructor
 * resolves the property names to descriptors by introspection, then installs a label provider and
 * a ColumnManager sorter built from those same descriptors; the sorter also creates and titles the
 * table columns. Clicking a column header makes it the sort column and refreshes, and every
 * refresh repacks the column widths to fit the new contents. Subclasses can swap the label
 * provider or sorter through the two factory methods, but the header listener casts the sorter
 * back to ColumnManager.
 */
package com.torrazo.sbtgui.gprof.ui.bean;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class BeanTableViewer extends TableViewer {
	
	public BeanTableViewer(Composite parent, Class beanClass, String[] properties){
		super(parent);
		setColumnProperties(properties);
		this.beanClass = beanClass;
		// Introspection must run before the providers are made, because both are built from
		// columnDescriptors.
		introspectProperties(beanClass, properties);
		setLabelProvider(createLabelProvider(columnDescriptors));
		Table table = getTable();	
		// The column manager creates any missing TableColumns, so the packing loop below sees
		// every column only after this call.
		setSorter(createColumnManager(columnDescriptors, table));		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// add selection listeners to column headers so sorting updates on clicks
		SelectionAdapter o = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int ncols = table.getColumnCount();
				for(int scol = 0; scol < ncols; scol++){
					// The clicked column is found by comparing the event source with each column.
					// Clicking the current sort column again reverses direction inside
					// setSortColumn.
					if(event.getSource().equals(table.getColumn(scol))){
						((ColumnManager)getSorter()).setSortColumn(scol);
						break;
					}
				}				
				refresh();
			}};
		int n = table.getColumnCount();
		for(int i = 0; i < n; i++){
			TableColumn col = table.getColumn(i);
			col.pack();
			col.addSelectionListener((SelectionListener)o);
		}		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.TableViewer#refresh()
	 */
	public void refresh() {
		super.refresh();
		Table table = getTable();
		// Redraw is suspended while each column is packed, so the table repaints once at the end.
		table.setRedraw(false);
		for(int i = 0; i < table.getColumnCount(); i++){
			TableColumn tc = table.getColumn(i);
			table.getColumn(i).pack();
		}
		table.setRedraw(true);
	}

	protected ITableLabelProvider createLabelProvider(PropertyDescriptor[] columns){
		return new BeanLabelProvider(columns);
	}
	
	protected ColumnManager createColumnManager(PropertyDescriptor[] columns, Table table){
		return new ColumnManager(columns, table);
	}

		
	/**
	 * Returns true only for instances of the bean class; a null element gives false.
	 */
	boolean checkElement(Object elem){
		if(! beanClass.isInstance(elem))
			return false;
		return true;
	}
	
	void introspectProperties(Class beanClass, String[] columnProps){
		this.beanClass = beanClass;
		try {
			BeanInfo info = Introspector.getBeanInfo(beanClass);
			PropertyDescriptor[] props = info.getPropertyDescriptors();
			Map descriptors = new HashMap(props.length);
			for(int i = 0; i < props.length; i++)
				descriptors.put(props[i].getName(), props[i]);
			int ncols = columnProps.length;
			columnDescriptors = new PropertyDescriptor[ncols];
			for(int i = 0; i < ncols; i++){
				PropertyDescriptor desc = (PropertyDescriptor)descriptors.get(columnProps[i]);
				// A name with no matching property leaves a null slot and prints a message, and
				// ColumnManager then rejects that null with IllegalArgumentException.
				if(desc != null)
					columnDescriptors[i] = desc;
				else System.err.println("no bean attribute '" + columnProps[i] + "' in class " + 
						beanClass.getName());
			}
		} catch(Throwable t){
			t.printStackTrace();
		}
	}
	

	private PropertyDescriptor[] columnDescriptors;
	private Class beanClass = null;
}
