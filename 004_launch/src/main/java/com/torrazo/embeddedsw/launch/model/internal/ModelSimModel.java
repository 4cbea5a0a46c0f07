package com.torrazo.embeddedsw.launch.model.internal;

import com.torrazo.embeddedsw.launch.model.IModelSimModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The ModelSim settings shared by the simulation tab, shortcut and delegate. While no SPD file is
 * set, one is looked up in the Quartus project of the ELF selected in the {@link ElfQueryModel}.
 */
public class ModelSimModel extends AbstractModel implements IModelSimModel {

	private static ModelSimModel instance;

	private File modelSimPath;
	private File spdPath;

	private ModelSimModel() {
		// Runs before the listener below is added, so reset's own lookup fires no nested lookup.
		reset();
		ElfQueryModel.getInstance().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only fills an SPD file while none is set, so a file the user picked survives a
				// change of the ELF's Quartus project folder. Once a lookup finds a file, later
				// folder changes no longer replace it.
				if ("elfQuartusProjectDir".equals(evt.getPropertyName()) && spdPath == null) { //$NON-NLS-1$
					setSpdPath(findSpdFile());
				}
			}
		});
	}

	/**
	 * @return the shared instance
	 */
	public static synchronized ModelSimModel getInstance() {
		if (instance == null) {
			instance = new ModelSimModel();
		}
		return instance;
	}

	/**
	 * @return whether this host runs Windows, where the simulator is vsim.exe
	 */
	public static boolean isWin32() {
		return System.getProperty("os.name").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String getVsimName() {
		return isWin32() ? "vsim.exe" : "vsim"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void reset() {
		setModelSimPath(findModelSimPath());
		// Reset clears the SPD file first, so it never keeps a file the user chose, even when the
		// lookup finds nothing.
		setSpdPath(null);
		setSpdPath(findSpdFile());
	}

	/**
	 * The first folder holding vsim: on the PATH, else a ModelSim folder beside the Quartus
	 * installation ($QUARTUS_ROOTDIR/../modelsim*&#47;*).
	 */
	private static File findModelSimPath() {
		List<File> candidates = new ArrayList<File>();
		String path = System.getenv("PATH"); //$NON-NLS-1$
		if (path != null) {
			for (String dir : path.split(File.pathSeparator)) {
				candidates.add(new File(dir));
			}
		}
		String quartus = System.getenv("QUARTUS_ROOTDIR"); //$NON-NLS-1$
		if (quartus != null) {
			// For QUARTUS_ROOTDIR /opt/q/quartus this scans /opt/q for folders named modelsim*,
			// then offers each of their subfolders as a candidate.
			File[] installs = new File(quartus).getAbsoluteFile().getParentFile().listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return file.isDirectory() && file.getName().startsWith("modelsim"); //$NON-NLS-1$
				}
			});
			// listFiles returns null for unreadable folders; those are skipped.
			for (int i = 0; installs != null && i < installs.length; i++) {
				File[] dirs = installs[i].listFiles();
				for (int j = 0; dirs != null && j < dirs.length; j++) {
					candidates.add(dirs[j]);
				}
			}
		}
		// PATH folders come before ModelSim installs, so a vsim on the PATH wins. Among installs
		// the order is that of listFiles, which is unspecified.
		for (File dir : candidates) {
			if (new File(dir, getVsimName()).isFile()) {
				return dir;
			}
		}
		return null;
	}

	/**
	 * The SPD file of the selected ELF's system: in its Quartus project folder or one level below,
	 * the one named after the system when there are several.
	 */
	private static File findSpdFile() {
		ElfQueryModel elfModel = ElfQueryModel.getInstance();
		String projectDir = elfModel.getElfQuartusProjectDir();
		if (projectDir == null) {
			return null;
		}
		List<File> found = new ArrayList<File>();
		File[] entries = new File(projectDir).listFiles();
		for (int i = 0; entries != null && i < entries.length; i++) {
			// A plain file in the project folder is checked as a one-element array, and a
			// subfolder's direct files are checked. Deeper levels are never searched.
			File[] inner = entries[i].isDirectory() ? entries[i].listFiles() : new File[] { entries[i] };
			for (int j = 0; inner != null && j < inner.length; j++) {
				if (inner[j].isFile() && inner[j].getName().endsWith(".spd")) { //$NON-NLS-1$
					found.add(inner[j]);
				}
			}
		}
		for (File spd : found) {
			// For system name "soc", "soc.spd" is preferred over any other SPD found.
			if (spd.getName().equals(elfModel.getElfSystemName() + ".spd")) { //$NON-NLS-1$
				return spd;
			}
		}
		// With no name match, the first file found is used, in listFiles order.
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public boolean validate() {
		// Checks every setting rather than stopping at the first problem, so each one gets its own
		// report.
		boolean valid = true;
		if (modelSimPath == null) {
			report(Level.SEVERE, "Select the ModelSim folder that holds " + getVsimName() + "."); //$NON-NLS-1$ //$NON-NLS-2$
			valid = false;
		} else if (!new File(modelSimPath, getVsimName()).isFile()) {
			report(Level.SEVERE, "ModelSim folder " + modelSimPath.getPath() + " does not hold " + getVsimName() + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			valid = false;
		}
		if (spdPath == null) {
			report(Level.SEVERE, "Select the SPD file of the system."); //$NON-NLS-1$
			valid = false;
		} else if (!spdPath.isFile()) {
			report(Level.SEVERE, "SPD file " + spdPath.getPath() + " does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
			valid = false;
		}
		return valid;
	}

	@Override
	public File getModelSimPath() {
		return modelSimPath;
	}

	@Override
	public void setModelSimPath(File path) {
		File old = this.modelSimPath;
		this.modelSimPath = path;
		firePropertyChange("modelSimPath", old, path); //$NON-NLS-1$
	}

	@Override
	public File getSpdPath() {
		return spdPath;
	}

	@Override
	public void setSpdPath(File path) {
		File old = this.spdPath;
		this.spdPath = path;
		firePropertyChange("spdPath", old, path); //$NON-NLS-1$
	}
}
