/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.make.internal.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A make target with its attributes.
 */
public class MakeTarget implements IMakeTarget {

	/**
	 * This stub's build never uses builderId or runAllBuilders and calls ACBuilder.make itself,
	 * unlike CDT, where building a target runs the project's builder of that id.
	 */
	private final IProject project;
	private final String name;
	private final String builderId;
	final Map<String, String> attributes = new HashMap<String, String>();
	boolean stopOnError = true;
	boolean runAllBuilders = true;
	boolean useDefaultBuildCmd = true;

	MakeTarget(IProject project, String name, String builderId) {
		this.project = project;
		this.name = name;
		this.builderId = builderId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public String getTargetBuilderID() {
		return builderId;
	}

	@Override
	public void setBuildAttribute(String key, String value) {
		attributes.put(key, value);
	}

	@Override
	public String getBuildAttribute(String key, String def) {
		String v = attributes.get(key);
		return v == null ? def : v;
	}

	@Override
	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}

	@Override
	public void setRunAllBuilders(boolean runAllBuilders) {
		this.runAllBuilders = runAllBuilders;
	}

	@Override
	public void setUseDefaultBuildCmd(boolean useDefault) {
		this.useDefaultBuildCmd = useDefault;
	}

	@Override
	public void build(IProgressMonitor monitor) throws org.eclipse.core.runtime.CoreException {
		String command = useDefaultBuildCmd ? ACBuilder.DEFAULT_MAKE : getBuildAttribute(BUILD_COMMAND, ACBuilder.DEFAULT_MAKE);
		ACBuilder.make(project, command, getBuildAttribute(BUILD_TARGET, name), stopOnError, monitor);
	}

	@Override
	public String toString() {
		return name;
	}
}
