/*
 * Static helpers for MD5 hex hashing and for AES encryption to Base64 text; checked crypto
 * exceptions are rethrown as unchecked ones.
 */
package com.brarolia.sdk.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and encryption helpers.
 */
public class SecurityUtils {

	public static class MD5 {
		/**
		 * MD5 of the UTF-8 text as 32 lower-case hex digits, safe as a file name.
		 */
		public static String encrypt(String text) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(ByteUtils.getBytes(text));
				StringBuilder hex = new StringBuilder();
				for (byte b : digest) {
					// The 0xff mask makes the byte unsigned, so each byte gives exactly two
					// digits; for example, byte -1 gives "ff" and 10 gives "0a".
					hex.append(String.format("%02x", b & 0xff));
				}
				return hex.toString();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * AES with the project key, for the password headers. Client and server must share the key.
	 */
	public static class AES {
		/**
		 * The UTF-8 bytes of a 16-character text, which makes a 128-bit AES key.
		 */
		private static final byte[] KEY = ByteUtils.getBytes("brarolia.msp.aes");

		public static String encryptWithBase64(String text) {
			// NO_WRAP keeps the Base64 text on one line, and decryptWithBase64 decodes it with the
			// same flag.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, ByteUtils.getBytes(text)), Base64.NO_WRAP);
		}

		/**
		 * Throws IllegalArgumentException when the text was not made by encryptWithBase64.
		 */
		public static String decryptWithBase64(String text) {
			return ByteUtils.getString(cipher(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)));
		}

		private static byte[] cipher(int mode, byte[] data) {
			try {
				// A new Cipher for each call, since a Cipher holds state between init and doFinal.
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(mode, new SecretKeySpec(KEY, "AES"));
				return cipher.doFinal(data);
			} catch (GeneralSecurityException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
