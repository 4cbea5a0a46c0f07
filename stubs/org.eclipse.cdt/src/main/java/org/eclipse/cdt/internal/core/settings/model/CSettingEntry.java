/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.internal.core.settings.model;

import java.util.Arrays;

import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A setting entry compared by value: an include path or file, a macro, or a source folder with
 * its exclusions.
 */
public class CSettingEntry implements ICLanguageSettingEntry, ICSourceEntry {

	private final int kind;
	private final String name;
	private final String value;
	private final IPath[] exclusions;

	/**
	 * An include path, include file or macro entry (value is used by macros only).
	 */
	public CSettingEntry(int kind, String name, String value) {
		this(kind, name, value, new IPath[0]);
	}

	/**
	 * A source folder entry with the given exclusion patterns.
	 */
	public CSettingEntry(String folder, IPath[] exclusions) {
		this(SOURCE_PATH, folder, null, exclusions);
	}

	private CSettingEntry(int kind, String name, String value, IPath[] exclusions) {
		this.kind = kind;
		this.name = name;
		this.value = value == null ? name : value;
		this.exclusions = exclusions == null ? new IPath[0] : exclusions.clone();
	}

	@Override
	public int getKind() {
		return kind;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public IPath[] getExclusionPatterns() {
		return exclusions.clone();
	}

	/**
	 * @return the entry as one line for the settings file
	 */
	String encode() {
		StringBuilder b = new StringBuilder(name);
		b.append('\t').append(value);
		for (IPath e : exclusions) {
			b.append('\t').append(e.toString());
		}
		return b.toString();
	}

	/**
	 * Reads an entry written by {@link #encode()}.
	 */
	static CSettingEntry decode(int kind, String line) {
		String[] f = line.split("\t", -1); //$NON-NLS-1$
		IPath[] excl = new IPath[Math.max(0, f.length - 2)];
		for (int i = 0; i < excl.length; i++) {
			excl[i] = new Path(f[i + 2]);
		}
		return new CSettingEntry(kind, f[0], f.length > 1 ? f[1] : null, excl);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CSettingEntry)) {
			return false;
		}
		CSettingEntry e = (CSettingEntry) o;
		return kind == e.kind && name.equals(e.name) && value.equals(e.value)
				&& Arrays.equals(exclusions, e.exclusions);
	}

	@Override
	public int hashCode() {
		return kind * 31 + name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
