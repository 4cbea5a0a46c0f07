/*
 * Exposes the import wizard's inputs as observables that pages can bind to and wizards can reset.
 * Derived values, such as the project type and the toolchain enum, come through plain accessors.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.core.utils.MakefileUtils;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * Wraps properties from the import wizard
 * 
 */
public interface IModel {
	public IObservableValue getFileLocation();

	public IObservableValue getProjectName();

	public IObservableSet getLinkFiles();

	public IObservableValue getManaged();

	public IObservableValue getClean();

	public IObservableValue getCanManage();

	/**
	 * Holds an integer index; the wizards in this package reset it to 0 or 1.
	 */
	public IObservableValue getToolChain();

	public IObservableList getToolChainList();

	public IToolChainHelper.TOOLCHAIN getToolChainValue();

	public void setToolChainValue(IToolChainHelper.TOOLCHAIN tool);

	public MakefileUtils.MakefileType getProjectType();

	public void loadToolChain();

	public IObservableValue getValidApp();
	
	public IObservableSet getLinkFilesPrechange();
	
}
