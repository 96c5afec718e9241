/*
 * Copies a ByteBuffer's bytes, from index 0 up to its limit, into a new heap or direct buffer or
 * into a given one. Each copy leaves src rewound to position 0 and dest flipped, so dest reads
 * from 0 to the copied length.
 */
package com.galsario.remote.utils;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

public class ByteBufferUtils {
	
	// rewind/clear/flip are called through Buffer so they bind to Buffer's methods
	public static ByteBuffer copyToHeap(ByteBuffer src) throws BufferOverflowException, IllegalArgumentException, ReadOnlyBufferException {
		ByteBuffer dest = ByteBuffer.allocate(src.capacity());
		((Buffer) src).rewind();
		dest.put(src);
		((Buffer) src).rewind();
		((Buffer) dest).flip();
		return dest;
	}
	
	public static ByteBuffer copyToDirect(ByteBuffer src) throws BufferOverflowException, IllegalArgumentException, ReadOnlyBufferException {
		ByteBuffer dest = ByteBuffer.allocateDirect(src.capacity());
		((Buffer) src).rewind();
		dest.put(src);
		((Buffer) src).rewind();
		((Buffer) dest).flip();
		return dest;
	}
	
	/**
	 * dest is cleared first, so its earlier contents and position are ignored; if src holds more
	 * than dest's capacity, put throws BufferOverflowException.
	 */
	public static void copyInto(ByteBuffer src, ByteBuffer dest) throws BufferOverflowException, IllegalArgumentException, ReadOnlyBufferException {
		((Buffer) src).rewind();
		((Buffer) dest).clear();
		dest.put(src);
		((Buffer) src).rewind();
		((Buffer) dest).flip();
	}
}
