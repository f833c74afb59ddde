/*
 * Exercises SoapEncoder and SoapDecoder with UTF-8 through MINA's ProtocolCodecSession, which
 * collects what each codec writes into its output queues. One test encodes a Message and decodes
 * its bytes back; the other decodes a hand-written envelope.
 */
package com.brarolia.rpc.core.codec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brarolia.rpc.core.model.Message;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

public class SoapCodecTest {
	private final Charset utf8 = StandardCharsets.UTF_8;
	/**
	 * JUnit builds a new instance for each test, so every test gets an empty session. Within one
	 * test, each poll takes the oldest queued output.
	 */
	private final ProtocolCodecSession session = new ProtocolCodecSession();

	private Message decode(byte[] soap) throws Exception {
		new SoapDecoder(utf8).decode(session, IoBuffer.wrap(soap), session.getDecoderOutput());
		// poll gives null if the decoder wrote nothing, and the assertions on that result then
		// fail.
		return (Message) session.getDecoderOutputQueue().poll();
	}

	@Test
	public void latinTextSurvivesEncodeAndDecode() throws Exception {
		Message request = new Message();
		request.newSeq();
		// Accented letters outside ASCII show whether the charset is applied on both encode and
		// decode.
		request.addHeader("From", "José").addAttribute("type", "tel");
		request.setAction("SetBabyInfo");
		request.setParams("Name=Zoé");
		new SoapEncoder(utf8).encode(session, request, session.getEncoderOutput());

		Message decoded = decode(((Message) session.getEncoderOutputQueue().poll()).getEncodedMessage());
		assertEquals(request.getSeq(), decoded.getSeq());
		assertEquals("José", decoded.getHeaderValue("From"));
		assertEquals("Name=Zoé", decoded.getParams());
	}

	@Test
	public void headersAreElementsKeyedByLocalName() throws Exception {
		String soap = "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<e:Header>\n"
				+ "  <Seq>5</Seq>\n  <m:StatusCode xmlns:m=\"urn:m\">200</m:StatusCode>\n</e:Header>\n"
				+ "<e:Body><r:ServiceResponse xmlns:r=\"urn:r\"><Result>0</Result></r:ServiceResponse></e:Body></e:Envelope>";
		Message decoded = decode(soap.getBytes(utf8));
		assertEquals(Integer.valueOf(5), decoded.getSeq());
		assertEquals("200", decoded.getHeaderValue("StatusCode"));
		// Whitespace between the header elements forms text nodes. No "#text" header means only
		// elements become headers, keyed without their prefix.
		assertNull(decoded.getHeader("#text"));
	}
}
