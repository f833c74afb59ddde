package com.brarolia.rpc.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.brarolia.rpc.core.exception.RemotingTimeoutException;
import com.brarolia.rpc.core.model.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

/**
 * RemotingHelper.invokeSync against a plain socket that answers as given.
 */
public class RemotingHelperTest {
	/**
	 * Made anew for every test, because JUnit constructs the class once per test. Port 0 picks a
	 * free port.
	 */
	private final ServerSocket server;

	public RemotingHelperTest() throws Exception {
		server = new ServerSocket(0);
	}

	@After
	public void tearDown() throws Exception {
		// Closing the server also unblocks accept in an answer thread that was never connected,
		// and that thread ends in its catch.
		server.close();
	}

	/**
	 * Accepts one connection, writes the parts 200 ms apart (each its own TCP segment), then waits
	 * for the client to close.
	 */
	private String answer(final String... parts) {
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				// Waits until the request arrives before answering. The bytes read are ignored.
				in.read(new byte[4096]);
				OutputStream out = socket.getOutputStream();
				for (String part : parts) {
					out.write(part.getBytes(StandardCharsets.UTF_8));
					out.flush();
					Thread.sleep(200);
				}
				// Holding the connection open until the client closes means the client can finish
				// only through Content-Length or its own timeout, never by reaching end of stream.
				while (in.read() >= 0) {
				}
			} catch (Exception e) {
				// the test has ended
			}
		}).start();
		return "localhost:" + server.getLocalPort();
	}

	private Message request() {
		Message request = new Message();
		request.newSeq();
		request.setAction("GetLatestPosition");
		return request;
	}

	@Test(timeout = 10000)
	public void responseInSeveralSegmentsIsReadWhole() throws Exception {
		String soap = "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Header><Seq>5</Seq></e:Header>"
				+ "<e:Body><r:ServiceResponse xmlns:r=\"urn:r\"><Action>GetLatestPosition</Action><Result>0</Result></r:ServiceResponse></e:Body></e:Envelope>";
		// soap.length() equals the byte count only because the envelope is plain ASCII. The split
		// at character 100, sent 200 ms apart, forces the client to join two reads into one body.
		String addr = answer("HTTP/1.1 200 OK\r\nContent-Length:" + soap.length() + "\r\n\r\n" + soap.substring(0, 100),
				soap.substring(100));
		Message response = RemotingHelper.invokeSync(addr, request(), 5000);
		assertEquals(Integer.valueOf(5), response.getSeq());
		assertEquals(Integer.valueOf(0), response.getResult());
	}

	@Test(timeout = 10000)
	public void silentServerTimesOut() {
		// With no parts, the server accepts and reads but never writes. The 500 ms call timeout
		// therefore has to fire well within the ten-second test limit.
		String addr = answer();
		assertThrows(RemotingTimeoutException.class, () -> RemotingHelper.invokeSync(addr, request(), 500));
	}
}
