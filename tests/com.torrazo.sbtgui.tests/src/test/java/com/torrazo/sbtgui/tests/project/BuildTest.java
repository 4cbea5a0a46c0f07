/*
 * Imports a BSP and an application from folders that Fixture generates, then runs Eclipse builds
 * of the application and checks files on disk, the tool call log and CDT problem markers. The
 * first test takes one project through a full build, a repeated build, a broken source file and a
 * clean build, in that order, because each step relies on the files the one before it left. The
 * second test checks that the Nios II Linux GCC4 tool chain is offered, that its environment
 * supplier puts the kit's compiler folders at the front of PATH, and that the build environment
 * starts with that PATH. Every workspace project is deleted after each test.
 */
package com.torrazo.sbtgui.tests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.project.importer.Importer;
import com.torrazo.sbtgui.project.toolchain.Nios2LinuxGcc4ConfigurationEnvironmentSupplier;

import java.io.File;
import java.util.Arrays;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Project > Build of an imported application, and the tool chain's environment.
 */
public class BuildTest {

	/**
	 * Deleting every project frees the names "bsp" and "app" for the next test's import.
	 */
	@AfterEach
	void clean() throws Exception {
		Fixture.deleteProjects();
	}

	/**
	 * Maps the project's active CDT configuration description to its managed-build configuration,
	 * which the environment supplier and getBuildEnvironment take.
	 */
	static IConfiguration config(IProject project) {
		return ManagedBuildManager.getConfigurationForDescription(
				CCorePlugin.getDefault().getProjectDescription(project).getActiveConfiguration());
	}

	@Test
	public void buildImportedApplication() throws Exception {
		Fixture f = new Fixture();
		// The BSP is imported as a project too, beside the application whose Makefile was
		// generated against ../bsp; the returned BSP project is not kept.
		new Importer().importProject(f.bsp.getPath(), "bsp", null);
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);

		// nios2-elf-gcc is on no PATH of the test: only the tool chain's environment supplies it
		int before = Fixture.calls().length();
		// The log length taken just above marks where this test's calls begin, so callsIn later
		// reads only lines added after it.
		app.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(new File(f.app, "app.elf").isFile(), "make made the ELF");
		// the build's outputs (ELF, objects, dependency files) do not join the Makefile's sources
		Fixture.waitUntil("jobs done", () -> Job.getJobManager().isIdle());
		// Waiting until the job manager is idle lets work that follows the build finish first;
		// callsIn keeps only lines whose tab-delimited folder field is the application folder, and
		// those lines become the failure message.
		assertFalse(Fixture.callsIn(before, f.app).contains("--add-src-files"), Fixture.callsIn(before, f.app));
		// No problem marker of any severity may sit anywhere under the project after a good build.
		assertEquals(0, app.findMarkers(ACBuilder.PROBLEM_MARKER, true, IResource.DEPTH_INFINITE).length);
		// nothing changed: the ELF is not linked again
		long linked = new File(f.app, "app.elf").lastModified();
		// A pause of over a second means a relink would change the modification time even where it
		// is stored in whole seconds.
		Thread.sleep(1100);
		app.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertEquals(linked, new File(f.app, "app.elf").lastModified());

		Fixture.write(new File(f.app, "answer.c"), "int answer(void) { return 42 }\n");
		app.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IMarker[] problems = app.findMarkers(ACBuilder.PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		// getAttribute with default 0 means a marker without severity or line number never
		// matches.
		assertTrue(Arrays.stream(problems).anyMatch(m -> m.getResource().getName().equals("answer.c")
				&& m.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR
				&& m.getAttribute(IMarker.LINE_NUMBER, 0) == 1), "compile error marked on answer.c");

		// CLEAN_BUILD runs after the failed build; only the absence of the ELF is checked.
		app.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
		assertFalse(new File(f.app, "app.elf").exists(), "clean removed the ELF");
	}

	@Test
	public void toolChainEnvironment() throws Exception {
		Fixture f = new Fixture();
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		IConfiguration config = config(app);
		IToolChain linux = ManagedBuildManager.getExtensionToolChain("altera.nios2.linux.gcc4");
		// contains compares with equals, so the extension tool chain itself must be among the real
		// tool chains.
		assertTrue(Arrays.asList(ManagedBuildManager.getRealToolChains()).contains(linux), "supported");

		// SOPC_KIT_NIOS2 must be set, since new File(null) throws a NullPointerException; the
		// canonical path puts the expected prefix in resolved form.
		String kit = new File(System.getenv("SOPC_KIT_NIOS2")).getCanonicalPath();
		String path = new Nios2LinuxGcc4ConfigurationEnvironmentSupplier().getVariable("PATH", config, null)
				.getValue();
		// With a kit at /opt/k, PATH must begin
		// "/opt/k/bin/gnu/H-x86_64-pc-linux-gnu/bin:/opt/k/sdk2/bin:/opt/k/bin", compiler folder
		// first.
		assertTrue(path.startsWith(kit + "/bin/gnu/H-x86_64-pc-linux-gnu/bin:" + kit + "/sdk2/bin:" + kit + "/bin"),
				path);
		// The build environment may add entries after it, so only its start must equal the
		// supplier's whole value.
		assertTrue(ManagedBuildManager.getBuildEnvironment(config).get("PATH").startsWith(path), "build PATH");
	}
}
