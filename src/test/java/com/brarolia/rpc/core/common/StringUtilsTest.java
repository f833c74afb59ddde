package com.brarolia.rpc.core.common;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StringUtilsTest {

	/**
	 * As MspMessage splits its params: lines at \r or \n (the XML parser leaves only \n), then
	 * each line at its first '='.
	 */
	@Test
	public void splitTakesSeparatorCharactersMergesRunsAndKeepsTheRemainder() {
		assertArrayEquals(new String[] { "a=1", "url=x=y" }, StringUtils.split("a=1\n\r\nurl=x=y\n", "\r\n"));
		assertArrayEquals(new String[] { "url", "x=y" }, StringUtils.split("url=x=y", "=", 2));
	}
}
