/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICDescriptionDelta;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.ICSettingObject;
import org.eclipse.cdt.internal.core.model.Binary;
import org.eclipse.cdt.internal.core.model.CContainer;
import org.eclipse.cdt.internal.core.model.CElement;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The C model: C elements over the workspace resources of C projects, and the project
 * descriptions (build configurations) stored in those projects.
 */
public class CoreModel {

	private static final CoreModel INSTANCE = new CoreModel();
	private static final String[] SOURCE_EXTENSIONS = { "c", "h", "cc", "cpp", "cxx", "c++", "hh", "hpp", "hxx", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"s", "asm", "inc" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** The description of each project as last loaded or saved, with the file time of then. */
	private final Map<IProject, CProjectDescription> descriptions = new HashMap<IProject, CProjectDescription>();
	private final Map<IProject, Long> stamps = new HashMap<IProject, Long>();
	private final List<ICProjectDescriptionListener> listeners = new ArrayList<ICProjectDescriptionListener>();

	/**
	 * @return the C model
	 */
	public static CoreModel getDefault() {
		return INSTANCE;
	}

	/**
	 * @return whether the project is open and has the C nature
	 */
	public static boolean hasCNature(IProject project) {
		try {
			return project != null && project.isOpen() && project.hasNature(CCorePlugin.C_NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * @return whether the resource is a C, C++ or assembly source or header file
	 */
	public static boolean isTranslationUnit(IResource resource) {
		String ext = resource.getFileExtension();
		if (resource.getType() != IResource.FILE || ext == null) {
			return false;
		}
		// Fixed extension list in this stub; CDT decides by the registered C and C++ content
		// types.
		for (String e : SOURCE_EXTENSIONS) {
			if (e.equals(ext.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether the file starts with the ELF signature
	 */
	public static boolean isBinary(IFile file) {
		IPath location = file.getLocation();
		if (location == null) {
			return false;
		}
		// Only ELF is recognised here; CDT asks the binary parsers configured for the project.
		byte[] magic = new byte[4];
		try (InputStream in = new FileInputStream(location.toFile())) {
			return in.read(magic) == 4 && magic[0] == 0x7f && magic[1] == 'E' && magic[2] == 'L' && magic[3] == 'F';
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return the C project of the project, or null when it is not an open C project
	 */
	public ICProject create(IProject project) {
		return hasCNature(project) ? new CProject(project) : null;
	}

	/**
	 * @return the C element of a resource of a C project (project, folder, ELF binary or other
	 *         file), or null when the resource is not in an open C project
	 */
	public ICElement create(IResource resource) {
		if (resource == null || !hasCNature(resource.getProject())) {
			return null;
		}
		switch (resource.getType()) {
			case IResource.PROJECT:
				return new CProject((IProject) resource);
			case IResource.FOLDER:
				return new CContainer((IContainer) resource);
			case IResource.FILE:
				return isBinary((IFile) resource) ? new Binary((IFile) resource) : new CElement(resource);
			default:
				return null;
		}
	}

	/**
	 * @return the C model of the workspace
	 */
	public ICModel getCModel() {
		return new ICModel() {
			@Override
			public ICProject[] getCProjects() {
				List<ICProject> list = new ArrayList<ICProject>();
				for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
					ICProject cp = create(p);
					if (cp != null) {
						list.add(cp);
					}
				}
				return list.toArray(new ICProject[list.size()]);
			}
		};
	}

	private static long stamp(IProject project) {
		File f = CProjectDescription.getFile(project);
		return f == null || !f.isFile() ? -1 : f.lastModified() ^ (f.length() << 40);
	}

	/**
	 * Returns the project's description. The same object is handed out until the stored file
	 * changes on disk, so changes made through one caller are seen by the others and are saved
	 * by {@link #setProjectDescription(IProject, ICProjectDescription)}.
	 *
	 * @return the description, or null when the project has none
	 */
	public synchronized ICProjectDescription getProjectDescription(IProject project) {
		if (project == null || !project.isAccessible()) {
			return null;
		}
		long now = stamp(project);
		// One shared object per project here, unlike CDT, which hands each caller its own writable
		// copy.
		CProjectDescription d = descriptions.get(project);
		if (d == null || stamps.get(project).longValue() != now) {
			d = now == -1 ? null : CProjectDescription.load(project);
			if (d == null) {
				descriptions.remove(project);
				return null;
			}
			descriptions.put(project, d);
			stamps.put(project, now);
		}
		return d;
	}

	/**
	 * Makes the description the project's one without saving it.
	 */
	public synchronized void setInitialDescription(IProject project, CProjectDescription d) {
		descriptions.put(project, d);
		stamps.put(project, stamp(project));
	}

	/**
	 * Saves the description in the project and tells the description listeners.
	 */
	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		CProjectDescription d = (CProjectDescription) description;
		CProjectDescription old = CProjectDescription.load(project);
		synchronized (this) {
			d.store();
			descriptions.put(project, d);
			stamps.put(project, stamp(project));
		}
		List<Delta> children = new ArrayList<Delta>();
		if (old != null) {
			for (ICConfigurationDescription c : d.getConfigurations()) {
				ICConfigurationDescription o = old.getConfigurationById(c.getId());
				if (o != null) {
					children.add(new Delta(c, o, new Delta[0]));
				}
			}
		}
		CProjectDescriptionEvent event = new CProjectDescriptionEvent(d, old,
				new Delta(null, null, children.toArray(new Delta[children.size()])));
		ICProjectDescriptionListener[] ls;
		synchronized (listeners) {
			ls = listeners.toArray(new ICProjectDescriptionListener[listeners.size()]);
		}
		for (ICProjectDescriptionListener l : ls) {
			l.handleEvent(event);
		}
	}

	/**
	 * Adds a listener told after each saved description.
	 */
	public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
		synchronized (listeners) {
			// eventTypes is ignored, so every listener gets every event; CDT delivers only the
			// requested types.
			listeners.add(listener);
		}
	}

	/**
	 * Removes a listener.
	 */
	public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * A change of the project (no settings) or of one configuration.
	 */
	private static class Delta implements ICDescriptionDelta {
		private final ICSettingObject newSetting;
		private final ICSettingObject oldSetting;
		private final Delta[] children;

		Delta(ICSettingObject newSetting, ICSettingObject oldSetting, Delta[] children) {
			this.newSetting = newSetting;
			this.oldSetting = oldSetting;
			this.children = children;
		}

		@Override
		public int getDeltaKind() {
			// Always CHANGED here; CDT also reports added and removed configurations.
			return CHANGED;
		}

		@Override
		public ICDescriptionDelta[] getChildren() {
			return children.clone();
		}

		@Override
		public ICSettingObject getNewSetting() {
			return newSetting;
		}

		@Override
		public ICSettingObject getOldSetting() {
			return oldSetting;
		}

		@Override
		public int getReorderedEntriesKinds() {
			return 0;
		}
	}
}
