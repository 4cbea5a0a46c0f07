/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.internal.core.settings.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The C settings of a project, kept in the project's <code>.cproject</code> file (a properties
 * file in XML form).
 */
public class CProjectDescription implements ICProjectDescription {

	/** Name of the settings file in the project root. */
	public static final String FILE_NAME = ".cproject"; //$NON-NLS-1$

	private final IProject project;
	private final List<CConfigurationDescription> configurations = new ArrayList<CConfigurationDescription>();
	private String activeId;
	private String buildSystemId;

	/**
	 * An empty description; add configurations with {@link #createConfiguration(String)}.
	 */
	public CProjectDescription(IProject project, String buildSystemId) {
		this.project = project;
		this.buildSystemId = buildSystemId;
	}

	/**
	 * @return the settings file of the project on disk, or null when the project has no location
	 */
	public static File getFile(IProject project) {
		IPath location = project.getLocation();
		return location == null ? null : location.append(FILE_NAME).toFile();
	}

	/**
	 * Reads the description stored in the project.
	 *
	 * @return the description, or null when the project has none
	 */
	public static CProjectDescription load(IProject project) {
		File file = getFile(project);
		if (file == null || !file.isFile()) {
			return null;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			// A .cproject written by CDT holds storageModule elements rather than properties, so
			// it fails here and the project counts as having no description.
			p.loadFromXML(in);
		} catch (IOException e) {
			return null;
		}
		CProjectDescription d = new CProjectDescription(project, p.getProperty("buildSystem")); //$NON-NLS-1$
		d.activeId = p.getProperty("active"); //$NON-NLS-1$
		for (String id : p.getProperty("configurations", "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (id.length() > 0) {
				d.configurations.add(new CConfigurationDescription(d, id, p));
			}
		}
		return d;
	}

	/**
	 * Writes the description into the project's settings file.
	 */
	public void store() throws CoreException {
		Properties p = new Properties();
		if (buildSystemId != null) {
			p.setProperty("buildSystem", buildSystemId); //$NON-NLS-1$
		}
		if (activeId != null) {
			p.setProperty("active", activeId); //$NON-NLS-1$
		}
		StringBuilder ids = new StringBuilder();
		for (CConfigurationDescription c : configurations) {
			ids.append(ids.length() > 0 ? "," : "").append(c.getId()); //$NON-NLS-1$ //$NON-NLS-2$
			c.store(p);
		}
		p.setProperty("configurations", ids.toString()); //$NON-NLS-1$
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			p.storeToXML(out, "C/C++ settings"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt", e.getMessage(), e)); //$NON-NLS-1$
		}
		IFile file = project.getFile(FILE_NAME);
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		if (file.exists()) {
			file.setContents(in, IResource.FORCE, null);
		} else {
			file.create(in, IResource.FORCE, null);
		}
	}

	/**
	 * Adds a configuration; the first one becomes active.
	 */
	public CConfigurationDescription createConfiguration(String name) {
		CConfigurationDescription c = new CConfigurationDescription(this, name);
		configurations.add(c);
		if (activeId == null) {
			activeId = c.getId();
		}
		return c;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return configurations.toArray(new ICConfigurationDescription[configurations.size()]);
	}

	@Override
	public CConfigurationDescription getActiveConfiguration() {
		for (CConfigurationDescription c : configurations) {
			if (c.getId().equals(activeId)) {
				return c;
			}
		}
		return configurations.isEmpty() ? null : configurations.get(0);
	}

	@Override
	public void setActiveConfiguration(ICConfigurationDescription cfg) {
		activeId = cfg.getId();
	}

	@Override
	public ICConfigurationDescription getConfigurationByName(String name) {
		for (CConfigurationDescription c : configurations) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * @return the configuration with that id, or null
	 */
	public CConfigurationDescription getConfigurationById(String id) {
		for (CConfigurationDescription c : configurations) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}
}
