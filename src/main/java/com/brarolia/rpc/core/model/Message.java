/*
 * A remoting message: a Command extended with an ordered set of named headers, an action, a params
 * string with its type tag, an integer result and the encoded bytes. The sequence number lives
 * both in the inherited id and in the "Seq" header. setSeq and newSeq write both, while getSeq
 * fills the id lazily from the header when only the header is known. createResponseMessage turns a
 * request into its reply in place rather than copying it. Header carries a value plus a map of
 * string attributes.
 */
package com.brarolia.rpc.core.model;

import com.brarolia.rpc.core.RemotingConstants;
import com.brarolia.rpc.core.common.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Message extends Command {

	/**
	 * LinkedHashMap keeps headers in insertion order. Adding an existing name again replaces its
	 * Header but keeps its original position.
	 */
	protected Map<String, Header> headers = new LinkedHashMap<String, Header>();

	protected String action;

	protected String params;

	protected String paramsType;

	protected Integer result;

	protected byte[] encodedMessage;

	public Integer getSeq() {
		// A set id wins. Only a null id is filled from the Seq header, so a header value "42"
		// makes getSeq return 42. A missing or non-numeric header value throws
		// NumberFormatException.
		if (this.id == null && headers.containsKey("Seq")) {
			this.id = Integer.valueOf(getHeaderValue("Seq"));
		}
		return this.id;
	}

	public void setSeq(Integer seq) {
		this.id = seq;
		addHeader("Seq", String.valueOf(this.id));
	}
	
	public Integer newSeq() {
		this.id = super.newId();
		addHeader("Seq", String.valueOf(this.id));
		return this.id;
	}

	public Map<String, Header> getHeaders() {
		return headers;
	}

	public Header getHeader(final String name) {
		return headers != null && headers.containsKey(name) ? headers.get(name) : null;
	}

	public String getHeaderValue(final String name) {
		Header header = getHeader(name);
		return header != null ? header.getValue() : null;
	}

	public String getHeaderAttribute(final String name, final String attr) {
		Header header = getHeader(name);
		return header != null ? header.getAttribute(attr) : null;
	}

	/**
	 * The map is replaced as given. A null map is tolerated because getHeader checks for null and
	 * the add and clear methods recreate it.
	 */
	public void setHeaders(Map<String, Header> headers) {
		this.headers = headers;
	}
	
	public Header addHeader(String name, Header header) {
		if (headers == null) {
			headers = new LinkedHashMap<String, Header>();
		}
		headers.put(name, header);
		return header;
	}
	
	/**
	 * Builds a fresh Header with an empty attribute map, so any attributes on a previous header of
	 * the same name are lost.
	 */
	public Header addHeader(String name, String value) {
		if (headers == null) {
			headers = new LinkedHashMap<String, Header>();
		}
		Header header = new Header(name, value);
		headers.put(name, header);
		return header;
	}
	
	public void clearHeaders() {
		if (headers == null) {
			headers = new LinkedHashMap<String, Header>();
		}
		headers.clear();
	}

	public String getAction() {
		return action;
	}

	/**
	 * Also sets the inherited code, so getCode returns the action name.
	 */
	public void setAction(String action) {
		this.action = action;
		this.code = action;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getParamsType() {
		return paramsType;
	}

	public void setParamsType(String paramsType) {
		this.paramsType = paramsType;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	/**
	 * Null or empty text leaves the previous result unchanged. Non-numeric text throws
	 * NumberFormatException.
	 */
	public void setResult(String result) {
		if (StringUtils.isNotEmpty(result)) {
			this.result = Integer.valueOf(result);
		}
	}

	public byte[] getEncodedMessage() {
		return encodedMessage;
	}

	public void setEncodedMessage(byte[] encodedMessage) {
		this.encodedMessage = encodedMessage;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Message [isResponseType=");
		sb.append(isResponseType());
		sb.append(", seq=");
		sb.append(getSeq());
		sb.append(", headers=");
		sb.append(headers);
		sb.append(", action=");
		sb.append(action);
		sb.append(", params=");
		sb.append(params);
		sb.append(", paramsType=");
		sb.append(paramsType);
		sb.append(", result=");
		sb.append(result);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Mutates and returns src itself. It marks src as a response, sets the result, and overwrites
	 * params with "Description=…" or null. Headers, seq and action stay as in the request, so the
	 * reply reuses the request's sequence number.
	 */
	public static Message createResponseMessage(Message src, int result, String description) {
		Message dest = src;
		dest.markResponseType();
		dest.setResult(Integer.valueOf(result));
		if (StringUtils.isNotEmpty(description)) {
			dest.setParams("Description=" + description);
		}
		else {
			dest.setParams(null);
		}
		return dest;
	}
	
	public static Message createResponseMessage(Message src) {
		return createResponseMessage(src, RemotingConstants.ResponseCode.SUCCESS_VALUE, null);
	}

	/**
	 * Non-static inner class, so each Header is created through an enclosing Message instance.
	 */
	public class Header {
		private String name;
		private String value;

		/**
		 * ConcurrentHashMap rejects null keys and values, so addAttribute skips a null value.
		 */
		private Map<String, String> attributes = new ConcurrentHashMap<String, String>();

		public Header() {
		}

		public Header(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Map<String, String> getAttributes() {
			return attributes;
		}

		public void setAttributes(Map<String, String> attributes) {
			this.attributes = attributes;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public Header addAttribute(String key, String value) {
			// A null or empty key, or a null value, is silently ignored.
			if (StringUtils.isNotEmpty(key) && value != null) {
				this.attributes.put(key, value);
			}
			return this;
		}

		/**
		 * Entries are copied without filtering. A null key or value in the given map makes the
		 * default ConcurrentHashMap throw NullPointerException.
		 */
		public Header addAttributes(Map<String, String> attributes) {
			if (attributes != null) {
				this.attributes.putAll(attributes);
			}
			return this;
		}

		/**
		 * A null or empty key returns null without touching the map.
		 */
		public String getAttribute(String key) {
			return StringUtils.isNotEmpty(key) && this.attributes.containsKey(key) ? this.attributes.get(key) : null;
		}


		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			sb.append(getName());
			sb.append("=");
			sb.append(getValue());
			// Header("Seq", "42") with no attributes prints as "[Seq=42{}]".
			sb.append(getAttributes() == null ? "" : getAttributes());
			sb.append("]");
			return sb.toString();
		}
		
	}
}
