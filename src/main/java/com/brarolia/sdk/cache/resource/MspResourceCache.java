/*
 * Manages a cache directory under a home path. It can delete every file in that directory, or only
 * the files whose last change is older than an expiry span. Clearing walks the directory tree:
 * clearCache visits each top-level entry, deleteFolder passes it to deleteFile or to the recursive
 * deleteDirectory, and a directory is removed only once all of its entries are gone. createURL
 * passes this instance to an MspURL, and the connection reads getResourceDir to decide where
 * downloaded files go.
 */
package com.brarolia.sdk.cache.resource;

import java.io.File;
import java.io.FileOutputStream;

/***
 * 资源缓存
 *
 */
public class MspResourceCache {
	// 目录相对路径
	private static final String RESOURCE_RELATIVE_PATH = File.separator + "resource";
	/** 缓存文件有效期：1周内有效，默认一周 */
	private static final int DEFAULT_EXPIRED_DATE = 1 * 7 * 24 * 60 * 60 * 1000;
	/*资源目录*/
	private String resourceDir = null;
	/** 缓存文件有效时间长度 */
	private long expiredTime;
    /**
     * Uses the one-week default of 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int.
     */
    public MspResourceCache(String homePath){
    	this(homePath,DEFAULT_EXPIRED_DATE);
    }

    public MspResourceCache(String homePath,long expiredTime){
    	resourceDir = homePath + RESOURCE_RELATIVE_PATH;
    	this.expiredTime = expiredTime;
    }

    public MspURL createURL(String path)throws Exception{
        return new MspURL(this,path);
    }

	public FileOutputStream getCacheOutputputStream(String path){
		return null;
	}

	/**
	 * 清空过期缓存数据
	 * @return
	 */
	public boolean clearExpiredCache() {
		return clearCache(true);
	}
	
	/**
	 * 清空所有缓存数据
	 * @return
	 */
	public boolean clearAllCache() {
		return clearCache(false);
	}

	/**
	 * Returns false when the resource directory is missing or is not a directory. Otherwise it
	 * returns true only if every top-level entry was deleted. In expiry mode a single unexpired
	 * file makes the result false and also keeps each directory above it.
	 */
	private boolean clearCache(boolean isUseExpiredDate) {
		boolean retBol =false;
		File file = new File(resourceDir);
		if (file.exists() && file.isDirectory()) {
			retBol = true;
			File[] subFiles = file.listFiles();
			for (int i = 0; i < subFiles.length; i++) {
				retBol &= deleteFolder(subFiles[i], isUseExpiredDate);
			}
		}
		return retBol;
	}

	/**
	 * 删除文件夹和文件
	 * @param fObj 文件或目录
	 * @return
	 */
	public boolean deleteFolder(File fObj, boolean isUseExpiredDate) {
		boolean delStatus = false;
		if (fObj.exists()) {
			if (fObj.isFile()) {
				delStatus = deleteFile(fObj, isUseExpiredDate);
			} else {
				delStatus = deleteDirectory(fObj, isUseExpiredDate);
			}
		}
		return delStatus;
	}

	/**
	 * Returns true when delete was called for the file (always in all-mode, and only for expired
	 * files in expiry mode). Returns false when the file was kept.
	 */
	private boolean deleteFile(File fObj, boolean isUseExpiredDate) {
		boolean delStatus = false;
		if (fObj.isFile() && fObj.exists()) {
			if(!isUseExpiredDate) {   //清除所有缓存
				fObj.delete();
				delStatus = true;
			} else {
				if (isExpired(fObj)) {  //检查清除过期缓存
					fObj.delete();
					delStatus = true;
				}
			}
		}
		return delStatus;
	}
	
	/**
	 * Empties the tree depth first and deletes dir itself only when every child was removed. In
	 * that case the result is the outcome of dir.delete.
	 */
	private boolean deleteDirectory(File dir, boolean isUseExpiredDate) {
		boolean delStatus = false;
		if (dir.exists() && dir.isDirectory()) {
			delStatus = true;
			File[] subFiles = dir.listFiles();
			for (int i = 0; i < subFiles.length; i++) {
				if (subFiles[i].isFile()) {
					delStatus &= deleteFile(subFiles[i], isUseExpiredDate);
				} else {
					delStatus &= deleteDirectory(subFiles[i], isUseExpiredDate);
				}
			}

			if (delStatus)
				delStatus = dir.delete();
		}
		return delStatus;
	}
	
	/**
	 * 判断缓存是否过期
	 * @param fObj
	 * @return
	 */
	private boolean isExpired(File fObj){
		if(fObj.isDirectory())
			return false;
		
		// Age is now minus lastModified. With the one-week default, a file last touched eight days
		// ago is expired and one touched six days ago is not. An age exactly equal to the span
		// still counts as not expired.
		long now = System.currentTimeMillis();
		if(now - fObj.lastModified() > expiredTime)
	        return true;
		else 
		    return false;
	} 

	public String getResourceDir() {
		return resourceDir;
	}

}
