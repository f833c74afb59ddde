/*
 * Tests MinaRemotingClient's failure paths: connecting to a port nothing listens on, and writing
 * to a MINA DummySession closed beforehand, which needs no server.
 */
package com.brarolia.rpc.core.mina;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.brarolia.rpc.core.exception.RemotingConnectException;
import com.brarolia.rpc.core.exception.RemotingSendRequestException;
import com.brarolia.rpc.core.model.Message;
import com.brarolia.rpc.core.model.ResponseFuture;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.mina.core.session.DummySession;
import org.junit.Test;

public class MinaRemotingClientTest {

	private Message request() {
		Message request = new Message();
		request.newSeq();
		request.setAction("GetLatestPosition");
		return request;
	}

	/**
	 * A refused connect is a connect error, by address or from the server list, and the next call
	 * connects again once the server listens.
	 */
	@Test
	public void refusedConnectIsAConnectErrorAndIsTriedAgain() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a port that nothing listens on
		// right afterwards.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		MinaRemotingClient client = new MinaRemotingClient(new MinaConfigClient());
		client.start();
		// The list holds only this address, so calls with a null address can only use it.
		client.updateServerAddressList(new ArrayList<>(Collections.singletonList("localhost:" + port)));
		try {
			// The first call names the address outright; the two calls with null go through the
			// server list, so the second null shows a failed connect from the list is attempted
			// again.
			for (String addr : new String[] { "localhost:" + port, null, null }) {
				assertThrows(RemotingConnectException.class, () -> client.invokeOneway(addr, request(), 1000));
			}
			try (ServerSocket server = new ServerSocket(port)) {
				// No exception is expected here: the same client must now connect to the port it
				// failed on before.
				client.invokeOneway(null, request(), 1000);
			}
		} finally {
			client.shutdown();
		}
	}

	/**
	 * A write to a closed session fails the sync call at once, and the async call answers its
	 * callback and gives its permit back (the client below has one).
	 */
	@Test(timeout = 10000)
	public void failedWriteIsReportedAtOnce() throws Exception {
		MinaConfigClient config = new MinaConfigClient();
		// With one permit, the second pass of the loop below gets its callback only if the first
		// failed call gave its permit back.
		config.setAsyncSemaphoreValue(1);
		MinaRemotingClient client = new MinaRemotingClient(config);
		DummySession session = new DummySession();
		session.closeNow();
		assertThrows(RemotingSendRequestException.class, () -> client.invokeSyncImpl(session, request(), 30000));
		for (int i = 0; i < 2; i++) {
			AtomicReference<ResponseFuture> answered = new AtomicReference<>();
			// answered is read right after the call returns, so the callback must run before
			// invokeAsyncImpl returns; otherwise get() is null and the assertion throws.
			client.invokeAsyncImpl(session, request(), 0, answered::set);
			assertFalse(answered.get().isSendRequestOK());
		}
	}
}
