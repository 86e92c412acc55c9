/*
 * Scans the top level of external storage for .apk files whose archive declares this app's own
 * package, and deletes each one whose version code is not newer than the installed version. It
 * runs as a Runnable, and any exception ends the scan without being reported.
 */
package com.evveza.adsdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * 清理外部存储根目录中版本不高于已安装版本的本应用apk文件
 */
final class ApkCleaner implements Runnable {

	private CoreApi coreApi;
	private PackageManager packageManager;

	ApkCleaner(CoreApi coreApi) {
		this.coreApi = coreApi;
		// The PackageManager is taken from coreApi.context at construction time, so the context
		// must already be set by then.
		this.packageManager = coreApi.context.getPackageManager();
	}

	@Override
	public final void run() {
		try {
			final Context context = coreApi.context;
			final String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
			final File[] files = new File(dir).listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (file != null && file.isFile()) {
						final String name = file.getName();
						if (name.endsWith(".apk")) {
							final PackageInfo info = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
							if (info != null) {
								final String pkgName = info.packageName;
								if (context.getPackageName().equals(pkgName)) {
									// Equal versions are deleted too. With version 5 installed, an
									// archive with version 5 is removed and an archive with
									// version 6 is kept.
									if (ApkUtils.getInstalledVersionCode(context, pkgName) >= info.versionCode) {
										file.delete();
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
