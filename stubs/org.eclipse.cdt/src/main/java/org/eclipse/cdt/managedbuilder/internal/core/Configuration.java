/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * The managed-build view of a configuration description; what is set here is kept in that
 * description and saved with it.
 */
public class Configuration implements IConfiguration {

	private static final String TC_ID = "toolChain.id"; //$NON-NLS-1$
	private static final String TC_NAME = "toolChain.name"; //$NON-NLS-1$
	private static final String TC_SUPER = "toolChain.superClass"; //$NON-NLS-1$
	private static final String MANAGED = "managedBuildOn"; //$NON-NLS-1$
	private static final String BUILD_PATH = "buildPath"; //$NON-NLS-1$

	private final CConfigurationDescription description;

	/**
	 * @param description the configuration description the data is kept in
	 */
	public Configuration(CConfigurationDescription description) {
		this.description = description;
	}

	/**
	 * @return the configuration description
	 */
	public CConfigurationDescription getDescription() {
		return description;
	}

	@Override
	public String getId() {
		return description.getId();
	}

	@Override
	public String getName() {
		return description.getName();
	}

	@Override
	public IToolChain getToolChain() {
		String id = description.getValue(TC_ID, null);
		if (id == null) {
			return null;
		}
		String superClass = description.getValue(TC_SUPER, null);
		return superClass == null ? ManagedBuildManager.getExtensionToolChain(id)
				: new ToolChain(id, description.getValue(TC_NAME, null), superClass);
	}

	@Override
	public IFolderInfo getRootFolderInfo() {
		return new IFolderInfo() {
			@Override
			public void changeToolChain(IToolChain superClass, String id, String name) {
				// Only the id, name and super-class id are stored here, unlike CDT, whose
				// changeToolChain also creates the new tool-chain's tools and options.
				description.setValue(TC_ID, id);
				description.setValue(TC_NAME, name);
				description.setValue(TC_SUPER, superClass == null ? null : superClass.getId());
				if (superClass instanceof ToolChain) {
					description.setValue("defaultProviders", //$NON-NLS-1$
							((ToolChain) superClass).getInheritedAttribute("languageSettingsProviders")); //$NON-NLS-1$
				}
			}
		};
	}

	@Override
	public IBuilder getBuilder() {
		return new IBuilder() {
			@Override
			public boolean isManagedBuildOn() {
				return Boolean.parseBoolean(description.getValue(MANAGED, "true")); //$NON-NLS-1$
			}

			@Override
			public void setManagedBuildOn(boolean on) {
				description.setValue(MANAGED, Boolean.toString(on));
			}

			@Override
			public String getBuildPath() {
				// With no stored path this gives the project folder even when managed build is on,
				// whereas CDT then defaults to a subfolder named after the configuration.
				return description.getValue(BUILD_PATH,
						"${workspace_loc:" + description.getProjectDescription().getProject().getFullPath() + "}"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public void setBuildPath(String path) {
				description.setValue(BUILD_PATH, path);
			}
		};
	}

	@Override
	public void setManagedBuildOn(boolean on) {
		description.setValue(MANAGED, Boolean.toString(on));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Configuration && ((Configuration) o).description == description;
	}

	@Override
	public int hashCode() {
		return description.hashCode();
	}
}
