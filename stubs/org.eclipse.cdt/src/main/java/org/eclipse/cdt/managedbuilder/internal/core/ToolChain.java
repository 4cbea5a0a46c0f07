/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedIsToolChainSupported;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * A tool-chain read from a toolChain element of the buildDefinitions extension point, or a
 * configuration's tool-chain derived from one. Missing attributes are inherited from the
 * super-class.
 */
public class ToolChain implements IToolChain {

	private final String id;
	private final String name;
	private final String superClassId;
	private final IConfigurationElement element;
	private IConfigurationEnvironmentVariableSupplier supplier;

	/**
	 * A tool-chain of the extension point.
	 */
	public ToolChain(IConfigurationElement element) {
		this(element.getAttribute("id"), element.getAttribute("name"), element.getAttribute("superClass"), element); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * A tool-chain derived from the extension tool-chain superClassId.
	 */
	public ToolChain(String id, String name, String superClassId) {
		this(id, name, superClassId, null);
	}

	private ToolChain(String id, String name, String superClassId, IConfigurationElement element) {
		this.id = id;
		this.name = name;
		this.superClassId = superClassId;
		this.element = element;
	}

	private String attribute(String key) {
		return element == null ? null : element.getAttribute(key);
	}

	private Object create(String key) {
		try {
			return element.createExecutableExtension(key);
		} catch (CoreException e) {
			Platform.getLog(FrameworkUtil.getBundle(ToolChain.class)).log(e.getStatus());
			return null;
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name != null || getSuperClass() == null ? name : getSuperClass().getName();
	}

	@Override
	public IToolChain getSuperClass() {
		return superClassId == null ? null : ManagedBuildManager.getExtensionToolChain(superClassId);
	}

	@Override
	public String[] getOSList() {
		String os = attribute("osList"); //$NON-NLS-1$
		if (os != null) {
			return os.split(","); //$NON-NLS-1$
		}
		return getSuperClass() != null ? getSuperClass().getOSList() : new String[] { "all" }; //$NON-NLS-1$
	}

	@Override
	public synchronized IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier() {
		if (supplier == null && attribute("configurationEnvironmentSupplier") != null) { //$NON-NLS-1$
			supplier = (IConfigurationEnvironmentVariableSupplier) create("configurationEnvironmentSupplier"); //$NON-NLS-1$
		}
		if (supplier == null && getSuperClass() != null) {
			return getSuperClass().getEnvironmentVariableSupplier();
		}
		return supplier;
	}

	@Override
	public boolean isSupported() {
		if (attribute("isToolChainSupported") != null) { //$NON-NLS-1$
			// A new instance is created on every call; CDT creates it once per tool-chain.
			IManagedIsToolChainSupported s = (IManagedIsToolChainSupported) create("isToolChainSupported"); //$NON-NLS-1$
			return s != null && s.isSupported(this, Version.emptyVersion, null);
		}
		return getSuperClass() == null || getSuperClass().isSupported();
	}

	/**
	 * @return a value of the extension element, inherited from the super-class when unset
	 */
	public String getInheritedAttribute(String key) {
		String v = attribute(key);
		if (v == null && getSuperClass() instanceof ToolChain) {
			return ((ToolChain) getSuperClass()).getInheritedAttribute(key);
		}
		return v;
	}

	@Override
	public String toString() {
		return id;
	}
}
