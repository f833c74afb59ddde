/*
 * Feeds HttpDecoder one whole response whose reason phrase has two words and whose Content-Length
 * has no space after the colon. It expects the two-byte body to come out as an IoBuffer.
 */
package com.brarolia.rpc.core.codec.transport;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

public class HttpDecoderTest {

	@Test
	public void statusLineWithAReasonPhraseOfSeveralWordsIsRead() throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		byte[] response = "HTTP/1.1 404 Not Found\r\nContent-Length:2\r\n\r\nok".getBytes(StandardCharsets.UTF_8);
		new HttpDecoder(StandardCharsets.UTF_8).decode(session, IoBuffer.wrap(response), session.getDecoderOutput());
		IoBuffer body = (IoBuffer) session.getDecoderOutputQueue().poll();
		assertEquals("ok", body.getString(StandardCharsets.UTF_8.newDecoder()));
	}
}
