/*
 * Table label provider that fills each column by calling the read method of that column's JavaBean
 * property on the row element. Columns past the descriptor array, or with a null descriptor or no
 * getter, show an empty string. Float values get two fixed decimals, other values use toString,
 * and null shows as empty.
 */
package com.torrazo.sbtgui.gprof.ui.bean;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class BeanLabelProvider extends LabelProvider implements ITableLabelProvider {
	
	protected DecimalFormat defaultFormat;
	private PropertyDescriptor[] columns;
	
	public BeanLabelProvider(PropertyDescriptor[] columns) {
		super();
		this.columns = columns;
		defaultFormat = new DecimalFormat();
		defaultFormat.setMaximumFractionDigits(2);
		defaultFormat.setMinimumFractionDigits(2);
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
	
	public String getColumnText(Object element, int columnIndex) {
		String s = "";
		if(columnIndex < columns.length){
			Method m = columns[columnIndex] != null ? columns[columnIndex].getReadMethod() : null;
			if(m != null && element != null)
				try {
					// A null argument array invokes the no-arg getter. On any failure the cell
					// shows the element itself when it is a String, otherwise the exception's
					// message.
					Object value = m.invoke(element, null);
					s = valueToString(value, columnIndex);
				} catch(Throwable t){
					if(element instanceof String)
						s = (String)element;
					else
						s = t.getMessage();				
				} 
		}
		return s;
	}
	
	
	
	protected String valueToString(Object value, int columnIndex){
		String s = value != null ? value.toString() : "";
		if(value instanceof Float){
			s = defaultFormat.format(((Float)value).doubleValue());
		}
		return s;
	}
}
