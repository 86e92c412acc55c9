/*
 * Callbacks through which a download reports failure, progress and the finished file path;
 * Downloader posts each of them to the main looper.
 */
package com.evveza.adsdk.core.download;

/**
 * 下载状态监听，回调在主线程
 */
public abstract class DownloadListener {

	/** @param errcode	HTTP状态码，其他错误为-1 */
	public abstract void onError(int errcode, String errmsg);

	/** @param total	总字节数 */
	public abstract void onProgress(long downloaded, long total);

	public abstract void onComplete(String path);
}
