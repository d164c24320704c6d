package com.dalvatia.tvremote.utils;

public class JavaHelper {

	/**
	 * The int's four bytes, most significant first (big-endian).
	 */
	public static byte[] toBytes(int value) {
		// Each cast keeps the low eight bits, so 0x01020304 gives 1, 2, 3, 4.
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}
}
