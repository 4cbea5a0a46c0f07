/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Base of C project builders. {@link #make} runs make in a project's build directory with the
 * build environment of its active configuration, shows the output in the "CDT Build Console"
 * and turns compiler errors and warnings into problem markers.
 */
public abstract class ACBuilder extends IncrementalProjectBuilder {

	/** The default make command. */
	public static final String DEFAULT_MAKE = "make"; //$NON-NLS-1$
	/** Marker type of build problems. */
	public static final String PROBLEM_MARKER = "org.eclipse.cdt.core.problem"; //$NON-NLS-1$
	private static final Pattern DIAGNOSTIC = Pattern
			.compile("^(.+?):(\\d+):(?:\\d+:)?\\s*(fatal error|error|warning):\\s*(.*)$"); //$NON-NLS-1$

	/**
	 * Runs "command [-k] target" in the build directory of the project's active configuration.
	 *
	 * @param target the make target, or null/empty for make's default
	 * @param stopOnError false adds -k
	 * @return whether make exited with status 0
	 */
	public static boolean make(IProject project, String command, String target, boolean stopOnError,
			IProgressMonitor monitor) throws CoreException {
		ICProjectDescription d = CoreModel.getDefault().getProjectDescription(project);
		IConfiguration cfg = d == null ? null : ManagedBuildManager.getConfigurationForDescription(d.getActiveConfiguration());
		File dir = project.getLocation().toFile();
		if (cfg != null) {
			String path = VariablesPlugin.getDefault().getStringVariableManager()
					.performStringSubstitution(cfg.getBuilder().getBuildPath(), false);
			if (path.length() > 0) {
				dir = new File(path);
			}
		}
		List<String> cmd = new ArrayList<String>();
		for (String c : command.trim().split("\\s+")) { //$NON-NLS-1$
			cmd.add(c);
		}
		if (!stopOnError) {
			cmd.add("-k"); //$NON-NLS-1$
		}
		if (target != null && target.trim().length() > 0) {
			for (String t : target.trim().split("\\s+")) { //$NON-NLS-1$
				cmd.add(t);
			}
		}
		project.deleteMarkers(PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		MessageConsoleStream out = console().newMessageStream();
		out.println("**** Build of " + project.getName() + ": " + String.join(" ", cmd) + " in " + dir + " ****"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		int exit;
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
			Map<String, String> env = pb.environment();
			env.clear();
			env.putAll(ManagedBuildManager.getBuildEnvironment(cfg));
			Process p = pb.start();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line = r.readLine(); line != null; line = r.readLine()) {
					out.println(line);
					marker(project, dir, line);
					if (monitor != null && monitor.isCanceled()) {
						p.destroy();
					}
				}
			}
			exit = p.waitFor();
		} catch (IOException e) {
			out.println(e.getMessage());
			exit = -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			exit = -1;
		}
		out.println(exit == 0 ? "**** Build finished ****" : "**** Build failed: exit status " + exit + " ****"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (exit != 0) {
			IMarker m = project.createMarker(PROBLEM_MARKER);
			m.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			m.setAttribute(IMarker.MESSAGE, String.join(" ", cmd) + " failed with exit status " + exit); //$NON-NLS-1$ //$NON-NLS-2$
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return exit == 0;
	}

	private static void marker(IProject project, File dir, String line) throws CoreException {
		Matcher m = DIAGNOSTIC.matcher(line);
		if (!m.matches()) {
			return;
		}
		File f = new File(m.group(1));
		if (!f.isAbsolute()) {
			f = new File(dir, m.group(1));
		}
		IFile[] files = project.getWorkspace().getRoot().findFilesForLocationURI(f.toURI());
		IResource r = files.length > 0 ? files[0] : project;
		IMarker marker = r.createMarker(PROBLEM_MARKER);
		marker.setAttribute(IMarker.SEVERITY, m.group(3).equals("warning") ? IMarker.SEVERITY_WARNING //$NON-NLS-1$
				: IMarker.SEVERITY_ERROR);
		marker.setAttribute(IMarker.MESSAGE, m.group(4));
		marker.setAttribute(IMarker.LINE_NUMBER, Integer.parseInt(m.group(2)));
		marker.setAttribute(IMarker.LOCATION, new Path(m.group(1)).lastSegment());
	}

	private static synchronized MessageConsole console() {
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if ("CDT Build Console".equals(c.getName()) && c instanceof MessageConsole) { //$NON-NLS-1$
				return (MessageConsole) c;
			}
		}
		MessageConsole c = new MessageConsole("CDT Build Console", null); //$NON-NLS-1$
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { c });
		return c;
	}
}
