/*
 * Holds one push packet's fields for CodecUtil to encode and decode; the class does no framing and
 * checks no lengths. The byte arrays are stored and returned as given, not copied. toString shows
 * the token and app key as upper-case hex and the params as UTF-8 text, which makes packets
 * readable in logs.
 */
package com.brarolia.push.core.bean;

import java.nio.charset.Charset;

/**
 * One push packet, as CodecUtil writes and reads it: header fields, the 16-byte client token and
 * app key, and the params (UTF-8 JSON).
 */
public class Message {

	/**
	 * Digit table indexed by a nibble value from 0 to 15.
	 */
	private static final String HEX = "0123456789ABCDEF";

	private int version;
	private int cmd;
	private int type;
	private byte[] token;
	private byte[] appKey;
	/**
	 * Kept apart from params; nothing in this class keeps it equal to params.length.
	 */
	private int paramsLength;
	private byte[] params;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getToken() {
		return token;
	}

	public void setToken(byte[] token) {
		this.token = token;
	}

	public byte[] getAppKey() {
		return appKey;
	}

	public void setAppKey(byte[] appKey) {
		this.appKey = appKey;
	}

	/**
	 * Takes the app key as hex text (32 characters for the 16 bytes); null clears it.
	 */
	public void setAppKey(String appKey) {
		if (appKey == null) {
			this.appKey = null;
			return;
		}
		// Two hex digits make one byte, so an odd-length string drops its last digit. For example,
		// "0aFF" gives {0x0A, (byte) 0xFF}, and lower-case digits parse too. A pair that is not
		// hex throws NumberFormatException.
		this.appKey = new byte[appKey.length() / 2];
		for (int i = 0; i < this.appKey.length; i++) {
			this.appKey[i] = (byte) Integer.parseInt(appKey.substring(i * 2, i * 2 + 2), 16);
		}
	}

	/**
	 * The app key as upper-case hex, the letter case the manifest key is written in; null if none.
	 */
	public String getAppKeyHexString() {
		return appKey == null ? null : toHex(appKey);
	}

	public int getParamsLength() {
		return paramsLength;
	}

	public void setParamsLength(int paramsLength) {
		this.paramsLength = paramsLength;
	}

	public byte[] getParams() {
		return params;
	}

	public void setParams(byte[] params) {
		this.params = params;
	}

	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// The mask removes the sign bits the shift copies in: byte -1 gives (b >> 4) & 0xf =
			// 15 and b & 0xf = 15, so "FF".
			sb.append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "Message [version=" + version + ", cmd=" + cmd + ", type=" + type + ", token="
				+ (token == null ? null : toHex(token)) + ", appKey=" + getAppKeyHexString()
				+ ", params=" + (params == null ? null : new String(params, Charset.forName("UTF-8"))) + "]";
	}
}
