package com.torrazo.systemconsole.internal.plugin.jtag.aji;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the System Console API's finder of the records that running programs publish on
 * this machine. The <tt>system-console</tt> stand-in (stubs/tools/quartus/sopc_builder/bin)
 * publishes "PORT PID" in <tt>system-console.port</tt> of the board state folder, which is
 * <tt>$NIOS2_STUB_STATE</tt>, else <tt>$XDG_RUNTIME_DIR/nios2-stub</tt>, else
 * <tt>/tmp/nios2-stub-UID</tt> (as the tool stand-ins use it).
 */
public class StandaloneAJIRecordFinder {

	/** @return the board state folder of the tool stand-ins */
	public static File getStateDir() {
		String dir = System.getenv("NIOS2_STUB_STATE");
		if (dir != null && !dir.isEmpty())
			return new File(dir);
		String runtime = System.getenv("XDG_RUNTIME_DIR");
		if (runtime != null && !runtime.isEmpty())
			return new File(runtime, "nios2-stub");
		Object uid;
		try {
			// the owner of /proc/self is this process's user
			uid = Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
		} catch (IOException | UnsupportedOperationException e) {
			uid = System.getProperty("user.name");
		}
		return new File("/tmp/nios2-stub-" + uid);
	}

	/**
	 * @return the records of the running programs of the type, or null when none runs (a record
	 *         whose process has ended counts as none)
	 */
	public static List<AJIRecord> getPublishedRecords(AJIRecord.Type type) {
		File file = new File(getStateDir(), "system-console.port");
		String[] words;
		try {
			words = new String(Files.readAllBytes(file.toPath())).trim().split("\\s+");
		} catch (IOException e) {
			return null;
		}
		if (words.length < 2 || !words[0].matches("\\d+") || !words[1].matches("\\d+")
				|| !ProcessHandle.of(Long.parseLong(words[1])).isPresent())
			return null;
		List<AJIRecord> records = new ArrayList<AJIRecord>();
		records.add(new AJIRecord(type, new int[] { Integer.parseInt(words[0]), Integer.parseInt(words[1]) }));
		return records;
	}
}
