package com.torrazo.sbtgui.tests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrazo.sbtgui.project.importer.Importer;
import com.torrazo.sbtgui.project.importer.Nios2GCCBuiltinSpecsDetector;

import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * An imported application's first language settings provider is the Nios II built-in specs
 * detector, which runs nios2-elf-gcc of the tool chain and reads its include paths and macros.
 */
public class ToolChainTest {

	/**
	 * Runs even when an assertion fails, so the next test starts without this test's projects.
	 */
	@AfterEach
	void clean() throws Exception {
		Fixture.deleteProjects();
	}

	@Test
	public void builtinSpecsDetectorReadsTheCompiler() throws Exception {
		Fixture f = new Fixture();
		IProject app = new Importer().importProject(f.app.getPath(), "app", null);
		ICConfigurationDescription cfg = CCorePlugin.getDefault().getProjectDescription(app).getActiveConfiguration();
		// The detector must be the first provider, not only one of them.
		ILanguageSettingsProvider detector = ((ILanguageSettingsProvidersKeeper) cfg).getLanguageSettingProviders().get(0);
		assertEquals("altera.tool.Nios2GCCBuiltinSpecsDetector", detector.getId());
		// The message names the actual class, for when another class was registered under the
		// detector's id.
		assertTrue(detector instanceof Nios2GCCBuiltinSpecsDetector, detector.getClass().getName());

		// nios2-elf-gcc is on no PATH of the test: only the tool chain's environment supplies it
		List<ICLanguageSettingEntry> entries = detector.getSettingEntries(cfg, app, "org.eclipse.cdt.core.gcc");
		// Any include path will do, since the exact folders depend on where the tool chain is
		// installed.
		assertTrue(entries.stream().anyMatch(e -> e.getKind() == ICSettingEntry.INCLUDE_PATH), "include paths");
		// Any GCC defines __GNUC__, so finding it shows that the compiler's own output was read.
		assertTrue(entries.stream().anyMatch(e -> e.getKind() == ICSettingEntry.MACRO && e.getName().equals("__GNUC__")),
				"macros");
	}
}
