/*
 * Checks that bytes fetched through a URL made by MspResourceCache are kept on disk and served
 * again without a second request. Before each test a local HTTP server starts on a free port and
 * counts requests to one image path. A client is then built whose home directory is a fresh
 * temporary folder, so every test starts with an empty cache. The tests read through
 * openURLConnection and compare the bytes and the server's hit count.
 */
package com.brarolia.sdk.cache.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brarolia.sdk.MspClient;
import com.brarolia.sdk.MspClientSetting;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MspResourceCacheTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * The body the server sends; each test compares what it reads against it.
	 */
	private final byte[] photo = "head image bytes".getBytes(StandardCharsets.UTF_8);
	/**
	 * Counts requests that reach the server, so a read answered from disk leaves it unchanged.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private HttpServer server;
	private MspURL url;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port; the URL built below reads the real port back
		// from the server's address.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/head/1.png", exchange -> {
			hits.incrementAndGet();
			// The declared length equals the body, so the client sees a complete response it can
			// treat as the whole resource.
			exchange.sendResponseHeaders(200, photo.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(photo);
			}
		});
		server.start();
		MspClientSetting setting = new MspClientSetting();
		setting.setHomeDir(home.getRoot().getPath());
		MspResourceCache cache = MspClient.createClient(setting).createResourceCache();
		url = cache.createURL("http://localhost:" + server.getAddress().getPort() + "/head/1.png");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static byte[] read(MspURL url) throws Exception {
		try (InputStream in = url.openURLConnection().getInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void secondOpenIsServedFromTheDiskCache() throws Exception {
		assertArrayEquals(photo, read(url));
		assertArrayEquals(photo, read(url));
		// Two full reads but one hit proves the second read never reached the server.
		assertEquals(1, hits.get());
	}

	@Test
	public void bytesReadOneByOneOrSkippedReachTheCache() throws Exception {
		try (InputStream in = url.openURLConnection().getInputStream()) {
			// One single-byte read, then a skip of 4, then the rest; the 1 + 4 bytes not read in
			// bulk must still reach the cache for the next open to be served from disk.
			assertEquals(photo[0], in.read());
			assertEquals(4, in.skip(4));
			in.readAllBytes();
		}
		assertArrayEquals(photo, read(url));
		assertEquals(1, hits.get());
	}

	@Test
	public void aDownloadClosedBeforeItsEndIsNotServedFromTheCache() throws Exception {
		try (InputStream in = url.openURLConnection().getInputStream()) {
			// Only 4 of the body's bytes are read before close, so the download ends early.
			assertEquals(4, in.read(new byte[4]));
		}
		// Both later reads must still give the full body; the hit count is not asserted here.
		assertArrayEquals(photo, read(url));
		assertArrayEquals(photo, read(url));
	}
}
