/*
 * On construction, keeps the application context, initializes the shared toast helper with it, and
 * starts an ApkCleaner pass on a new thread.
 */
package com.evveza.adsdk.core;

import android.content.Context;

import com.evveza.adsdk.utils.ToastUtil;

/**
 * SDK入口: 保存应用上下文，并在后台清理过期的apk
 */
public final class CoreApi {

	final Context context;

	public CoreApi(Context context) {
		this.context = context.getApplicationContext();
		ToastUtil.init(this.context);
		new Thread(new ApkCleaner(this)).start();
	}
}
