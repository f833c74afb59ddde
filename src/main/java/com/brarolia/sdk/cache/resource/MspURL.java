/*
 * Holds a resource cache and a URL string as given. Each call to openURLConnection opens a new
 * MspURLConnection over that pair.
 */
package com.brarolia.sdk.cache.resource;

import java.io.IOException;
import java.net.MalformedURLException;

/***
 * 自定义URL
 *
 */
public class MspURL {
	private MspResourceCache cache = null;
	private String url = null;

	public MspURL(MspResourceCache cache, String strURL) throws MalformedURLException {
		this.cache = cache;
		this.url = strURL;
	}

	public MspURLConnection openURLConnection() throws IOException {
		return new MspURLConnection(cache, url);
	}
	
}
