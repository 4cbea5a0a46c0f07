/*
 * Imports an existing directory as a workspace C/C++ project. The shorter importProject overloads
 * fill in defaults (managed, clean, no user makefile, the DEFAULT toolchain, and whether the
 * directory sits in the workspace) and pass them to the eight-argument form. That form creates and
 * opens the project, converts it to CDT, checks the Makefile, chooses a toolchain, adds natures
 * and clears include settings. It then may run a clean build, redirects scanner discovery through
 * updateScannerConfig and updateLanguageSettingsProvider, and adds make targets. The project is
 * registered as locked with the Controller singleton throughout, and the persistent build property
 * is updated only after the project is unlocked.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.core.utils.MakefileUtils;
import com.torrazo.sbtgui.core.utils.MakefileUtils.MakefileType;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.exception.SBTGUIException;
import com.torrazo.sbtgui.project.makefile.Controller;
import com.torrazo.sbtgui.project.makefile.NiosIIBuildPersistentProperty;
import com.torrazo.sbtgui.project.nature.SBTGUIAppNature;
import com.torrazo.sbtgui.project.nature.SBTGUIBspNature;
import com.torrazo.sbtgui.project.nature.SBTGUICustomAppNature;
import com.torrazo.sbtgui.project.nature.SBTGUILibNature;
import com.torrazo.sbtgui.project.nature.SBTGUIManagedNature;
import com.torrazo.sbtgui.project.nature.SBTGUINature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.build.core.scannerconfig.ScannerConfigBuilder;
import org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class Importer implements IImporter {

	/**
	 * Keys that m resolves into progress subtask labels and exception texts; NIOS_II also supplies
	 * the new name for the converted configuration.
	 */
	private enum Message {
		CREATE_ECLIPSE_PROJECT,
		PROJECTNAME_EXIST,
		OPENING_PROJECT,
		CONVERTING_TO_C,
		CANNOT_FIND_MAKEFILE_IN_ROOT,
		MAKEFILE_NOT_ALTERA_COMPATIBLE,
		UPDATE_PROJECT_NATURE,
		UPDATE_CONFIG_NAME,
		UPDATE_TOOLCHAIN,
		REMOVE_UNUSED_SYMBOLPATHS,
		CLEANING_PROJECT,
		NIOS_II,
		CANNOT_CREATE_PROJECT_IN_WORKSPACE,
		TOUCH,
		;
	}
	
	private Messages m = new Messages(Importer.class);

	/**
	 * Scanner-discovery provider whose run command updateScannerConfig rewrites.
	 */
	static final String BUILD_INFO_PROVIDER_ID = "specsFile";
	/**
	 * The host compiler commands that updateScannerConfig replaces: a command equal to GCC_PATH
	 * becomes NIOS2_ELF_GCC_PATH, and one equal to GPP_PATH becomes NIOS2_ELF_GPP_PATH.
	 */
	static final String GCC_PATH = "gcc";
	static final String GPP_PATH = "g++";
	static final String NIOS2_ELF_GCC_PATH = "nios2-elf-gcc";
	static final String NIOS2_ELF_GPP_PATH = "nios2-elf-g++";
	/**
	 * Provider ids that updateLanguageSettingsProvider puts ahead of the configuration's default
	 * providers.
	 */
	static final String NIOS2_BUILTIN_SPECS_DETECTOR_ID = "altera.tool.Nios2GCCBuiltinSpecsDetector";
	static final String NIOS2_BUILD_COMMAND_PARSER_ID = "altera.tool.Nios2GCCBuildCommandParser";

	@Override
	public IProject importProject(String dir, String name,
			IProgressMonitor monitor) throws SBTGUIException, IOException,
			CoreException, BuildException {
		// Defaults managed to true; the next overload supplies the remaining defaults.
		return importProject(dir, name, monitor, true);
	}

	@Override
	public IProject importProject(String dir, String name,
			IProgressMonitor monitor, boolean managed) throws SBTGUIException,
			IOException, CoreException, BuildException {
		// Defaults to a clean build, the directory's own Makefile and the DEFAULT toolchain.
		return importProject(dir, name, monitor, managed, true, false, IToolChainHelper.TOOLCHAIN.DEFAULT);
	}

	@Override
	public IProject importProject(String dir, String name,
			IProgressMonitor monitor, boolean managed, boolean clean,
			boolean userMakefile) throws SBTGUIException, IOException,
			CoreException, BuildException {
		
		return importProject(dir, name, monitor, managed, clean, userMakefile, IToolChainHelper.TOOLCHAIN.DEFAULT);
	}

	@Override
	public IProject importProject(String dir, String name,
			IProgressMonitor monitor, boolean managed, boolean clean,
			boolean userMakefile, IToolChainHelper.TOOLCHAIN useToolChain) throws SBTGUIException,
			IOException, CoreException, BuildException {
		// The directory counts as in the workspace only when its direct parent is the workspace
		// root: with root /ws, /ws/app gives true and /ws/a/app gives false.
		boolean isInWorkspace = new File(dir).getParentFile().equals(new File(ResourcesPlugin.getWorkspace().getRoot().getLocationURI()));
		return importProject(dir, name, monitor, managed, clean, userMakefile, useToolChain, isInWorkspace);
	}

	@Override
	public IProject importProject(String dir, String name,
			IProgressMonitor monitor, boolean managed, boolean clean,
			boolean userMakefile, IToolChainHelper.TOOLCHAIN useToolchain, boolean isInWorkspace) throws SBTGUIException,
			IOException, CoreException, BuildException{

		// A null monitor is replaced, so the later progress calls need no null checks.
		if (monitor == null)
			monitor = new NullProgressMonitor();

		monitor.subTask(m.getString(Message.CREATE_ECLIPSE_PROJECT));
		IProject project = null;
		// Inside the workspace the project takes the directory's name, and name is used only for
		// the description; outside it, the project takes name.
		if (isInWorkspace)
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(new File(dir).getName());
		else
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		
		// An existing project aborts the import before any file is deleted or any lock is taken.
		if (project.exists())
			throw new SBTGUIException(m.getString(Message.PROJECTNAME_EXIST));

		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		// Existing .project and .cproject files are removed first, so the project is built from
		// the description made here rather than from metadata already in the directory.
		if (new File(dir, ".project").exists())
			new File(dir, ".project").delete();
		if (new File(dir, ".cproject").exists())
			new File(dir, ".cproject").delete();
		// Only a project outside the workspace needs an explicit location; the canonical path
		// resolves relative segments and links.
		if (!isInWorkspace)
			description.setLocation(new Path(new File(dir).getCanonicalPath()));
		// The project stays locked from creation until just before the persistent property update;
		// an exception in between removes the project from the workspace, keeping its files, and unlocks it.
		Controller.getSingleton().addLockedProject(project);
		// Tells the finally block whether to roll back; it becomes false only after the last step
		// inside the try.
		boolean locked = true;
		try {
		project.create(description, monitor);
		monitor.worked(1);
		
		monitor.subTask(m.getString(Message.CREATE_ECLIPSE_PROJECT));
		project.open(monitor);
		monitor.worked(1);

		monitor.subTask(m.getString(Message.CONVERTING_TO_C));

		// Uses the managed-build configuration data provider, which the later ManagedBuildManager
		// calls read from.
		CCorePlugin.getDefault().convertProjectToNewCC(project, "org.eclipse.cdt.managedbuilder.core.configurationDataProvider",
				monitor);

		File makefile = new File(dir, "Makefile");
		File makefileDir = new File(dir);
		MakefileType makefileType = null;
		
		//Without a user-defined makefile, the project's Makefile must exist and be Altera compatible
		if (userMakefile == false) {
			if (makefile.exists() == false)
				throw new FileNotFoundException(m.getString(Message.CANNOT_FIND_MAKEFILE_IN_ROOT));
			// A null type means the Makefile is of no recognised kind. With a user makefile this
			// block is skipped, makefileType stays null, and the project later gets the custom app
			// nature.
			makefileType = MakefileUtils.extractType(makefile);
			if (makefileType == null && (userMakefile == false))
				throw new FileNotFoundException(m.getString(Message.MAKEFILE_NOT_ALTERA_COMPATIBLE));
		} 
		
		//Convert old style make project to new style
		if (ManagedBuilderCorePlugin.getDefault().isOldStyleMakeProject(project))
			ManagedBuilderCorePlugin.getDefault().convertOldStdMakeToNewStyle(project, monitor);
		monitor.worked(1);

		monitor.subTask(m.getString(Message.UPDATE_CONFIG_NAME));
		ICProjectDescription cProjectDescription = CCorePlugin.getDefault().getProjectDescription(project);
		// Renames the configuration produced by the conversion; when no configuration has this
		// name, nothing is renamed or saved.
		ICConfigurationDescription confDesc = cProjectDescription.getConfigurationByName("Preference Configuration");
		if (confDesc != null) {
			confDesc.setName(m.getString(Message.NIOS_II));
			CCorePlugin.getDefault().setProjectDescription(project, cProjectDescription);
		}
		monitor.worked(1);

		monitor.subTask(m.getString(Message.UPDATE_TOOLCHAIN));
		// make sure we have the right toolchain
		IToolChain[] toolchains = ManagedBuildManager.getRealToolChains();
		IToolChain toolChain = null;
		// A null choice is treated as DEFAULT.
		if (useToolchain == null)
			useToolchain = IToolChainHelper.TOOLCHAIN.DEFAULT;
		// see if we have to call the utility that determines the toolchain
		// type here.
		
		IToolChainHelper.TOOLCHAIN toolchain = useToolchain;
		IToolChainHelper tcHelper = new ToolChainHelper();
		// The Makefile decides the toolchain only when the caller left it at DEFAULT and no user
		// makefile is used; for example, passing MINGW_GCC4 keeps MINGW_GCC4.
		if (userMakefile == false)
		{
			if (useToolchain.equals(IToolChainHelper.TOOLCHAIN.DEFAULT)) {
				toolchain = tcHelper.getMakefileToolchain(new File(makefileDir, "Makefile"));
			}
		}
		
		// Takes the first real toolchain whose trimmed name equals the trimmed name mapped to the
		// chosen kind; only MINGW_GCC4 and LINUX_GCC4 are matched, so any other kind leaves
		// toolChain null and the configuration's toolchain unchanged.
		for ( IToolChain tc : toolchains )
		{
			if (tc.getName() == null) continue;

			if ( tc.getName().trim().equals(tcHelper.getToolchainMap().get(IToolChainHelper.TOOLCHAIN.MINGW_GCC4).trim()) 
					&& toolchain.equals(IToolChainHelper.TOOLCHAIN.MINGW_GCC4) )
			{
				toolChain = tc;
				break;
			}
			else if ( tc.getName().trim().equals(tcHelper.getToolchainMap().get(IToolChainHelper.TOOLCHAIN.LINUX_GCC4).trim()) 
					&& toolchain.equals(IToolChainHelper.TOOLCHAIN.LINUX_GCC4) )
			{
				toolChain = tc;
				break;
			}
		}

		if ( toolChain != null ) {
			// The replacement toolchain gets a child id derived from the matched one; managed
			// build is switched on for the change here and switched off on the builder further
			// down.
			String tcId = ManagedBuildManager.calculateChildId(toolChain.getId(), null);
			IConfiguration config = ManagedBuildManager.getConfigurationForDescription(cProjectDescription.getActiveConfiguration());
			
			config.setManagedBuildOn(true);
			config.getRootFolderInfo().changeToolChain(toolChain, tcId,
					toolChain.getName());
			CCorePlugin.getDefault().setProjectDescription(project, cProjectDescription);
		}

		monitor.subTask(m.getString(Message.UPDATE_PROJECT_NATURE));
		monitor.worked(1);
		// Every import gets the base nature. App and lib makefiles also get their own nature, and
		// the managed nature is added or removed according to managed. A BSP makefile gets only
		// its own nature, and a user makefile gets the custom app nature instead.
		SBTGUINature.addNature(project);
		if (userMakefile == false)
		{
			if(makefileType != null)
			{
				if(MakefileType.APP_MAKEFILE.equals(makefileType))
				{
					SBTGUIAppNature.addNature(project);
					if(managed)
					{
						SBTGUIManagedNature.addNature(project);
					}
					else
					{
						SBTGUIManagedNature.removeNature(project);
					}
				}
				else if(MakefileType.BSP_PRIVATE_MAKEFILE.equals(makefileType))
				{
					SBTGUIBspNature.addNature(project);
				}
				else if(MakefileType.LIB_MAKEFILE.equals(makefileType))
				{
					SBTGUILibNature.addNature(project);
					if(managed)
					{
						SBTGUIManagedNature.addNature(project);
					}
					else
					{
						SBTGUIManagedNature.removeNature(project);
					}
				}
			}
		}
		else
		{
			SBTGUICustomAppNature.addNature(project);
		}
		
		monitor.worked(1);

		if (project.hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature")) {
			if(toolchain.equals(IToolChainHelper.TOOLCHAIN.LINUX_GCC4))
			{

			}
			else if(toolchain.equals(IToolChainHelper.TOOLCHAIN.MINGW_GCC4))
			{

			}
		}

		// The default configuration's builder stops generating makefiles, so the project's own
		// Makefile is used, and it builds in the project's folder through the workspace_loc
		// variable.
		ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration()
				.getBuilder().setManagedBuildOn(false);
		ManagedBuildManager
				.getBuildInfo(project)
				.getDefaultConfiguration()
				.getBuilder()
				.setBuildPath(
						"${workspace_loc:/" + project.getFullPath() + "}");

		// Existing targets are recorded now, so the three targets added at the end are created
		// only when the project does not already define them.
		boolean mem_initExists = false;

		IMakeTarget[] targets = MakeCorePlugin.getDefault().getTargetManager()
				.getTargets(project);
		for (IMakeTarget target : targets)
		{
			if (target.getName().equals("mem_init_install"))
			{
				mem_initExists = true;
				break;
			}
		}

		boolean mem_initGenerateExists = false;
		for (IMakeTarget target : targets)
		{
			if (target.getName().equals("mem_init_generate"))
			{
				mem_initGenerateExists = true;
				break;
			}
		}

		boolean helpExists = false;
		for (IMakeTarget target : targets)
		{
			if (target.getName().equals("help"))
			{
				helpExists = true;
				break;
			}
		}

		monitor.worked(1);
		monitor.subTask(m.getString(Message.REMOVE_UNUSED_SYMBOLPATHS));

		confDesc = cProjectDescription.getConfigurationByName(m.getString(Message.NIOS_II));
		
		// In every configuration, the root folder's language settings lose their include paths and
		// include files, and nested resource descriptions are removed, leaving include information
		// to the discovery set up below.
		for(ICConfigurationDescription confDescI : cProjectDescription.getConfigurations())
		{
		  // clear the include settings of every language
		  for (ICLanguageSetting s : confDescI
		    .getRootFolderDescription().getLanguageSettings())
		  {
		   s.setSettingEntries(ICSettingEntry.INCLUDE_PATH,
		     new ICLanguageSettingEntry[] {});
		   s.setSettingEntries(ICSettingEntry.INCLUDE_FILE,
		     new ICLanguageSettingEntry[] {});
		   s.setSettingEntries(ICSettingEntry.INCLUDE_PATH,
		     new ICLanguageSettingEntry[] {});
		  }
		  for (ICResourceDescription res : confDescI
		    .getRootFolderDescription()
		    .getNestedResourceDescriptions())
		  {
		   confDescI.removeResourceDescription(res);
		  }
		}
		CoreModel.getDefault().setProjectDescription(project,
				cProjectDescription);
		monitor.worked(1);

		// The optional clean build runs before scanner discovery.
		if (clean) {
			monitor.subTask(m.getString(Message.CLEANING_PROJECT));
			project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
			monitor.worked(1);
		}

		// Discovery commands for the active configuration are rewritten before
		// ScannerConfigBuilder runs, so that run uses the rewritten commands.
		IConfiguration config = ManagedBuildManager
				.getConfigurationForDescription(cProjectDescription.getActiveConfiguration());
		ICfgScannerConfigBuilderInfo2Set builderInfoSet = CfgScannerConfigProfileManager.getCfgScannerConfigBuildInfo(config);
		this.updateScannerConfig(builderInfoSet);
		
		ScannerConfigBuilder.build(config,
				3, monitor);
		
		// The provider change and the earlier discovery changes are stored together by the
		// setProjectDescription call that follows.
		this.updateLanguageSettingsProvider(project, cProjectDescription);
		
		CCorePlugin.getDefault().setProjectDescription(project,
				cProjectDescription);
		
		monitor.subTask(m.getString(Message.TOUCH));
		// The workspace is refreshed so it matches files that the clean build or discovery changed
		// on disk.
		project.refreshLocal(IProject.DEPTH_INFINITE, monitor);
		monitor.worked(1);
		
		/*
		 * make sure discovery is off in the code analysis part we might discover
		 * if we mess with the language settings between builds.
		 */
		Platform.getPreferencesService().getRootNode().node("project").node(project.getName())
				.node("org.eclipse.cdt.codan.core").putBoolean("inEditor", false);
		
		/*
		 * Add make targets to project
		 */
		if (!mem_initExists && project.hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature"))
		{
			IMakeTarget makeTarget = MakeCorePlugin.getDefault().getTargetManager()
					.createTarget(project, "mem_init_install", "org.eclipse.cdt.build.MakeTargetBuilder");
			makeTarget.setStopOnError(true);
			makeTarget.setRunAllBuilders(false); // make sure the makfile target won't trigger other builders.
			makeTarget.setUseDefaultBuildCmd(false);
			makeTarget.setBuildAttribute(IMakeTarget.BUILD_TARGET, "mem_init_install");
			MakeCorePlugin.getDefault().getTargetManager().addTarget(project, makeTarget);
		}
		if (!mem_initGenerateExists && project.hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature"))
		{
			IMakeTarget makeTarget = MakeCorePlugin.getDefault().getTargetManager()
					.createTarget(project, "mem_init_generate", "org.eclipse.cdt.build.MakeTargetBuilder");
			makeTarget.setStopOnError(true);
			makeTarget.setRunAllBuilders(false); // make sure the makfile target won't trigger other builders.
			makeTarget.setUseDefaultBuildCmd(false);
			makeTarget.setBuildAttribute(IMakeTarget.BUILD_TARGET, "mem_init_generate");
			MakeCorePlugin.getDefault().getTargetManager().addTarget(project, makeTarget);
		}
		if (!helpExists && project.hasNature("com.torrazo.sbtgui.project.SBTGUIAppNature"))
		{
			IMakeTarget makeTarget = MakeCorePlugin.getDefault().getTargetManager()
					.createTarget(project, "help", "org.eclipse.cdt.build.MakeTargetBuilder");
			makeTarget.setStopOnError(true);
			makeTarget.setRunAllBuilders(false); // make sure the makfile target won't trigger other builders.
			makeTarget.setUseDefaultBuildCmd(false);
			makeTarget.setBuildAttribute(IMakeTarget.BUILD_TARGET, "help");
			MakeCorePlugin.getDefault().getTargetManager().addTarget(project, makeTarget);
		}
		
		// Unlocking must remain the last step inside the try, because anything that throws after
		// it would leave the project in the workspace with no rollback.
		Controller.getSingleton().removeLockedProject(project);
		locked = false;
		} finally {
			// Rollback removes the project from the workspace without deleting its contents, so
			// the user's directory survives. A failed delete is only printed, the lock is still
			// released, and the original exception continues.
			if (locked) {
				try {
					if (project.exists())
						project.delete(false, true, null);
				} catch (CoreException e) {
					e.printStackTrace();
				}
				Controller.getSingleton().removeLockedProject(project);
			}
		}
		try {
			// This runs after unlocking. A failure is rethrown wrapped in this package's
			// SBTGUIException, and the project stays in the workspace because the rollback no
			// longer applies.
			NiosIIBuildPersistentProperty.getSingleton().update(project);
		} catch (com.torrazo.sbtgui.core.exception.SBTGUIException e) {
			e.printStackTrace();
			throw new SBTGUIException(e);
		}
		return project;
	}

	/**
	 * For each context, a specsFile run command of "gcc" becomes "nios2-elf-gcc" and "g++" becomes
	 * "nios2-elf-g++"; save runs only after a change, and any other command or a null one is left
	 * alone because the constant is the receiver of equals.
	 */
	void updateScannerConfig(ICfgScannerConfigBuilderInfo2Set builderInfoSet) throws CoreException {
		for(CfgInfoContext infoContext : builderInfoSet.getInfoMap().keySet()) {
			IScannerConfigBuilderInfo2 buildInfo = builderInfoSet.getInfo(infoContext);
			if(GCC_PATH.equals(buildInfo.getProviderRunCommand(BUILD_INFO_PROVIDER_ID)))
			{
				buildInfo.setProviderRunCommand(BUILD_INFO_PROVIDER_ID, NIOS2_ELF_GCC_PATH);
				buildInfo.save();
			}
			else if(GPP_PATH.equals(buildInfo.getProviderRunCommand(BUILD_INFO_PROVIDER_ID)))
			{
				buildInfo.setProviderRunCommand(BUILD_INFO_PROVIDER_ID, NIOS2_ELF_GPP_PATH);
				buildInfo.save();
			}
		}
	}
	
	/**
	 * Builds the provider list with the two Nios2 ids first, followed by the active
	 * configuration's default provider ids, creates the providers and sets them on that
	 * configuration. The cast requires the configuration to implement
	 * ILanguageSettingsProvidersKeeper, and the caller must save the description afterwards.
	 */
	void updateLanguageSettingsProvider(IProject project, ICProjectDescription cProjectDescription) {
				
		List<String> providerIds = new ArrayList<String>();
		providerIds.add(NIOS2_BUILTIN_SPECS_DETECTOR_ID);
		providerIds.add(NIOS2_BUILD_COMMAND_PARSER_ID);
		
		ICConfigurationDescription cfgDescription = cProjectDescription.getActiveConfiguration();
		String[] oriPovidersIds = ((ILanguageSettingsProvidersKeeper)cfgDescription).getDefaultLanguageSettingsProvidersIds();
		providerIds.addAll(Arrays.asList(oriPovidersIds));

		String[] providerIdsArray = new String[providerIds.size()];
		providerIds.toArray(providerIdsArray);
		List<ILanguageSettingsProvider> defaultProviders = LanguageSettingsManager
				.createLanguageSettingsProviders(providerIdsArray);

 		((ILanguageSettingsProvidersKeeper)cfgDescription).setLanguageSettingProviders(defaultProviders);
 		
	}
}
