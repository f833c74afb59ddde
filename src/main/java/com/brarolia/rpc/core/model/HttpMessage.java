/*
 * Gathers one HTTP message while a decoder fills it in over several reads. It keeps the first
 * line, the headers, any partial header line carried between reads, and a body that grows with
 * each piece. The decoder moves it on through the two completion flags, and isComplete is true
 * only once both are set. The response flag tells which first-line fields apply: method and URI,
 * or status code and reason phrase.
 */
package com.brarolia.rpc.core.model;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * An HTTP request or response while it is being decoded, possibly over several reads.
 */
public class HttpMessage {
	private boolean headerComplete = false;
	private boolean bodyComplete = false;
	private boolean response = false;

	/**
	 * Null until the first line has been read.
	 */
	private String protocolVersion;
	/**
	 * Bytes of a header line that is not complete yet.
	 */
	private byte[] cachedHeader;

	private String method;
	private String uri;
	private int statusCode;
	private String reasonPhrase;

	/**
	 * Header names are matched without regard to case, as HTTP wants.
	 */
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private byte[] body;

	/**
	 * The charset is not needed here: the decoder turns the bytes into text itself.
	 */
	public HttpMessage(Charset charset) {
	}

	public boolean isHeaderComplete() {
		return headerComplete;
	}

	public void setHeaderComplete(boolean headerComplete) {
		this.headerComplete = headerComplete;
	}

	public boolean isBodyComplete() {
		return bodyComplete;
	}

	public void setBodyComplete(boolean bodyComplete) {
		this.bodyComplete = bodyComplete;
	}

	public boolean isComplete() {
		return headerComplete && bodyComplete;
	}

	public boolean isResponse() {
		return response;
	}

	public void setResponse(boolean response) {
		this.response = response;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public byte[] getCachedHeader() {
		return cachedHeader;
	}

	public void setCachedHeader(byte[] cachedHeader) {
		this.cachedHeader = cachedHeader;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}

	/**
	 * A later header with the same name, in any letter case, replaces the earlier value.
	 */
	public void putHeader(String name, String value) {
		headers.put(name, value);
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	/**
	 * Null until some body bytes have been set.
	 */
	public byte[] getBody() {
		return body;
	}

	public int getBodyLength() {
		// Gives 0 while no body is set, so a caller can compare it with a content length without a
		// null check.
		return body == null ? 0 : body.length;
	}

	/**
	 * Appends the bytes to the body read so far, since a body may arrive in pieces.
	 */
	public void setBody(byte[] part) {
		if (body == null) {
			// The first piece is kept as given, not copied.
			body = part;
		} else {
			// For example, 3 bytes held plus a 2-byte part give a new 5-byte array, with the part
			// after the old bytes.
			byte[] joined = new byte[body.length + part.length];
			System.arraycopy(body, 0, joined, 0, body.length);
			System.arraycopy(part, 0, joined, body.length, part.length);
			body = joined;
		}
	}
}
