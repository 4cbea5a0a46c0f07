/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A make target of a project: "make &lt;target&gt;" run in the project's build directory.
 */
public interface IMakeTarget {

	/** Attribute: the make target to build. */
	String BUILD_TARGET = "org.eclipse.cdt.make.core.buildTarget"; //$NON-NLS-1$
	/** Attribute: the make command used when the default build command is off. */
	String BUILD_COMMAND = "org.eclipse.cdt.make.core.buildCommand"; //$NON-NLS-1$

	/**
	 * @return the target's name
	 */
	String getName();

	/**
	 * @return the project of the target
	 */
	IProject getProject();

	/**
	 * @return the builder id given at creation
	 */
	String getTargetBuilderID();

	/**
	 * Sets an attribute (BUILD_TARGET, BUILD_COMMAND).
	 */
	void setBuildAttribute(String name, String value) throws CoreException;

	/**
	 * @return the attribute, or def when unset
	 */
	String getBuildAttribute(String name, String def);

	/**
	 * Whether make stops at the first error (else it runs with -k).
	 */
	void setStopOnError(boolean stopOnError) throws CoreException;

	/**
	 * Whether the project's other builders run too.
	 */
	void setRunAllBuilders(boolean runAllBuilders);

	/**
	 * Whether "make" is run (true) or the BUILD_COMMAND attribute.
	 */
	void setUseDefaultBuildCmd(boolean useDefault) throws CoreException;

	/**
	 * Runs make for the target in the project's build directory.
	 */
	void build(IProgressMonitor monitor) throws CoreException;
}
