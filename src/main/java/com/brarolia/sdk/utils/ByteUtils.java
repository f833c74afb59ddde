/*
 * Static conversions between primitives or strings and byte arrays, built on ByteBuffer and UTF-8.
 */
package com.brarolia.sdk.utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Converts numbers and strings to bytes and back. Numbers are big-endian at fixed widths: short 2,
 * int 4, long 8, float 4, double 8 bytes, so packed keys sort in numeric order.
 */
public class ByteUtils {
	public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

	public static byte[] getBytes(short data) {
		return ByteBuffer.allocate(2).putShort(data).array();
	}

	public static byte[] getBytes(int data) {
		// For example, 1 gives {0, 0, 0, 1} and -1 gives four 0xFF bytes, since ByteBuffer writes
		// big-endian by default.
		return ByteBuffer.allocate(4).putInt(data).array();
	}

	public static byte[] getBytes(long data) {
		return ByteBuffer.allocate(8).putLong(data).array();
	}

	public static byte[] getBytes(float data) {
		return ByteBuffer.allocate(4).putFloat(data).array();
	}

	public static byte[] getBytes(double data) {
		return ByteBuffer.allocate(8).putDouble(data).array();
	}

	public static byte[] getBytes(String data) {
		// Null text throws NullPointerException.
		return data.getBytes(DEFAULT_CHARSET);
	}

	public static short getShort(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getShort();
	}

	public static int getInt(byte[] bytes) {
		// Reads the first four bytes and ignores any after them; fewer than four throws
		// BufferUnderflowException.
		return ByteBuffer.wrap(bytes).getInt();
	}

	public static long getLong(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getLong();
	}

	public static float getFloat(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getFloat();
	}

	public static double getDouble(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getDouble();
	}

	public static String getString(byte[] bytes) {
		return new String(bytes, DEFAULT_CHARSET);
	}
}
