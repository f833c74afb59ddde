/*
 * Serves a URL's content from a local cache file when one exists; otherwise it reads from the
 * network and copies the data into the cache. getInputStream maps the URL to a path under the
 * cache's resource directory and checks for a regular file there. It then opens either a plain
 * file stream or a remote stream wrapped in MspInputStream. A cache hit also refreshes the file's
 * modification time, which is the value MspResourceCache's expiry check reads. Errors caught while
 * opening are logged, and the method returns null.
 */
package com.brarolia.sdk.cache.resource;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.exception.SdkException;
import com.brarolia.sdk.utils.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 自定义 URLConnection
 *
 */
public class MspURLConnection {
	private static final Logger logger = LoggerFactory.getLogger("RPCLog");
	private MspResourceCache cache = null;
	private String url = null;

	public MspURLConnection(MspResourceCache cache, String url) {
		this.cache = cache;
		this.url = url;
	}

	public InputStream getInputStream() throws SdkException {
		InputStream instream = null;
		String localPath = getLocalPath(url);

		if (isCached(localPath)) {
			instream = getLocalInputStream(localPath);
		} else {
			instream = getRemoteInputStream(url, localPath);
		}

		return instream;
	}

	/**
	 * 检查资源文件是否已经缓存
	 * @param localPath
	 * @return
	 */
	private boolean isCached(String localPath) {
		boolean isCached = false;
		if (!StringUtils.isEmpty(localPath)) {
			// isFile already implies that the file exists, so a path naming a directory counts as
			// not cached and the remote branch is taken.
			File fObj = new File(localPath);
			if (fObj.isFile() && fObj.exists())
				isCached = true;
		}

		return isCached;
	}

	/**
	 * 获取资源在本地的存储路径
	 * @param strUrl
	 * @return
	 */
	private String getLocalPath(String strUrl) {
		String localPath = null;
		String targetURL = strUrl;

		if (StringUtils.isNotEmpty(cache.getResourceDir())) {
			URL urlObj = null;
			try {
				urlObj = new URL(strUrl);

				StringBuffer path = new StringBuffer();

				// 缓存路径
				path.append(cache.getResourceDir()).append(File.separator);
				if (StringUtils.isNotEmpty(urlObj.getProtocol())) {
					path.append(urlObj.getProtocol()).append(File.separator);
				}
				if (StringUtils.isNotEmpty(urlObj.getHost())) {
					path.append(urlObj.getHost());
					if (urlObj.getPort() > -1) {
						path.append("_").append(urlObj.getPort());
					}
				}
				path.append(File.separator);
				String fileName = SecurityUtils.MD5.encrypt(targetURL);
				path.append(fileName);

				localPath = path.toString();

			} catch (Exception e) {
				// An unparsable URL, or a failure while building the name, gives null, which
				// isCached treats as not cached.
				logger.error("URL地址无效!", e);
				localPath = null;
			}
		}

		return localPath;
	}

	private InputStream getLocalInputStream(String localPath) {
		InputStream instream = null;

		File fObj = new File(localPath);
		long lastTime = System.currentTimeMillis();
		// Touching the file on every hit restarts its expiry clock, so clearExpiredCache keeps
		// resources that are still being used.
		fObj.setLastModified(lastTime); //更新lastModified,使文件未过期，延后清除
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fObj);
			instream = fis;
		} catch (FileNotFoundException e1) {
			logger.error("文件输出路径无效！", e1);
		}

		return instream;
	}

	private InputStream getRemoteInputStream(String strUrl, String localPath) {
		InputStream instream = null;

		try {
			URL url = new URL(strUrl);
			// The connection is opened before any local file is created, so an unreachable URL
			// leaves no temporary file behind.
			URLConnection conn = url.openConnection();
			InputStream in = conn.getInputStream();
			File fObj = new File(localPath);
			File parentObj = fObj.getParentFile();
			// mkdirs creates the protocol and host directories the first time this host is seen.
			if (!parentObj.exists()) {
				parentObj.mkdirs();
			}

			// A temporary file beside the cache file fills only as the returned stream is read.
			// Closing that stream also closes the file, and makes it the cache file only if the
			// stream was read to its end, so a partial download is never served.
			File tempObj = File.createTempFile(fObj.getName(), ".tmp", parentObj);
			FileOutputStream cacheOutputStream = new FileOutputStream(tempObj);
			instream = new MspInputStream(in, cacheOutputStream, tempObj, fObj);

		} catch (IOException e) {
			logger.error("获取远程文件输入流异常！", e);
		}

		return instream;
	}

}
