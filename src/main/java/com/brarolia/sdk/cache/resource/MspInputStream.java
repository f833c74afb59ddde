package com.brarolia.sdk.cache.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/***
 * 读取时将数据同时写入缓存文件的输入流
 */
public class MspInputStream extends FilterInputStream {
	private FileOutputStream outputStream = null;
	// opt writes tempFile, which becomes cacheFile on close once the end of the stream was read
	private File tempFile = null;
	private File cacheFile = null;
	private boolean complete = false;
	
	public MspInputStream(InputStream in, FileOutputStream opt, File tempFile, File cacheFile) {
		super(in);
		outputStream = opt;
		this.tempFile = tempFile;
		this.cacheFile = cacheFile;
	}
	
	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0 && outputStream != null) {
			outputStream.write(b);
		}
		complete |= b == -1;
		return b;
	}
	
	/**
	 * Skipped bytes are read through read(byte[], int, int), so they are copied to the cache file
	 * too.
	 */
	@Override
	public long skip(long n) throws IOException {
		return n > 0 ? Math.max(0, read(new byte[(int) Math.min(n, 8192)])) : 0;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int length = super.read(b, off, len);
		// Only bytes actually read are copied, so the end-of-stream result of -1 writes nothing to
		// the cache file.
		complete |= length == -1;
		if (length > 0) {
			if (outputStream != null) {
				outputStream.write(b, off, length);
			}
		}
		return length;
	}
	
	@Override
	public void close() throws IOException {
		try {
			super.close();
		} catch (IOException e) {
			throw e;
		} finally {
			if (outputStream != null) {
				outputStream.close();
				if (complete) {
					tempFile.renameTo(cacheFile);
				} else {
					tempFile.delete();
				}
			}
		}
	}

}
