/*
 * Holds the observable values, sets and list that the import wizard's pages share, so a value one
 * page writes is seen by the others. The selected toolchain is stored in toolChain as an Integer
 * index rather than as the enum. toolchainMap and toolchainMapRev translate between that index and
 * the enum, and loadToolChain fills them together with the display list. loadToolChain must run
 * before getToolChainValue or setToolChainValue can return or store anything other than null.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.core.utils.MakefileUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;

/**
 * Implementation of import project wizard's model. All observable values/sets
 * that are shared between the pages in the same wizard are stored in this model
 * object.
 * 
 */
public class Model implements IModel {

	/**
	 * Supplies the display string shown in toolChainList for each toolchain enum.
	 */
	IToolChainHelper helper = new ToolChainHelper();
	Map<Integer, IToolChainHelper.TOOLCHAIN> toolchainMap = new HashMap<Integer, IToolChainHelper.TOOLCHAIN>();
	Map<IToolChainHelper.TOOLCHAIN, Integer> toolchainMapRev = new HashMap<IToolChainHelper.TOOLCHAIN, Integer>();

	@Override
	public void loadToolChain() {
		// remove any preloaded toolchains
		toolchainMap.clear();
		// Fills the list with at most one entry, chosen by the host OS name. Both branches use
		// index 1 on both maps. A host name matching neither branch leaves the list and
		// toolchainMap empty.
		toolChainList.clear();

		// MINGW
		if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
			// The list holds the helper's display string, not the enum; the index maps are what
			// link a selection back to the enum.
			toolChainList.add(helper.getToolchainMap().get(
					IToolChainHelper.TOOLCHAIN.MINGW_GCC4));
			toolchainMap.put(1, IToolChainHelper.TOOLCHAIN.MINGW_GCC4);
			toolchainMapRev.put(IToolChainHelper.TOOLCHAIN.MINGW_GCC4, 1);

			// LINUX
		} else if (System.getProperty("os.name").toLowerCase().indexOf("nux") >= 0
				| System.getProperty("os.name").toLowerCase().indexOf("nix") >= 0) {
			toolChainList.add(helper.getToolchainMap().get(
					IToolChainHelper.TOOLCHAIN.LINUX_GCC4));
			toolchainMap.put(1, IToolChainHelper.TOOLCHAIN.LINUX_GCC4);
			toolchainMapRev.put(IToolChainHelper.TOOLCHAIN.LINUX_GCC4, 1);
		}
	}

	@Override
	public IObservableSet getLinkFiles() {
		return linkFiles;
	}

	@Override
	public IObservableSet getLinkFilesPrechange() {
		return linkFilesPrechange;
	}

	@Override
	public IObservableValue getFileLocation() {
		return fileLocation;
	}

	@Override
	public IObservableValue getProjectName() {
		return projectName;
	}

	@Override
	public IObservableValue getManaged() {
		return managed;
	}

	@Override
	public IObservableValue getClean() {
		return clean;
	}

	@Override
	public IObservableValue getCanManage() {
		return canManage;
	}

	@Override
	public IObservableValue getToolChain() {
		return toolChain;
	}

	@Override
	public IToolChainHelper.TOOLCHAIN getToolChainValue() {
		// Looks the stored index up in toolchainMap. For example, after loadToolChain on a Windows
		// host, a value of 1 gives MINGW_GCC4. An unset value or unknown index gives null.
		return toolchainMap.get(toolChain.getValue());
	}

	@Override
	public void setToolChainValue(IToolChainHelper.TOOLCHAIN selectTC) {
		// An enum not put into toolchainMapRev by loadToolChain stores null here.
		toolChain.setValue(toolchainMapRev.get(selectTC));
	}

	@Override
	public IObservableList getToolChainList() {
		return toolChainList;
	}

	@Override
	public IObservableValue getValidApp() {
		return isValidApp;
	}

	@Override
	public MakefileUtils.MakefileType getProjectType() {
		return projectType;
	}

	IObservableSet linkFiles = new WritableSet(Realm.getDefault());
	IObservableSet linkFilesPrechange = new WritableSet(Realm.getDefault());

	IObservableValue fileLocation = new WritableValue(Realm.getDefault(),
			String.class);
	IObservableValue projectName = new WritableValue(Realm.getDefault(),
			String.class);
	IObservableValue managed = new WritableValue(Realm.getDefault(),
			Boolean.class);
	IObservableValue clean = new WritableValue(Realm.getDefault(),
			Boolean.class);
	IObservableValue canManage = new WritableValue(Realm.getDefault(),
			Boolean.class);
	/**
	 * Declared with the primitive int type; it holds the index keys used by the two maps.
	 */
	IObservableValue toolChain = new WritableValue(Realm.getDefault(),
			Integer.TYPE);
	IObservableList toolChainList = new WritableList(Realm.getDefault());
	IObservableValue isValidApp = new WritableValue(Realm.getDefault(),
			Boolean.TYPE);
	MakefileUtils.MakefileType projectType = null;
}
