/*
 * Adds a viewer filter to the relative path list editor. Every other constructor argument goes
 * unchanged to the superclass, and the filter is stored only after that constructor returns, so
 * code run inside it sees a null filter.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import com.torrazo.sbtgui.project.Messages;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.swt.widgets.Composite;

public class RelativePathListLibEditor extends RelativePathListEditor {

	private static enum Message {
		ADD, REMOVE, LIBPROJECT, PROJECTSELECTIONTITLE, SELECTMESSAGE;
	}

	private Messages m = new Messages(RelativePathListLibEditor.class);
	protected IFilter filter;

	public RelativePathListLibEditor(String name, String labelText,
			String dirChooserLabelText, Composite parent, String projectPath,
			IObservableList obs, IFilter filter) {
		super(name, labelText, dirChooserLabelText, parent, projectPath, obs);
		this.filter = filter;
	}
}
