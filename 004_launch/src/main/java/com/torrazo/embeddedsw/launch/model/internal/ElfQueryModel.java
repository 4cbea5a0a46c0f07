/*
 * Holds a launch's ELF selection as bound properties and derives system properties from the chosen
 * ELF. Each setter stores its value and fires its own change. The setters for the project ELF, the
 * alternate ELF and its enable flag first call readSystemInfo, which finds the ELF in use, parses
 * its system information section with readMetaSection and passes each key to its own setter.
 * Listeners of an ELF change therefore already see the new derived values, and elfDefaults is
 * replaced as a whole on each read. validate checks the selection in a fixed order and stops at
 * the first severe problem.
 */
package com.torrazo.embeddedsw.launch.model.internal;

import com.torrazo.embeddedsw.launch.model.IElfQueryModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The ELF selection shared by the launch tabs, shortcuts and delegates. The system information
 * is read from the ELF section {@value #META_SECTION}, which the Nios II build tools add to each
 * program: a text of <code>key=value</code> lines with the keys of {@link IElfQueryModel}.
 */
public class ElfQueryModel extends AbstractModel implements IElfQueryModel {

	/** Name of the ELF section that holds the system information. */
	public static final String META_SECTION = ".nios2_meta"; //$NON-NLS-1$

	/**
	 * Created lazily under the class lock, so all callers of getInstance share one instance.
	 */
	private static ElfQueryModel instance;

	/**
	 * The fields up to enableJdiFromElf hold the user's selection. elfDefaults and the fields from
	 * userQpfFile to elfSystemName are derived, and readSystemInfo overwrites them on each ELF
	 * change.
	 */
	private List<String> projectNames;
	private String projectName;
	private List<File> elfFiles;
	private File elfFile;
	private Boolean enableElfUserFile;
	private File elfUserFile;
	private Boolean enableJdiFromElf;
	/**
	 * All keys of the section, trimmed; empty when no ELF is in use, the file is missing or
	 * unreadable, or it has no such section. validate uses emptiness as "no system information".
	 */
	private Map<String, String> elfDefaults;
	private String userQpfFile;
	private String elfQuartusProjectDir;
	private Boolean elfSimulationEnabled;
	private Boolean elfQsysGeneratedSystem;
	private Boolean elfProfilingEnabled;
	private String elfCpuName;
	private String elfStdinDevice;
	private String elfStdoutDevice;
	private String elfStderrDevice;
	private String elfSysIdBase;
	private String elfSysIdHash;
	private String elfSysIdTimeStamp;
	private String elfSystemName;
	/**
	 * Only affects validate, where it turns on the simulation warning.
	 */
	private boolean modelSimControlsEnabled;

	/**
	 * reset runs the setters, and setElfFile(null) inside it triggers readSystemInfo, so
	 * elfDefaults is an empty map rather than null once construction ends.
	 */
	private ElfQueryModel() {
		reset();
	}

	/**
	 * @return the shared instance
	 */
	public static synchronized ElfQueryModel getInstance() {
		if (instance == null) {
			instance = new ElfQueryModel();
		}
		return instance;
	}

	@Override
	public void reset() {
		// Order matters: setElfFiles runs while elfFile is still null, so it drops nothing.
		// setElfFile runs readSystemInfo while enableElfUserFile may still be null, which
		// getElfInUse treats as false. The enable flag is set last so its own read uses the
		// cleared files.
		setProjectNames(new ArrayList<String>());
		setProjectName(null);
		setElfFiles(new ArrayList<File>());
		setElfFile(null);
		setElfUserFile(null);
		setEnableElfUserFile(Boolean.FALSE);
		setEnableJdiFromElf(Boolean.TRUE);
		setModelSimControlsEnabled(false);
	}

	@Override
	public boolean validate() {
		// Checks stop at the first severe failure: project, then ELF chosen, then ELF present on
		// disk, then system information.
		if (projectName == null || projectName.length() == 0) {
			report(Level.SEVERE, "Select an application project."); //$NON-NLS-1$
			return false;
		}
		File elf = getElfInUse();
		if (elf == null) {
			// A null ELF means either the alternate file is enabled but unset, or the project has
			// no built ELF; the message tells which case applies.
			report(Level.SEVERE, enableElfUserFile.booleanValue() ? "Select the alternate ELF file." //$NON-NLS-1$
					: "Project " + projectName + " has no ELF file. Build the project first."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		if (!elf.isFile()) {
			report(Level.SEVERE, "ELF file " + elf.getPath() + " does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		if (elfDefaults.isEmpty()) {
			report(Level.SEVERE, "ELF file " + elf.getName() //$NON-NLS-1$
					+ " holds no Nios II system information. Build it with the Nios II build tools."); //$NON-NLS-1$
			return false;
		}
		// Only a warning: validation still returns true. The check fails for both FALSE and null,
		// so an ELF without the simulation key is warned about too.
		if (modelSimControlsEnabled && !Boolean.TRUE.equals(elfSimulationEnabled)) {
			report(Level.WARNING, "The BSP of ELF file " + elf.getName() + " was not made for simulation."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return true;
	}

	/**
	 * The ELF a launch uses: the alternate file when it is enabled, else the project's ELF.
	 */
	private File getElfInUse() {
		// A null flag counts as disabled; for example, with the flag FALSE the project ELF is used
		// even when an alternate file is set.
		return enableElfUserFile != null && enableElfUserFile.booleanValue() ? elfUserFile : elfFile;
	}

	/**
	 * Reads the system information of the ELF in use and makes it the value of each property.
	 */
	private void readSystemInfo() {
		File elf = getElfInUse();
		Map<String, String> info = new HashMap<String, String>();
		// With no file to read, info stays empty, so every derived property is set to null below.
		if (elf != null && elf.isFile()) {
			try {
				// A malformed file raises one of these exceptions; it becomes a warning and leaves
				// info empty, so a bad ELF acts like one without system information.
				info = readMetaSection(elf);
			} catch (IOException | IndexOutOfBoundsException | IllegalArgumentException e) {
				report(Level.WARNING, "Unable to read ELF file " + elf.getPath() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Assigned before the setters fire, so their listeners can already read the new defaults.
		elfDefaults = info;
		setUserQpfFile(info.get(KEY_QPF));
		setElfQuartusProjectDir(info.get(KEY_QUARTUS_PROJECT));
		setElfSimulationEnabled(toBoolean(info.get(KEY_SIMULATION)));
		setElfQsysGeneratedSystem(toBoolean(info.get(KEY_QSYS)));
		setElfProfilingEnabled(toBoolean(info.get(KEY_PROFILING)));
		setElfCpuName(info.get(KEY_CPU));
		setElfStdinDevice(info.get(KEY_STDIN));
		setElfStdoutDevice(info.get(KEY_STDOUT));
		setElfStderrDevice(info.get(KEY_STDERR));
		setElfSysIdBase(info.get(KEY_SYSID_BASE));
		setElfSysIdHash(info.get(KEY_SYSID_HASH));
		setElfSysIdTimeStamp(info.get(KEY_SYSID_TIMESTAMP));
		setElfSystemName(info.get(KEY_SOPC_NAME));
	}

	private static Boolean toBoolean(String value) {
		// Boolean.valueOf gives TRUE only for "true" in any case and FALSE for any other text; a
		// missing key stays null.
		return value == null ? null : Boolean.valueOf(value);
	}

	/**
	 * Returns the key=value lines of the system information section of an ELF file (32 or 64 bit,
	 * either byte order), or an empty map when it has no such section.
	 */
	static Map<String, String> readMetaSection(File elf) throws IOException {
		// The whole file is read into memory, so all offsets below are positions in one array and
		// must fit in an int.
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(elf.toPath()));
		// 52 bytes is the size of a 32-bit ELF header, the smaller of the two forms. The first
		// word is compared in big-endian order, the buffer's default, before the file's own byte
		// order is set.
		if (b.limit() < 52 || b.getInt(0) != 0x7f454c46) {
			throw new IOException("not an ELF file"); //$NON-NLS-1$
		}
		// Identification byte 4 is the class (2 for 64 bit) and byte 5 the data encoding (2 for
		// big endian); all later reads use the byte order set here.
		boolean is64 = b.get(4) == 2;
		b.order(b.get(5) == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		// Section header table offset, entry size, entry count and index of the section-name
		// string table, read from their 32- or 64-bit header positions as unsigned values.
		long shoff = is64 ? b.getLong(0x28) : b.getInt(0x20) & 0xffffffffL;
		int shentsize = b.getShort(is64 ? 0x3a : 0x2e) & 0xffff;
		int shnum = b.getShort(is64 ? 0x3c : 0x30) & 0xffff;
		int shstrndx = b.getShort(is64 ? 0x3e : 0x32) & 0xffff;
		Map<String, String> result = new HashMap<String, String>();
		// No section table, or a name-table index outside it (for example shnum 0), means no
		// section can be named, so the map stays empty.
		if (shoff == 0 || shstrndx >= shnum) {
			return result;
		}
		// File offset of the section-name string table. For example shoff 0x1000, shentsize 40 and
		// shstrndx 5 give its header at 0x1000 + 200 = 0x10C8.
		int names = (int) sectionOffset(b, shoff + (long) shstrndx * shentsize, is64);
		for (int i = 0; i < shnum; i++) {
			// Every header is scanned without stopping, so if several sections carry the name,
			// later ones add keys to and override earlier ones.
			int header = (int) (shoff + (long) i * shentsize);
			// The first word of each section header is the offset of its name in the string table;
			// the name runs up to the next zero byte.
			int nameStart = names + b.getInt(header);
			int nameEnd = nameStart;
			while (b.get(nameEnd) != 0) {
				nameEnd++;
			}
			if (META_SECTION.equals(new String(b.array(), nameStart, nameEnd - nameStart, StandardCharsets.US_ASCII))) {
				int offset = (int) sectionOffset(b, header, is64);
				// Section size, from offset 0x20 (64 bit) or 0x14 (32 bit) of its header; with the
				// offset it bounds the bytes given to Properties.
				int size = (int) (is64 ? b.getLong(header + 0x20) : b.getInt(header + 0x14) & 0xffffffffL);
				Properties properties = new Properties();
				properties.load(new ByteArrayInputStream(b.array(), offset, size));
				for (String key : properties.stringPropertyNames()) {
					// Values are trimmed, so trailing spaces or carriage returns in the section do
					// not reach the properties.
					result.put(key, properties.getProperty(key).trim());
				}
			}
		}
		return result;
	}

	private static long sectionOffset(ByteBuffer b, long header, boolean is64) {
		// Section file offset, from offset 0x18 (64 bit) or 0x10 (32 bit) of a section header, as
		// an unsigned value.
		return is64 ? b.getLong((int) header + 0x18) : b.getInt((int) header + 0x10) & 0xffffffffL;
	}

	@Override
	public Map<String, String> getElfDefaults() {
		// Read-only view, so callers cannot change the map that validate checks.
		return Collections.unmodifiableMap(elfDefaults);
	}

	@Override
	public List<String> getProjectNames() {
		return projectNames;
	}

	@Override
	public void setProjectNames(List<String> projectNames) {
		List<String> old = this.projectNames;
		this.projectNames = projectNames;
		firePropertyChange("projectNames", old, projectNames); //$NON-NLS-1$
	}

	@Override
	public String getProjectName() {
		return projectName;
	}

	@Override
	public void setProjectName(String projectName) {
		String old = this.projectName;
		this.projectName = projectName;
		firePropertyChange("projectName", old, projectName); //$NON-NLS-1$
	}

	@Override
	public List<File> getElfFiles() {
		return elfFiles;
	}

	/**
	 * Sets the ELF files of the project; the selected ELF is dropped when it is not one of them.
	 */
	@Override
	public void setElfFiles(List<File> elfFiles) {
		List<File> old = this.elfFiles;
		this.elfFiles = elfFiles;
		firePropertyChange("elfFiles", old, elfFiles); //$NON-NLS-1$
		// Checked after the event, so listeners of "elfFiles" still see the old selection; the
		// drop then fires "elfFile" and re-reads the system information. Matching uses
		// File.equals, which compares paths.
		if (elfFile != null && !elfFiles.contains(elfFile)) {
			setElfFile(null);
		}
	}

	@Override
	public File getElfFile() {
		return elfFile;
	}

	@Override
	public void setElfFile(File elfFile) {
		File old = this.elfFile;
		this.elfFile = elfFile;
		// Read before the event so its listeners see the matching system properties; this also
		// happens when the alternate file is in use and the result does not change.
		readSystemInfo();
		firePropertyChange("elfFile", old, elfFile); //$NON-NLS-1$
	}

	@Override
	public Boolean getEnableElfUserFile() {
		return enableElfUserFile;
	}

	@Override
	public void setEnableElfUserFile(Boolean enable) {
		Boolean old = this.enableElfUserFile;
		this.enableElfUserFile = enable;
		// Switching between the project ELF and the alternate ELF changes which file is read, so
		// the system information is refreshed before the event.
		readSystemInfo();
		firePropertyChange("enableElfUserFile", old, enable); //$NON-NLS-1$
	}

	@Override
	public File getElfUserFile() {
		return elfUserFile;
	}

	@Override
	public void setElfUserFile(File elfUserFile) {
		File old = this.elfUserFile;
		this.elfUserFile = elfUserFile;
		// Re-read even while the alternate file is disabled; getElfInUse then picks the project
		// ELF again, and unchanged derived values fire no event.
		readSystemInfo();
		firePropertyChange("elfUserFile", old, elfUserFile); //$NON-NLS-1$
	}

	@Override
	public Boolean getEnableJdiFromElf() {
		return enableJdiFromElf;
	}

	@Override
	public void setEnableJdiFromElf(Boolean enable) {
		Boolean old = this.enableJdiFromElf;
		this.enableJdiFromElf = enable;
		firePropertyChange("enableJdiFromElf", old, enable); //$NON-NLS-1$
	}

	@Override
	public String getUserQpfFile() {
		return userQpfFile;
	}

	@Override
	public void setUserQpfFile(String qpfFile) {
		// Set from the section on each ELF read, so a value set from outside lasts only until the
		// next ELF change.
		String old = this.userQpfFile;
		this.userQpfFile = qpfFile;
		firePropertyChange("userQpfFile", old, qpfFile); //$NON-NLS-1$
	}

	@Override
	public String getElfQuartusProjectDir() {
		return elfQuartusProjectDir;
	}

	@Override
	public void setElfQuartusProjectDir(String dir) {
		String old = this.elfQuartusProjectDir;
		this.elfQuartusProjectDir = dir;
		firePropertyChange("elfQuartusProjectDir", old, dir); //$NON-NLS-1$
	}

	@Override
	public Boolean getElfSimulationEnabled() {
		return elfSimulationEnabled;
	}

	@Override
	public void setElfSimulationEnabled(Boolean enabled) {
		Boolean old = this.elfSimulationEnabled;
		this.elfSimulationEnabled = enabled;
		firePropertyChange("elfSimulationEnabled", old, enabled); //$NON-NLS-1$
	}

	@Override
	public Boolean getElfQsysGeneratedSystem() {
		return elfQsysGeneratedSystem;
	}

	@Override
	public void setElfQsysGeneratedSystem(Boolean qsys) {
		Boolean old = this.elfQsysGeneratedSystem;
		this.elfQsysGeneratedSystem = qsys;
		firePropertyChange("elfQsysGeneratedSystem", old, qsys); //$NON-NLS-1$
	}

	@Override
	public Boolean getElfProfilingEnabled() {
		return elfProfilingEnabled;
	}

	@Override
	public void setElfProfilingEnabled(Boolean enabled) {
		Boolean old = this.elfProfilingEnabled;
		this.elfProfilingEnabled = enabled;
		firePropertyChange("elfProfilingEnabled", old, enabled); //$NON-NLS-1$
	}

	@Override
	public String getElfCpuName() {
		return elfCpuName;
	}

	@Override
	public void setElfCpuName(String cpuName) {
		String old = this.elfCpuName;
		this.elfCpuName = cpuName;
		firePropertyChange("elfCpuName", old, cpuName); //$NON-NLS-1$
	}

	@Override
	public String getElfStdinDevice() {
		return elfStdinDevice;
	}

	@Override
	public void setElfStdinDevice(String device) {
		String old = this.elfStdinDevice;
		this.elfStdinDevice = device;
		firePropertyChange("elfStdinDevice", old, device); //$NON-NLS-1$
	}

	@Override
	public String getElfStdoutDevice() {
		return elfStdoutDevice;
	}

	@Override
	public void setElfStdoutDevice(String device) {
		String old = this.elfStdoutDevice;
		this.elfStdoutDevice = device;
		firePropertyChange("elfStdoutDevice", old, device); //$NON-NLS-1$
	}

	@Override
	public String getElfStderrDevice() {
		return elfStderrDevice;
	}

	@Override
	public void setElfStderrDevice(String device) {
		String old = this.elfStderrDevice;
		this.elfStderrDevice = device;
		firePropertyChange("elfStderrDevice", old, device); //$NON-NLS-1$
	}

	@Override
	public String getElfSysIdBase() {
		return elfSysIdBase;
	}

	@Override
	public void setElfSysIdBase(String base) {
		String old = this.elfSysIdBase;
		this.elfSysIdBase = base;
		firePropertyChange("elfSysIdBase", old, base); //$NON-NLS-1$
	}

	@Override
	public String getElfSysIdHash() {
		return elfSysIdHash;
	}

	@Override
	public void setElfSysIdHash(String hash) {
		String old = this.elfSysIdHash;
		this.elfSysIdHash = hash;
		firePropertyChange("elfSysIdHash", old, hash); //$NON-NLS-1$
	}

	@Override
	public String getElfSysIdTimeStamp() {
		return elfSysIdTimeStamp;
	}

	@Override
	public void setElfSysIdTimeStamp(String timeStamp) {
		String old = this.elfSysIdTimeStamp;
		this.elfSysIdTimeStamp = timeStamp;
		firePropertyChange("elfSysIdTimeStamp", old, timeStamp); //$NON-NLS-1$
	}

	@Override
	public String getElfSystemName() {
		return elfSystemName;
	}

	@Override
	public void setElfSystemName(String systemName) {
		String old = this.elfSystemName;
		this.elfSystemName = systemName;
		firePropertyChange("elfSystemName", old, systemName); //$NON-NLS-1$
	}

	@Override
	public boolean getModelSimControlsEnabled() {
		return modelSimControlsEnabled;
	}

	@Override
	public void setModelSimControlsEnabled(boolean enabled) {
		// The primitives are boxed for the event; equal values fire nothing.
		boolean old = this.modelSimControlsEnabled;
		this.modelSimControlsEnabled = enabled;
		firePropertyChange("modelSimControlsEnabled", old, enabled); //$NON-NLS-1$
	}
}
