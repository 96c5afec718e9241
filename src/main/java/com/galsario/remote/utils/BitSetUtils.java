/*
 * Converts between BitSet and int, long, byte arrays, hex strings and strings of ones and zeros.
 * Byte arrays are big-endian: BitSet bit i lands in the byte i/8 from the end, at position i%8.
 * toByteArray and fromByteArray invert each other, and the hex helpers build on that pair through
 * HexUtils2. Most converters return null for null or empty input rather than throwing.
 */
package com.galsario.remote.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitSetUtils {

	private final static Logger trace = LoggerFactory.getLogger("ST-Utils");

	public static String toHex(BitSet bitSet) {
		return toHexString(bitSet);
	}

	public static String toPrefixedHex(BitSet bitSet) {
		String hex = toHexString(bitSet);
		if (StringUtils.isEmpty(hex)) {
			return null;
		}
		return "0x" + hex;
	}

	/**
	 * Only bits 0 to 31 are read, bit i setting 1<<i, so a set bit 31 makes the result negative
	 * and any higher bits are dropped.
	 */
	public static int toInt(BitSet bitset) {
		int ret = 0;
		for (int i = 0 ; i < 32 ; i++) {
			if (bitset.get(i)) {
				ret |= (1<<i);
			}
		}
		return ret;
	}

	public static long toLong(BitSet bitset) {
		long ret = 0;
		for (int i = 0 ; i < 64 ; i++) {
			if (bitset.get(i)) {
				ret |= (1L<<i);
			}
		}
		return ret;
	}

	/**
	 * The unsigned shift makes a negative value finish after at most 64 rounds; e.g. src 5 (binary
	 * 101) sets bits 0 and 2.
	 */
	public static BitSet fromLong(long src) {
		BitSet bs = new BitSet(64);
		int idx = 0;
		while (src != 0) {
			if ((src & 1L) != 0) {
				bs.set(idx);
			}
			src >>>= 1;
			idx++;
		}
		return bs;
	}

	public static BitSet fromInt(int src) {
		BitSet bs = new BitSet(32);
		int idx = 0;
		while (src != 0) {
			if ((src & 1) != 0) {
				bs.set(idx);
			}
			src >>>= 1;
			idx++;
		}
		return bs;
	}

	public static BitSet fromHexString(@Nullable String value) {
		if (value == null) {
			return null;
		}

		// replaceAll removes every "0x" or "0X" wherever it sits in the string. A parse failure in
		// HexUtils2 or fromByteArray is swallowed and ends in the null below.
		value = value.replaceAll("0x", "");
		value = value.replaceAll("0X", "");
		try {
			byte[] bytes = HexUtils2.hexToBytes(value);
			return fromByteArray(bytes);
		}
		catch (Exception e) {
			// ignore, return null
		}
		return null;
	}

	public static int[] toIndexArray(@NonNull BitSet bitSet, int count) {
		if (count <= 0) {
			return null;
		}
		int[] indexes = new int[count];
		for (int i = 0 ; i < count ; i++) {
			indexes[i] = i;
		}
		return indexes;
	}

	public static boolean[] toBooleanArray(@NonNull BitSet bitSet, int count) {
		if (count <= 0) {
			return null;
		}
		boolean[] flags = new boolean[count];
		for (int i = 0 ; i < count ; i++) {
			flags[i] = bitSet.get(i);
		}
		return flags;
	}

	public static boolean isSet(@NonNull BitSet bitSet, int index) {
		return bitSet.get(index);
	}

	@VisibleForTesting
	public static String toBinaryString(byte[] hex) {
		if (hex == null || hex.length == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for(byte b:hex){
			sb.append(byteToBinaryString(b));
		}
		return sb.toString();
	}
	
	/**
	 * Converts a bitset to a hex stream.
	 * 
	 * @param bitset a <tt>BitSet</tt> to convert
	 * 
	 * @return hex stream
	 */
	@VisibleForTesting
	public static String toHexString(BitSet bitset) {
		if (bitset == null) {
			return null;
		}

		byte[] bytes = toByteArray(bitset);
		String hexStream = null;
		if (bytes != null) {
			hexStream = HexUtils2.toHexCompact(bytes);
		}

		return hexStream;
	}
	
	@VisibleForTesting
	public static byte[] toByteArray(BitSet bits) {
		if(bits == null)
			return null;
		
		// size() is the BitSet's allocated capacity, not its highest set bit, so the array can be
		// wider than the data; fromLong(1) has size 64, giving 8 bytes with only the last equal to
		// 0x01.
		byte[] bytes = new byte[bits.size()/8];
		int bytesLength = bytes.length;
		for (int i=0; i<bits.size(); i++) {
			bytes[bytesLength-i/8-1] |= bits.get(i)?(1<<(i%8)):0;
		}
		return bytes;
	}
	
	@VisibleForTesting
	public static BitSet fromByteArray(byte[] hex) throws Exception {
		if(hex == null || hex.length == 0)
			return null;
		BitSet bit = new BitSet();
		int hexLength = hex.length;
		for (int i = 0 ; i < hexLength ; i++) {
			// Reading bytes from the end makes the last byte supply bits 0 to 7, mirroring
			// toByteArray; the &0x1 keeps sign extension of negative bytes out of the test.
			byte c = hex[hexLength-i-1];
			for(int j=0;j<8;j++) {
				if((byte)((c>>j)&0x1) == 1) {
					bit.set(i*8 + j, true);
				} 
			}
		}
		return bit;
	}
	
	@VisibleForTesting
	public static String byteToBinaryString(byte b){
		// Masking with 0xFF stops negative bytes widening to 32 ones, and padding fills to eight
		// digits: byte 5 gives "00000101".
		return String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0');
	}
	
	/**
	 * Converts a hex stream to a string of ones and zeros.
	 * 
	 * @param hexStream hex stream
	 * 
	 * @return a string of ones and zeros
	 * 
	 * @throws Exception
	 */
	@VisibleForTesting
	public static String hexToBinaryString(String hexStream) throws Exception {

		if (hexStream == null || hexStream.length() == 0) {
			return null;
		}

		byte[] bytes = HexUtils2.hexToBytes(hexStream);

		return toBinaryString(bytes);
	}

	@VisibleForTesting
	public static BitSet fromBinaryString(String str) throws Exception {
		if(str == null || str.length() == 0)
			return null;
		
		BitSet bits = new BitSet();
		int len = str.length();
		for (int i = 0 ; i < len ; i++) {
			// The last character is bit 0, so "110" sets bits 1 and 2; any character other than
			// '1' leaves its bit clear.
			char c = str.charAt(len-i-1);
			if (c == '1') {
				bits.set(i, true);
			}
		}
		return bits;
	}
}
