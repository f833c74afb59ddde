package com.brarolia.sdk.cache.resource;

import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/***
 * 读取时将数据同时写入缓存文件的输入流
 */
public class MspInputStream extends FilterInputStream {
	private FileOutputStream outputStream = null;
	
	public MspInputStream(InputStream in, FileOutputStream opt) {
		super(in);
		outputStream = opt;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int length = super.read(b, off, len);
		// Only bytes actually read are copied, so the end-of-stream result of -1 writes nothing to
		// the cache file.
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
			}
		}
	}

}
