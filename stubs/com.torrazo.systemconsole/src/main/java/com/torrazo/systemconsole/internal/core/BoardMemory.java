package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.services.IMemoryService;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Part of the System Console API stand-in: the memory master of the simulated board.
 */
class BoardMemory extends BoardService implements IMemoryService {

	BoardMemory(SystemConsole console, SystemNode node) {
		super(console, node);
	}

	public long createAddress(long address) {
		return address;
	}

	public void readMemory(long address, ByteBuffer buffer, int length) throws IOException {
		String bytes = console.eval("master_read_memory {" + node.getPath() + "} " + address + " " + length);
		for (String b : bytes.trim().split("\\s+")) {
			if (!b.isEmpty())
				buffer.put((byte) Integer.decode(b).intValue());
		}
	}
}
