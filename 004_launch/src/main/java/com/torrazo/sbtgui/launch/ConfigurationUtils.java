/*
 * Copies launch settings between an Eclipse launch configuration's string-keyed attributes and
 * three model objects: simulator file paths, a console connection choice and ELF query settings.
 * The syncModelToLaunchConfiguration overloads read attributes into a model. The
 * syncLaunchConfigurationToModel overloads write model values into a working copy, first asking
 * isConfigAndModelInSync so that a configuration that already matches is left untouched. Writes go
 * through areValuesDifferent, so an attribute is set only when its value changes, and ELF settings
 * are also compared with the model's defaults so that default values are removed rather than
 * stored. Static listener lists let removeAllListeners detach tab listeners from the three shared
 * model instances and addAllListeners reattach them later, in that order.
 */
package com.torrazo.sbtgui.launch;

import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.IModelSimModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ModelSimModel;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Has only static members, so callers use it without an instance; the three listener lists below
 * are static state shared by every caller of removeAllListeners and addAllListeners.
 */
public final class ConfigurationUtils {
	/**
	 * Returned by getNios2ConsoleConnectedByteStreamId when the launch is null or lacks the device
	 * ID attribute. Callers can compare the result against this constant because a real id is
	 * built by joining attribute text.
	 */
	public static final String BYTE_STREAM_DEVICE_ID_NOT_FOUND = "BYTE_STREAM_DEVICE_ID_NOT_FOUND"; //$NON-NLS-1$
	/**
	 * Returned by getNios2ConnectedProcessorId when the launch is null or lacks the processor
	 * device index attribute.
	 */
	public static final String PROCESSOR_DEVICE_ID_NOT_FOUND = "PROCESSOR_DEVICE_ID_NOT_FOUND"; //$NON-NLS-1$

	/**
	 * Writes the model's two File paths into the working copy as File.getPath strings. It returns
	 * at once when isConfigAndModelInSync finds both keys present and equal. A null File gives a
	 * null model value: against an absent or empty stored value this counts as equal and nothing
	 * is written, while against a non-empty stored value null is passed to setAttribute.
	 */
	public static void syncLaunchConfigurationToModel(ILaunchConfigurationWorkingCopy configuration, IModelSimModel model) throws CoreException {
		if (isConfigAndModelInSync(configuration, model)) return;

		String modelValue = null;
		if (model.getModelSimPath() != null) {
			modelValue = model.getModelSimPath().getPath();
		}
	    // The "" default makes a missing key and an empty stored value behave the same when
	    // compared with the model path.
	    String configValue = configuration.getAttribute("modelSimPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (areValuesDifferent(modelValue, configValue)) {
        	configuration.setAttribute("modelSimPath", modelValue); //$NON-NLS-1$
        }
        
        modelValue = null;
        if (model.getSpdPath() != null) {
        	modelValue = model.getSpdPath().getPath();
        }
	    configValue = configuration.getAttribute("spdPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (areValuesDifferent(modelValue, configValue)) {
        	configuration.setAttribute("spdPath", modelValue); //$NON-NLS-1$
        }
    }

