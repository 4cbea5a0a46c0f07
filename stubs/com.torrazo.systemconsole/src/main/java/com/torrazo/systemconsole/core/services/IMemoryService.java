package com.torrazo.systemconsole.core.services;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the System Console API's memory master: reads the memory of the board.
 */
public interface IMemoryService extends IChannelService {

	/** @return the address, as the service takes it */
	long createAddress(long address);

	/** Reads length bytes from the address into the buffer, from its position on. */
	void readMemory(long address, ByteBuffer buffer, int length) throws IOException;
}
