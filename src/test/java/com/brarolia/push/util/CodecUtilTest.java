/*
 * Sends a Message through CodecUtil.encodeMessage and decodeMessage and checks that the app key
 * reads back as the very same hex text.
 */
package com.brarolia.push.util;

import static org.junit.Assert.assertEquals;

import com.brarolia.push.core.bean.Message;

import org.junit.Test;

public class CodecUtilTest {

	/**
	 * PushService compares the app key of a push with the manifest key as text, so the key must
	 * come out of a packet in the letters it went in with (leading zero and high bytes included).
	 */
	@Test
	public void appKeyComesBackAsTheSameHexText() {
		String key = "0A1B2C3D4E5F60718293A4B5C6D7E8F9";
		Message msg = new Message();
		msg.setCmd(33);
		msg.setAppKey(key);
		// The parameter length is set to match the two bytes of {}.
		msg.setParams(new byte[] { '{', '}' });
		msg.setParamsLength(2);
		Message back = CodecUtil.decodeMessage(CodecUtil.encodeMessage(msg));
		assertEquals(key, back.getAppKeyHexString());
	}
}
