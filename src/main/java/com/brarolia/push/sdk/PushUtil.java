/*
 * Static helpers the push client uses for the device token, a connectivity check and hex text.
 */
package com.brarolia.push.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the push client.
 */
public class PushUtil {

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * MD5 of the UTF-8 text: the 16-byte token a device is known by on the push server.
	 */
	public static byte[] md5Byte(String text) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5").digest(text.getBytes(Params.UTF_8));
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The bytes as upper-case hex text.
	 */
	public static String convert(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Byte -1 gives nibbles 15 and 15, so "FF"; the mask drops the sign bits the shift
			// copies in.
			sb.append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
		}
		return sb.toString();
	}
}