	/**
	 * Reads the configuration into the model, whatever the method name suggests. Each path
	 * attribute that is present is wrapped in a new File and set on the model. A key that is
	 * absent leaves the model's current value unchanged. A stored empty string becomes new
	 * File("") and is not skipped.
	 */
	public static void syncModelToLaunchConfiguration(ILaunchConfiguration configuration, IModelSimModel model) throws CoreException {
		if (configuration.hasAttribute("modelSimPath")) { //$NON-NLS-1$
			String modelsimPath = configuration.getAttribute("modelSimPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
			model.setModelSimPath(new File(modelsimPath));
		}
		if (configuration.hasAttribute("spdPath")) { //$NON-NLS-1$
			String csvPath = configuration.getAttribute("spdPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
	        model.setSpdPath(new File(csvPath));
		}
    }


	/**
	 * Writes six boolean flags and six connection strings from the model into the working copy.
	 * The whole method is skipped when isConfigAndModelInSync reports that all twelve keys are
	 * present and equal. Otherwise each key is set only when areValuesDifferent finds a change, so
	 * unchanged keys are not rewritten and do not mark the working copy with redundant values.
	 */
	public static void syncLaunchConfigurationToModel(ILaunchConfigurationWorkingCopy configuration, ISystemConsoleConnectionModel model) throws CoreException {
		if (isConfigAndModelInSync(configuration, model)) return;

		Boolean bModelValue = model.getAcceptBadSysId();
        // An absent key reads as false here. A model value of false therefore matches a missing
        // key and nothing is written, while true is written.
        Boolean bConfigValue = configuration.getAttribute("acceptBadSysId", false);  //$NON-NLS-1$
        if (areValuesDifferent(bModelValue, bConfigValue)) {
        	configuration.setAttribute("acceptBadSysId", bModelValue.booleanValue());  //$NON-NLS-1$
        }

        bModelValue = model.getAcceptBadTimestamp();
        bConfigValue = configuration.getAttribute("acceptBadTimestamp", false);  //$NON-NLS-1$
        if (areValuesDifferent(bModelValue, bConfigValue)) {
            configuration.setAttribute("acceptBadTimestamp", bModelValue.booleanValue());  //$NON-NLS-1$
        }

        bModelValue = model.getRunProgram();
        bConfigValue = configuration.getAttribute("runProgram", false);  //$NON-NLS-1$
        if (areValuesDifferent(bModelValue, bConfigValue)) {
            configuration.setAttribute("runProgram", bModelValue.booleanValue());  //$NON-NLS-1$
        }

        bModelValue = model.getDownloadProgram();
        bConfigValue = configuration.getAttribute("downloadProgram", false);  //$NON-NLS-1$
        if (areValuesDifferent(bModelValue, bConfigValue)) {
            configuration.setAttribute("downloadProgram", bModelValue.booleanValue());  //$NON-NLS-1$
        }

        bModelValue = model.getResetHardware();
        bConfigValue = configuration.getAttribute("resetHardware", false);  //$NON-NLS-1$
        if (areValuesDifferent(bModelValue, bConfigValue)) {
            configuration.setAttribute("resetHardware", bModelValue.booleanValue());  //$NON-NLS-1$
        }

        bModelValue = model.getDisableNios2ConsoleView();
        bConfigValue = configuration.getAttribute("disableNios2ConsoleView", false); //$NON-NLS-1$
        if (areValuesDifferent(bModelValue, bConfigValue)) {
            configuration.setAttribute("disableNios2ConsoleView", bModelValue.booleanValue()); //$NON-NLS-1$
        }

        // String settings read "" when absent, and the string overload of areValuesDifferent
        // treats that as equal to a null model value, so a null model string never overwrites a
        // missing key.
        String modelValue = model.getProcessorCableName();
	    String configValue = configuration.getAttribute("processorCableName", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (areValuesDifferent(modelValue, configValue)) {
        	configuration.setAttribute("processorCableName", modelValue); //$NON-NLS-1$
        }

        modelValue = model.getProcessorDeviceIndex();
        configValue = configuration.getAttribute("processorDeviceIndex", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (areValuesDifferent(modelValue, configValue)) {
        	configuration.setAttribute("processorDeviceIndex", modelValue); //$NON-NLS-1$
        }

        modelValue = model.getProcessorInstanceId();
        configValue = configuration.getAttribute("processorInstanceId", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (areValuesDifferent(modelValue, configValue)) {
        	configuration.setAttribute("processorInstanceId", modelValue); //$NON-NLS-1$
        }

        modelValue = model.getByteStreamDeviceCableName();
        configValue = configuration.getAttribute("byteStreamDeviceCableName", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (areValuesDifferent(modelValue, configValue)) {
        	configuration.setAttribute("byteStreamDeviceCableName", modelValue); //$NON-NLS-1$
        }

        modelValue = model.getByteStreamDeviceDeviceID();
        configValue = configuration.getAttribute("byteStreamDeviceDeviceID", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (areValuesDifferent(modelValue, configValue)) {
        	configuration.setAttribute("byteStreamDeviceDeviceID", modelValue); //$NON-NLS-1$
        }

        modelValue = model.getByteStreamDeviceInstanceID();
        configValue = configuration.getAttribute("byteStreamDeviceInstanceID", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (areValuesDifferent(modelValue, configValue)) {
        	configuration.setAttribute("byteStreamDeviceInstanceID", modelValue); //$NON-NLS-1$
        }
	}

	/**
	 * Compares two strings, treating null and "" as equal in either order and null as equal to
	 * null. For example, (null, "") gives false; (null, "x") reaches the configValue branch, where
	 * "x".equals(null) is false, so it gives true; ("a", "a") gives false.
	 */
	private static boolean areValuesDifferent(String modelValue, String configValue) {
        if (modelValue == null &&     // if null and config key is blank
            configValue != null &&
            configValue.equals("")) return false; //$NON-NLS-1$

        if (configValue == null &&    // if null and model key is blank
            modelValue != null &&
            modelValue.equals("")) return false; //$NON-NLS-1$

        if (configValue == null && modelValue == null) return false;

        if (configValue != null) return (! configValue.equals(modelValue));
        if (modelValue != null) return (! modelValue.equals(configValue));
        return false;
    }

	/**
	 * Boolean comparison in which null equals only null. Unlike the string overload there is no
	 * blank rule, so (null, FALSE) gives true and (FALSE, FALSE) gives false.
	 */
	private static boolean areValuesDifferent(Boolean value1, Boolean value2) {
        if (value1 == null && value2 == null) return false;
        if (value1 == null && value2 != null) return true;
        if (value2 == null && value1 != null) return true;
        return (! value1.equals(value2));
    }

	/**
	 * Reads the configuration into the connection model. The six connection strings are read
	 * first, with absent keys giving "". The flags are then set directly, with runProgram and
	 * downloadProgram taking true when absent and the other four taking false. The write and
	 * compare methods read these keys with a false default, so an absent key counts as false
	 * there.
	 */
	public static void syncModelToLaunchConfiguration(ILaunchConfiguration configuration, ISystemConsoleConnectionModel model) throws CoreException {
        /* PROC_PAGE */
        String cpuCable = configuration.getAttribute("processorCableName", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String cpuDeviceIndex = configuration.getAttribute("processorDeviceIndex", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String cpuInstanceId = configuration.getAttribute("processorInstanceId", ""); //$NON-NLS-1$ //$NON-NLS-2$

        /* SYSTEM_ID_PAGE */
        String byteStreamDeviceCable = configuration.getAttribute("byteStreamDeviceCableName", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String byteStreamDeviceDeviceIndex = configuration.getAttribute("byteStreamDeviceDeviceID", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String byteStreamDeviceInstanceId = configuration.getAttribute("byteStreamDeviceInstanceID", ""); //$NON-NLS-1$ //$NON-NLS-2$

        /* BUTTON_OPTION_PAGE */
        model.setAcceptBadSysId(configuration.getAttribute("acceptBadSysId", false)); //$NON-NLS-1$
        model.setAcceptBadTimestamp(configuration.getAttribute("acceptBadTimestamp", false)); //$NON-NLS-1$
        model.setResetHardware(configuration.getAttribute("resetHardware", false)); //$NON-NLS-1$
        model.setRunProgram(configuration.getAttribute("runProgram", true)); //$NON-NLS-1$
        model.setDownloadProgram(configuration.getAttribute("downloadProgram", true)); //$NON-NLS-1$
        model.setDisableNios2ConsoleView(configuration.getAttribute("disableNios2ConsoleView", false)); //$NON-NLS-1$


        // The six connection strings reach the model in one call rather than through separate
        // setters, so the processor and byte stream choices are handed over together after all the
        // flags are set.
        model.setConnectionChoice(cpuCable, cpuDeviceIndex, cpuInstanceId, byteStreamDeviceCable,
                byteStreamDeviceDeviceIndex, byteStreamDeviceInstanceId);
    }


	/**
	 * Reads ELF settings from the configuration into the model. The project list and selected
	 * project are set first, then each attribute that is present replaces the model's value, and
	 * absent attributes leave it unchanged. Any exception is logged through Activator.log and
	 * swallowed, so a failure partway leaves the model partly updated and the caller is not told.
	 */
	public static void syncModelToLaunchConfiguration(ILaunchConfiguration configuration, IElfQueryModel model, Boolean bModelSimLaunch) {
        try {
            // Runs before the selected project is set, so the model already holds the project name
            // list when it receives the chosen name.
            setAvailableProjects(model);
            setSelectedProject(configuration, model, bModelSimLaunch);

            if (configuration.hasAttribute("enableElfUserFile")) {  //$NON-NLS-1$
            	Boolean value = configuration.getAttribute("enableElfUserFile", false); //$NON-NLS-1$
            	model.setEnableElfUserFile(value);
            }

            if (configuration.hasAttribute("elfUserFile")) {  //$NON-NLS-1$
                String fileName = configuration.getAttribute("elfUserFile", ""); //$NON-NLS-1$ //$NON-NLS-2$
                File file = new File(fileName);
                // The user ELF path is applied only when the file exists on disk. A path to a file
                // that no longer exists leaves the model's previous file in place.
                if (file.exists()) {
                    model.setElfUserFile(file);
                }
            }
            if (configuration.hasAttribute("elfCpuName")) {  //$NON-NLS-1$
                String launchCpu = configuration.getAttribute("elfCpuName", ""); //$NON-NLS-1$ //$NON-NLS-2$
                model.setElfCpuName(launchCpu);
            }
            if (configuration.hasAttribute("enableJdiFromElf")) { //$NON-NLS-1$
                // The true default is never used here because of the hasAttribute guard; a present
                // attribute always supplies its stored value.
                Boolean enableJdiFromElf = configuration.getAttribute("enableJdiFromElf", true);  //$NON-NLS-1$
                model.setEnableJdiFromElf(enableJdiFromElf);
            }
            if (configuration.hasAttribute("userQpfFile")) { //$NON-NLS-1$
            	String launchQpf = configuration.getAttribute("userQpfFile", ""); //$NON-NLS-1$ //$NON-NLS-2$
            	model.setUserQpfFile(launchQpf);
            }
            if (configuration.hasAttribute("elfQuartusProjectDir")) { //$NON-NLS-1$
            	String launchQuartusProj = configuration.getAttribute("elfQuartusProjectDir", ""); //$NON-NLS-1$ //$NON-NLS-2$
            	model.setElfQuartusProjectDir(launchQuartusProj);
            }
            if (configuration.hasAttribute("elfSimulationEnabled")) {  //$NON-NLS-1$
                Boolean value = configuration.getAttribute("elfSimulationEnabled", false); //$NON-NLS-1$
                model.setElfSimulationEnabled(value);
            }
            if (configuration.hasAttribute("elfQsysGeneratedSystem")) {  //$NON-NLS-1$
                Boolean value = configuration.getAttribute("elfQsysGeneratedSystem", false); //$NON-NLS-1$
                model.setElfQsysGeneratedSystem(value);
            }
            if (configuration.hasAttribute("elfProfilingEnabled")) {  //$NON-NLS-1$
                model.setElfProfilingEnabled(configuration.getAttribute("elfProfilingEnabled", false)); //$NON-NLS-1$
            }
            if (configuration.hasAttribute("elfStderrDevice")) {  //$NON-NLS-1$
                model.setElfStderrDevice(configuration.getAttribute("elfStderrDevice", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (configuration.hasAttribute("elfStdoutDevice")) {  //$NON-NLS-1$
                model.setElfStdoutDevice(configuration.getAttribute("elfStdoutDevice", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (configuration.hasAttribute("elfStdinDevice")) {  //$NON-NLS-1$
                model.setElfStdinDevice(configuration.getAttribute("elfStdinDevice", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (configuration.hasAttribute("elfSysIdBase")) {  //$NON-NLS-1$
                model.setElfSysIdBase(configuration.getAttribute("elfSysIdBase", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (configuration.hasAttribute("elfSysIdHash")) {  //$NON-NLS-1$
                model.setElfSysIdHash(configuration.getAttribute("elfSysIdHash", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (configuration.hasAttribute("elfSysIdTimeStamp")) {  //$NON-NLS-1$
                model.setElfSysIdTimeStamp(configuration.getAttribute("elfSysIdTimeStamp", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (configuration.hasAttribute("elfSystemName")) {  //$NON-NLS-1$
                model.setElfSystemName(configuration.getAttribute("elfSystemName", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (Exception e) {
            Activator.log(e);
        }
    }

    /**
     * Collects the element name of each C project from LaunchUtils.getCProjects into a new list,
     * keeping that order, and hands the list to the model. A CModelException is logged and the
     * model's list is left unchanged.
     */
    public static void setAvailableProjects(IElfQueryModel model) {
        try {
            ICProject[] projects = LaunchUtils.getCProjects();
            List<String> projectNames = new ArrayList<String>();
            for (ICProject project : projects) {
                projectNames.add(project.getElementName());
            }
            model.setProjectNames(projectNames);
        } catch (CModelException e) {
            Activator.log(e);
        }
    }

    /**
     * Chooses the project name from the configuration's CDT project attribute. When that is empty
     * it falls back to the workbench-selected project, but only if a C project with exactly the
     * same name exists. If neither applies the name stays "". The model then receives the name,
     * and LaunchUtils.setElfModelElfLocation receives it together with the launch-type flag.
     */
    public static void setSelectedProject(ILaunchConfiguration configuration, IElfQueryModel model, Boolean bModelSimLaunch) throws CoreException {
        String projectName = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Queried before the empty check, so this runs even when the configuration already names a
        // project.
        IProject selectedProject = LaunchUtils.getSelectedProject();
        if (projectName.equals("")) { //$NON-NLS-1$
            try {
                if (selectedProject != null) {
                    ICProject[] projects = LaunchUtils.getCProjects();
                    if (projects != null) {
                        for (ICProject project : projects) {
                            // Matching is by exact name, and the loop stops at the first C project
                            // whose name equals the selected project's name.
                            if (project.getElementName().equals(selectedProject.getName())) {
                                projectName = project.getElementName();
                                break;
                            }
                        }
                    }
                }
            } catch (CoreException e1) {
                // A CoreException while listing projects is logged and the name stays "", which is
                // still passed to the model and to setElfModelElfLocation.
                Activator.log(e1);
            }
        }
        model.setProjectName(projectName);
        LaunchUtils.setElfModelElfLocation(projectName, bModelSimLaunch);
    }


	/**
	 * Writes ELF settings from the model into the working copy. Nothing happens when the
	 * configuration is already in sync or when the model's defaults map is empty. Each setting is
	 * compared with its default: a non-default value is stored, and a value equal to the default
	 * removes the key, so the configuration keeps only overrides. The project name and program
	 * file keys are then compared directly. Any exception is logged and swallowed.
	 */
	public static void syncLaunchConfigurationToModel(ILaunchConfigurationWorkingCopy configuration, IElfQueryModel model) throws CoreException {
		if (isConfigAndModelInSync(configuration, model)) return;

		Map<String, String> elfDefaults = model.getElfDefaults();
		// With an empty defaults map this returns before the project name and program file keys
		// are written too.
		if (elfDefaults.size() == 0) return;

		try {
			// enableJdiFromElf and enableElfUserFile use fixed default text ("true" and "false")
			// rather than entries from the defaults map.
			String defaultValue = "true";
			Boolean bModelValue = model.getEnableJdiFromElf();
			String configKey = "enableJdiFromElf";
			updateConfigurationValue(configuration, defaultValue, bModelValue, configKey);

			defaultValue = elfDefaults.get("qpf");
			String modelValue = model.getUserQpfFile();
			configKey = "userQpfFile";
			// A missing "qpf" default becomes "", so a new, existing qpf file is added. For
			// example, a default of "" and a model path "/p/a.qpf" with the key absent gives a
			// write. The quartus_project default below is passed as is, and when it is null an
			// absent key is never added.
			updateConfigurationFileValue(configuration, defaultValue == null ? "" : defaultValue, modelValue, configKey);

			defaultValue = elfDefaults.get("quartus_project");
			modelValue = model.getElfQuartusProjectDir();
			configKey = "elfQuartusProjectDir";
			updateConfigurationFileValue(configuration, defaultValue, modelValue, configKey);

			defaultValue = elfDefaults.get("simulation");
			bModelValue = model.getElfSimulationEnabled();
			configKey = "elfSimulationEnabled";
			updateConfigurationValue(configuration, defaultValue, bModelValue, configKey);

			defaultValue = elfDefaults.get("qsys");
			bModelValue = model.getElfQsysGeneratedSystem();
			configKey = "elfQsysGeneratedSystem";
			updateConfigurationValue(configuration, defaultValue, bModelValue, configKey);

			defaultValue = "false";
			bModelValue = model.getEnableElfUserFile();
			configKey = "enableElfUserFile";
			updateConfigurationValue(configuration, defaultValue, bModelValue, configKey);

		    defaultValue = elfDefaults.get("profiling");
			bModelValue = model.getElfProfilingEnabled();
			configKey = "elfProfilingEnabled";
			updateConfigurationValue(configuration, defaultValue, bModelValue, configKey);

			defaultValue = elfDefaults.get("cpu");
		    modelValue = model.getElfCpuName();
			configKey = "elfCpuName";
			// String settings go through updateConfigurationValue, which leaves the key untouched
			// when either the default or the model value is null.
			updateConfigurationValue(configuration, defaultValue, modelValue, configKey);

			defaultValue = elfDefaults.get("stderr");
		    modelValue = model.getElfStderrDevice();
			configKey = "elfStderrDevice";
			updateConfigurationValue(configuration, defaultValue, modelValue, configKey);

			defaultValue = elfDefaults.get("stdout");
		    modelValue = model.getElfStdoutDevice();
			configKey = "elfStdoutDevice";
			updateConfigurationValue(configuration, defaultValue, modelValue, configKey);

			defaultValue = elfDefaults.get("stdin");
		    modelValue = model.getElfStdinDevice();
			configKey = "elfStdinDevice";
			updateConfigurationValue(configuration, defaultValue, modelValue, configKey);

			defaultValue = elfDefaults.get("sysid_base");
		    modelValue = model.getElfSysIdBase();
			configKey = "elfSysIdBase";
			updateConfigurationValue(configuration, defaultValue, modelValue, configKey);

			defaultValue = elfDefaults.get("sysid_hash");
		    modelValue = model.getElfSysIdHash();
			configKey = "elfSysIdHash";
			updateConfigurationValue(configuration, defaultValue, modelValue, configKey);

			defaultValue = elfDefaults.get("sysid_timestamp");
		    modelValue = model.getElfSysIdTimeStamp();
			configKey = "elfSysIdTimeStamp";
			updateConfigurationValue(configuration, defaultValue, modelValue, configKey);

			defaultValue = elfDefaults.get("sopc_name");
			modelValue = model.getElfSystemName();
			configKey = "elfSystemName";
			updateConfigurationValue(configuration, defaultValue, modelValue, configKey);

            // The project name has no default handling; it is written whenever it differs from the
            // stored value, with null and "" counting as equal.
            modelValue = model.getProjectName();
	        String configValue = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
            if (areValuesDifferent(modelValue, configValue)) {
            	configuration.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", modelValue);
            }

            // Which file is written depends on enableElfUserFile: the generated ELF when it is
            // off, the user ELF when it is on. Both set PROGRAM_NAME to the file name only, while
            // elfFile or elfUserFile holds the full path. For example, a user file "/work/app.elf"
            // gives PROGRAM_NAME "app.elf" and elfUserFile "/work/app.elf".
            if (model.getElfFile() != null && ! model.getEnableElfUserFile() ) {
                configValue = configuration.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");
                modelValue = model.getElfFile().getName();
                if (areValuesDifferent(modelValue, configValue)) {
                	configuration.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", modelValue);
                }

	            configValue = configuration.getAttribute("elfFile", "");
	            modelValue = model.getElfFile().getPath();
	            if (areValuesDifferent(modelValue, configValue)) {
	            	configuration.setAttribute("elfFile", modelValue);
	            }
            }

            if (model.getElfUserFile() != null && model.getEnableElfUserFile()) {
                configValue = configuration.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");
                modelValue = model.getElfUserFile().getName();
                if (areValuesDifferent(modelValue, configValue)) {
                	configuration.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", modelValue);
                }

	            configValue = configuration.getAttribute("elfUserFile", "");
	            modelValue = model.getElfUserFile().getPath();
	            if (areValuesDifferent(modelValue, configValue)) {
	            	configuration.setAttribute("elfUserFile", modelValue);
	            }
            }
		} catch (Exception e) {
			Activator.log(e);
		}
    }

	/**
	 * Boolean setting helper that does nothing when the model value is null. The default text is
	 * parsed with Boolean.parseBoolean, so only "true" (in any case) gives true and any other text
	 * gives false. A null default stays null and then differs from every non-null model value. The
	 * stored value (false when absent) and whether the key is present are read and passed on.
	 */
	private static void updateConfigurationValue(ILaunchConfigurationWorkingCopy configuration, String defaultValue, Boolean bModelValue, String configKey) throws CoreException {
		if (bModelValue != null) {
			Boolean bDefaultValue = null;
			if (defaultValue != null) {
				bDefaultValue = Boolean.parseBoolean(defaultValue);
			}

			Boolean configValue = configuration.getAttribute(configKey, false);  //$NON-NLS-1$
			Boolean configHasValue = configuration.hasAttribute(configKey);

			updateConfigurationBooleanValue(configuration, bModelValue, configKey, bDefaultValue,
					configValue, configHasValue);
		}
	}

	/**
	 * Applies the default-aware rule. An absent key whose model value differs from the default is
	 * set. A present key whose model value equals the default is removed, so defaults are not
	 * stored. A present key that differs is rewritten only if the stored value differs. An absent
	 * key equal to the default is left alone. For example, with default true: model false and key
	 * absent gives a write of false; a later model true removes the key.
	 */
	private static void updateConfigurationBooleanValue(
			ILaunchConfigurationWorkingCopy configuration, Boolean bModelValue,
			String configKey, Boolean bDefaultValue, Boolean configValue,
			Boolean configHasValue) {
		if (! configHasValue && areValuesDifferent(bDefaultValue, bModelValue)) {
			configuration.setAttribute(configKey, bModelValue.booleanValue());
		} else if (configHasValue && ! areValuesDifferent(bDefaultValue, bModelValue)) {
			configuration.removeAttribute(configKey);
		} else if (configHasValue && areValuesDifferent(bDefaultValue, bModelValue)) {
			if (areValuesDifferent(configValue, bModelValue)) {
				configuration.setAttribute(configKey, bModelValue.booleanValue());
			}
		}
	}

	/**
	 * Same rule as the boolean helper, except that an absent key is added only when the default is
	 * non-null. Equality uses the string overload, so null and "" match. For example, with default
	 * "" and model "", a present key is removed.
	 */
	private static void updateConfigurationStringValue(
			ILaunchConfigurationWorkingCopy configuration, String modelValue,
			String configKey, String defaultValue, String configValue,
			Boolean configHasValue) {
		if (! configHasValue && defaultValue != null && areValuesDifferent(defaultValue, modelValue)) {
			configuration.setAttribute(configKey, modelValue);
		} else if (configHasValue && ! areValuesDifferent(defaultValue, modelValue)) {
			configuration.removeAttribute(configKey);
		} else if (configHasValue && areValuesDifferent(defaultValue, modelValue)) {
			if (areValuesDifferent(configValue, modelValue)) {
				configuration.setAttribute(configKey, modelValue);
			}
		}
	}

	/**
	 * Acts only when both the default and the model value are non-null. If the defaults map has no
	 * "cpu" entry, elfCpuName is never changed whatever the model holds.
	 */
	private static void updateConfigurationValue(ILaunchConfigurationWorkingCopy configuration, String defaultValue, String modelValue, String configKey) throws CoreException {
        if (defaultValue != null && modelValue != null) {
        	String configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
        	Boolean configHasValue = configuration.hasAttribute(configKey);
        	updateConfigurationStringValue(configuration, modelValue, configKey, defaultValue, configValue, configHasValue);
        }
	}

	/**
	 * File helper that acts only when the model path is non-null and names an existing file, so a
	 * path to a missing file never changes the key. Unlike updateConfigurationValue, a null
	 * default is passed through to the string rule here.
	 */
	private static void updateConfigurationFileValue(ILaunchConfigurationWorkingCopy configuration, String defaultValue, String modelValue, String configKey) throws CoreException {
		if (modelValue != null && new File(modelValue).exists()) {
			String configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
			Boolean configHasValue = configuration.hasAttribute(configKey);
			updateConfigurationStringValue(configuration, modelValue, configKey, defaultValue, configValue, configHasValue);
		}
	}


	/**
	 * Checks a fixed list of ELF, project and file keys in order and returns false at the first
	 * key that is missing or whose value differs from the model. A configuration lacking any of
	 * these keys therefore always goes through the full write in syncLaunchConfigurationToModel.
	 * The elfFile and elfUserFile checks compare the model File's name, not its path, with the
	 * stored text.
	 */
	public static Boolean isConfigAndModelInSync(ILaunchConfigurationWorkingCopy configuration, IElfQueryModel model) throws CoreException {
		Boolean bModelValue = model.getEnableJdiFromElf();
		String configKey = "enableJdiFromElf";
		if (! configuration.hasAttribute(configKey)) return false;
		// hasAttribute is checked first, so this true default is never reached.
		Boolean bConfigValue = configuration.getAttribute(configKey, true);  //$NON-NLS-1$
		if (areValuesDifferent(bModelValue, bConfigValue)) return false;

		String modelValue = model.getUserQpfFile();
		configKey = "userQpfFile";
		if (! configuration.hasAttribute(configKey)) return false;
		String configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

	    modelValue = model.getElfQuartusProjectDir();
		configKey = "elfQuartusProjectDir";
		if (! configuration.hasAttribute(configKey)) return false;
	    configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
	    if (areValuesDifferent(modelValue, configValue)) return false;

		bModelValue = model.getElfSimulationEnabled();
		configKey = "elfSimulationEnabled";
		if (! configuration.hasAttribute(configKey)) return false;
		bConfigValue = configuration.getAttribute(configKey, false);  //$NON-NLS-1$
		if (areValuesDifferent(bModelValue, bConfigValue)) return false;

	    bModelValue = model.getElfProfilingEnabled();
		configKey = "elfProfilingEnabled";
		if (! configuration.hasAttribute(configKey)) return false;
		bConfigValue = configuration.getAttribute(configKey, false);  //$NON-NLS-1$
		if (areValuesDifferent(bModelValue, bConfigValue)) return false;

		bModelValue = model.getElfQsysGeneratedSystem();
		configKey = "elfQsysGeneratedSystem";
		if (! configuration.hasAttribute(configKey)) return false;
		bConfigValue = configuration.getAttribute(configKey, false);  //$NON-NLS-1$
		if (areValuesDifferent(bModelValue, bConfigValue)) return false;

		bModelValue = model.getEnableElfUserFile();
		configKey = "enableElfUserFile";
		if (! configuration.hasAttribute(configKey)) return false;
		bConfigValue = configuration.getAttribute(configKey, false);  //$NON-NLS-1$
		if (areValuesDifferent(bModelValue, bConfigValue)) return false;

		modelValue = model.getElfCpuName();
		configKey = "elfCpuName";
		if (! configuration.hasAttribute(configKey)) return false;
		configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

		modelValue = model.getElfStderrDevice();
		configKey = "elfStderrDevice";
		if (! configuration.hasAttribute(configKey)) return false;
		configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

		modelValue = model.getElfStdinDevice();
		configKey = "elfStdinDevice";
		if (! configuration.hasAttribute(configKey)) return false;
		configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

		modelValue = model.getElfSysIdBase();
		configKey = "elfSysIdBase";
		if (! configuration.hasAttribute(configKey)) return false;
		configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

		modelValue = model.getElfSysIdHash();
		configKey = "elfSysIdHash";
		if (! configuration.hasAttribute(configKey)) return false;
		configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

		modelValue = model.getElfSysIdTimeStamp();
		configKey = "elfSysIdTimeStamp";
		if (! configuration.hasAttribute(configKey)) return false;
		configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

		modelValue = model.getElfSystemName();
		configKey = "elfSystemName";
		if (! configuration.hasAttribute(configKey)) return false;
		configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

		modelValue = model.getProjectName();
		configKey = "org.eclipse.cdt.launch.PROJECT_ATTR";
		if (! configuration.hasAttribute(configKey)) return false;
		configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

		modelValue = model.getElfFile().getName();
		configKey = "elfFile";
		if (! configuration.hasAttribute(configKey)) return false;
		configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

		modelValue = model.getElfUserFile().getName();
		configKey = "elfUserFile";
		if (! configuration.hasAttribute(configKey)) return false;
		configValue = configuration.getAttribute(configKey, "");  //$NON-NLS-1$
		if (areValuesDifferent(modelValue, configValue)) return false;

		return true;
	}

	/**
	 * Same all-or-nothing check for the twelve connection keys. Here each value is read before the
	 * presence check, but a missing key still returns false, so the order does not change the
	 * result. Flags compare with the Boolean overload and strings with the blank-tolerant String
	 * overload.
	 */
	public static Boolean isConfigAndModelInSync(ILaunchConfigurationWorkingCopy configuration, ISystemConsoleConnectionModel model) throws CoreException {
	    Boolean bModelValue = model.getAcceptBadSysId();
        String configKey = "acceptBadSysId";
        Boolean bConfigValue = configuration.getAttribute(configKey, false);  //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey)) return false;
        if (areValuesDifferent(bModelValue, bConfigValue)) return false;

        bModelValue = model.getAcceptBadTimestamp();
        configKey = "acceptBadTimestamp";
        bConfigValue = configuration.getAttribute(configKey, false);  //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey)) return false;
        if (areValuesDifferent(bModelValue, bConfigValue)) return false;

        bModelValue = model.getResetHardware();
        configKey = "resetHardware";
        bConfigValue = configuration.getAttribute(configKey, false);  //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey)) return false;
        if (areValuesDifferent(bModelValue, bConfigValue)) return false;

        bModelValue = model.getDownloadProgram();
        configKey = "downloadProgram";
        bConfigValue = configuration.getAttribute(configKey, false);  //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey)) return false;
        if (areValuesDifferent(bModelValue, bConfigValue)) return false;

        bModelValue = model.getRunProgram();
        configKey = "runProgram";
        bConfigValue = configuration.getAttribute(configKey, false);  //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey)) return false;
        if (areValuesDifferent(bModelValue, bConfigValue)) return false;

        bModelValue = model.getDisableNios2ConsoleView();
        configKey = "disableNios2ConsoleView";
        bConfigValue = configuration.getAttribute(configKey, false); //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey)) return false;
        if (areValuesDifferent(bModelValue, bConfigValue)) return false;

        String modelValue = model.getProcessorCableName();
    	String configKey2 = "processorCableName";
	    String configValue = configuration.getAttribute(configKey2, ""); //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey2)) return false;
        if (areValuesDifferent(modelValue, configValue)) return false;

        modelValue = model.getProcessorDeviceIndex();
        configKey2 = "processorDeviceIndex";
        configValue = configuration.getAttribute(configKey2, ""); //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey2)) return false;
        if (areValuesDifferent(modelValue, configValue)) return false;

        modelValue = model.getProcessorInstanceId();
        configKey2 = "processorInstanceId";
        configValue = configuration.getAttribute(configKey2, ""); //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey2)) return false;
        if (areValuesDifferent(modelValue, configValue)) return false;

        modelValue = model.getByteStreamDeviceCableName();
        configKey2 = "byteStreamDeviceCableName";
        configValue = configuration.getAttribute(configKey2, ""); //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey2)) return false;
        if (areValuesDifferent(modelValue, configValue)) return false;

        modelValue = model.getByteStreamDeviceDeviceID();
        configKey2 = "byteStreamDeviceDeviceID";
        configValue = configuration.getAttribute(configKey2, ""); //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey2)) return false;
        if (areValuesDifferent(modelValue, configValue)) return false;

        modelValue = model.getByteStreamDeviceInstanceID();
        configKey2 = "byteStreamDeviceInstanceID";
        configValue = configuration.getAttribute(configKey2, ""); //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey2)) return false;
        if (areValuesDifferent(modelValue, configValue)) return false;

        return true;
	}

	/**
	 * Checks the two path keys. A null model File gives a null value, which matches an empty
	 * stored string, but the key must still be present for the result to be true.
	 */
	public static Boolean isConfigAndModelInSync(ILaunchConfigurationWorkingCopy configuration, IModelSimModel model) throws CoreException {
		String modelValue = null;
		if (model.getModelSimPath() != null) {
			modelValue = model.getModelSimPath().getPath();
		}
	    String configKey = "modelSimPath";
	    String configValue = configuration.getAttribute(configKey, ""); //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey)) return false;
        if (areValuesDifferent(modelValue, configValue)) return false;

        modelValue = null;
        if (model.getSpdPath() != null) {
        	modelValue = model.getSpdPath().getPath();
        }
	    configKey = "spdPath";
	    configValue = configuration.getAttribute(configKey, ""); //$NON-NLS-1$
        if (! configuration.hasAttribute(configKey)) return false;
        if (areValuesDifferent(modelValue, configValue)) return false;

        return true;
    }

	/** The listeners will be stored here */
	private static List<PropertyChangeListener> elfQueryModelListeners = Collections.emptyList();
	/**
	 * Snapshots of each model's listeners taken by removeAllListeners. They start as empty
	 * immutable lists, so calling addAllListeners before any removal adds nothing.
	 */
	private static List<PropertyChangeListener> connectionModelListeners = Collections.emptyList();
	private static List<PropertyChangeListener> modelSimModelListeners = Collections.emptyList();

	/**
	 * Saves a pointer to the registered listeners, and removes them.
	 */
	public static void removeAllListeners() {
		// Snapshots each model's listener array into its static list, but only when the getter
		// returns non-null. Otherwise the previous snapshot is kept, so a later addAllListeners
		// works from that older set.
		if (ElfQueryModel.getInstance().getPropertyChangeListeners() != null) {
			elfQueryModelListeners = Arrays.asList(ElfQueryModel.getInstance().getPropertyChangeListeners());
		}
		if (ModelSimModel.getInstance().getPropertyChangeListeners() != null) {
			modelSimModelListeners = Arrays.asList(ModelSimModel.getInstance().getPropertyChangeListeners());
		}
		if (SystemConsoleConnectionModel.getInstance().getPropertyChangeListeners() != null) {
			connectionModelListeners = Arrays.asList(SystemConsoleConnectionModel.getInstance().getPropertyChangeListeners());
		}
		// Only listeners of the tab's listener type are detached; others stay on the model.
		// addAllListeners applies the same filter, so those others are never added back as
		// duplicates.
		for (PropertyChangeListener l: elfQueryModelListeners) {
			if (l instanceof AbstractEmbeddedAwtLaunchConfigurationTab.AlteraPropertyChangeListener) {
				ElfQueryModel.getInstance().removePropertyChangeListener(l);
			}
		}
		for (PropertyChangeListener l: connectionModelListeners) {
			if (l instanceof AbstractEmbeddedAwtLaunchConfigurationTab.AlteraPropertyChangeListener) {
				SystemConsoleConnectionModel.getInstance().removePropertyChangeListener(l);
			}
		}
		for (PropertyChangeListener l: modelSimModelListeners) {
			if (l instanceof AbstractEmbeddedAwtLaunchConfigurationTab.AlteraPropertyChangeListener) {
				ModelSimModel.getInstance().removePropertyChangeListener(l);
			}
		}
	}

	/**
	 * Adds back the listeners removed by removeAllListeners()
	 */
	public static void addAllListeners() {
		// Reattaches the tab listeners saved by the last removeAllListeners. The lists are not
		// cleared afterwards, so each further call adds the same snapshot again.
		for (PropertyChangeListener l: elfQueryModelListeners) {
			if (l instanceof AbstractEmbeddedAwtLaunchConfigurationTab.AlteraPropertyChangeListener) {
				ElfQueryModel.getInstance().addPropertyChangeListener(l);
			}
		}
		for (PropertyChangeListener l: connectionModelListeners) {
			if (l instanceof AbstractEmbeddedAwtLaunchConfigurationTab.AlteraPropertyChangeListener) {
				SystemConsoleConnectionModel.getInstance().addPropertyChangeListener(l);
			}
		}
		for (PropertyChangeListener l: modelSimModelListeners) {
			if (l instanceof AbstractEmbeddedAwtLaunchConfigurationTab.AlteraPropertyChangeListener) {
				ModelSimModel.getInstance().addPropertyChangeListener(l);
			}
		}
	}

	/**
	 * Builds a byte stream device id by joining the launch's device ID, instance ID and cable name
	 * attributes, in that order. A null launch or a missing device ID gives the not-found
	 * constant. A missing instance ID or cable becomes the text "null" through string
	 * concatenation. For example, device "1", instance "0" and cable "cableA" give "10cableA".
	 */
	public static String getNios2ConsoleConnectedByteStreamId(ILaunch launch) {
	    if (launch == null) return BYTE_STREAM_DEVICE_ID_NOT_FOUND;

        /* SYSTEM_ID_PAGE*/
        String byteStreamDeviceCable = launch.getAttribute("byteStreamDeviceCableName"); //$NON-NLS-1$
        String byteStreamDeviceDeviceIndex = launch.getAttribute("byteStreamDeviceDeviceID"); //$NON-NLS-1$
        String byteStreamDeviceInstanceId = launch.getAttribute("byteStreamDeviceInstanceID"); //$NON-NLS-1$

        String id = BYTE_STREAM_DEVICE_ID_NOT_FOUND;
        if (byteStreamDeviceDeviceIndex != null) {
            id = byteStreamDeviceDeviceIndex;
            id += byteStreamDeviceInstanceId;
            id += byteStreamDeviceCable;
        }

        return id;
	}

	/**
	 * Builds a processor id the same way from device index, instance id and cable name. A null
	 * launch or missing device index gives the not-found constant. For example, index "2",
	 * instance "1" and cable "cableB" give "21cableB".
	 */
	public static String getNios2ConnectedProcessorId(ILaunch launch) {
	    if (launch == null) return PROCESSOR_DEVICE_ID_NOT_FOUND;

        /* PROC_PAGE */
        String cable = launch.getAttribute("processorCableName"); //$NON-NLS-1$
        String deviceIndex = launch.getAttribute("processorDeviceIndex"); //$NON-NLS-1$
        String deviceInstanceId = launch.getAttribute("processorInstanceId"); //$NON-NLS-1$

        String id = PROCESSOR_DEVICE_ID_NOT_FOUND;
        if (deviceIndex != null) {
            id = deviceIndex;
            id += deviceInstanceId;
            id += cable;
        }

        return id;
	}
}
