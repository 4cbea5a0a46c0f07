/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.utils.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Reads an ELF file (32 or 64 bit, either byte order): its sections and its symbol tables.
 */
public class Elf {

	/** Section type of a static symbol table. */
	public static final int SHT_SYMTAB = 2;
	/** Section type of a dynamic symbol table. */
	public static final int SHT_DYNSYM = 11;

	private final String filename;
	private final ByteBuffer buf;
	private final boolean is64;
	private final Section[] sections;
	private Symbol[] symbols;

	/**
	 * Reads the file header and the section table.
	 *
	 * @throws IOException when the file cannot be read or is not an ELF file
	 */
	public Elf(String file) throws IOException {
		filename = file;
		byte[] data = Files.readAllBytes(Paths.get(file));
		if (data.length < 52 || data[0] != 0x7f || data[1] != 'E' || data[2] != 'L' || data[3] != 'F') {
			throw new IOException("Not an ELF file: " + file); //$NON-NLS-1$
		}
		is64 = data[4] == 2;
		buf = ByteBuffer.wrap(data).order(data[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		long shoff = is64 ? buf.getLong(0x28) : u32(0x20);
		int shentsize = u16(is64 ? 0x3a : 0x2e);
		int shnum = u16(is64 ? 0x3c : 0x30);
		int shstrndx = u16(is64 ? 0x3e : 0x32);
		sections = new Section[shnum];
		for (int i = 0; i < shnum; i++) {
			int o = (int) (shoff + (long) i * shentsize);
			Section s = new Section();
			s.nameIndex = (int) u32(o);
			s.type = (int) u32(o + 4);
			if (is64) {
				s.addr = buf.getLong(o + 16);
				s.offset = buf.getLong(o + 24);
				s.size = buf.getLong(o + 32);
				s.link = (int) u32(o + 40);
				s.entsize = buf.getLong(o + 56);
			} else {
				s.addr = u32(o + 12);
				s.offset = u32(o + 16);
				s.size = u32(o + 20);
				s.link = (int) u32(o + 24);
				s.entsize = u32(o + 36);
			}
			sections[i] = s;
		}
		if (shstrndx < shnum) {
			for (Section s : sections) {
				s.name = string(sections[shstrndx], s.nameIndex);
			}
		}
	}

	private long u32(int off) {
		return buf.getInt(off) & 0xffffffffL;
	}

	private int u16(int off) {
		return buf.getShort(off) & 0xffff;
	}

	private String string(Section strtab, long index) {
		int start = (int) (strtab.offset + index);
		int end = start;
		while (end < buf.limit() && buf.get(end) != 0) {
			end++;
		}
		return new String(buf.array(), start, end - start, StandardCharsets.ISO_8859_1);
	}

	/**
	 * @return the path given to the constructor
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * @return the byte order of the file
	 */
	public ByteOrder getByteOrder() {
		return buf.order();
	}

	/**
	 * @return all sections, in file order
	 */
	public Section[] getSections() {
		return sections.clone();
	}

	/**
	 * @return the first section of that name, or null
	 */
	public Section getSectionByName(String name) {
		for (Section s : sections) {
			if (name.equals(s.name)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * @return the named symbols of all symbol tables, sorted by address
	 */
	public Symbol[] getSymbols() {
		if (symbols == null) {
			List<Symbol> list = new ArrayList<Symbol>();
			for (Section s : sections) {
				if (s.type != SHT_SYMTAB && s.type != SHT_DYNSYM) {
					continue;
				}
				int entsize = is64 ? 24 : 16;
				for (long o = s.offset + entsize; o + entsize <= s.offset + s.size; o += entsize) {
					int p = (int) o;
					Symbol sym = new Symbol();
					long nameIndex = u32(p);
					int info;
					if (is64) {
						info = buf.get(p + 4) & 0xff;
						sym.shndx = u16(p + 6);
						sym.value = buf.getLong(p + 8);
						sym.size = buf.getLong(p + 16);
					} else {
						sym.value = u32(p + 4);
						sym.size = u32(p + 8);
						info = buf.get(p + 12) & 0xff;
						sym.shndx = u16(p + 14);
					}
					sym.bind = info >> 4;
					sym.type = info & 0xf;
					sym.name = string(sections[s.link], nameIndex);
					if (sym.name.length() > 0) {
						list.add(sym);
					}
				}
			}
			symbols = list.toArray(new Symbol[list.size()]);
			Arrays.sort(symbols, new Comparator<Symbol>() {
				@Override
				public int compare(Symbol a, Symbol b) {
					return Long.compare(a.value, b.value);
				}
			});
		}
		return symbols.clone();
	}

	/**
	 * Releases nothing: the file is read into memory by the constructor.
	 */
	public void dispose() {
	}

	/**
	 * One section header.
	 */
	public class Section {
		int nameIndex;
		/** Section name. */
		public String name = ""; //$NON-NLS-1$
		/** Section type (SHT_*). */
		public int type;
		/** Load address. */
		public long addr;
		/** File offset. */
		public long offset;
		/** Size in bytes. */
		public long size;
		/** Index of the linked section. */
		public int link;
		/** Size of one entry for table sections. */
		public long entsize;

		/**
		 * @return the section's bytes, in the file's byte order
		 */
		public ByteBuffer mapSectionData() {
			ByteBuffer b = ByteBuffer.wrap(buf.array(), (int) offset, (int) size).slice();
			return b.order(buf.order());
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * One symbol-table entry.
	 */
	public static class Symbol {
		/** Function symbol type. */
		public static final int STT_FUNC = 2;
		/** Global binding. */
		public static final int STB_GLOBAL = 1;
		/** Symbol name. */
		public String name;
		/** Address (value) of the symbol. */
		public long value;
		/** Size in bytes. */
		public long size;
		/** Symbol type (STT_*). */
		public int type;
		/** Binding (STB_*). */
		public int bind;
		/** Index of the section that holds the symbol. */
		public int shndx;

		@Override
		public String toString() {
			return name;
		}
	}
}
