/*
 * Passes download events from the downloader to a DownloadDialogView. Errors show a toast and
 * close the dialog, progress updates the bar, and completion hands the file path back to the view
 * to validate and install.
 */
package com.evveza.adsdk.core;

import com.evveza.adsdk.core.download.DownloadListener;
import com.evveza.adsdk.utils.ToastUtil;

/**
 * 下载状态回调
 *
 */
final class DownloadCallback extends DownloadListener {
	
	private DownloadDialogView owner;

	/**
	 * 构造函数
	 *
	 * @param owner	对话框视图
	 */
	DownloadCallback(DownloadDialogView owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void onError(int errcode, String errmsg) {
		// An error message that contains "Permission" also opens the app's settings page, so
		// storage access can be granted before the dialog closes.
		if (errmsg.contains("Permission")) {
			ToastUtil.showShortToast("请开启存储权限");
			ApkUtils.openAppSettings(owner.getContext(), owner.getContext().getPackageName());
			if (owner.dialog != null) owner.dialog.dismiss();
		} else {
			ToastUtil.showShortToast(errmsg);
			if (owner.dialog != null) owner.dialog.dismiss();
		}
	}

	@Override
	public final void onProgress(long downloaded, long total) {
		// The value is a percentage to match the bar's max of 100. Multiplying before dividing
		// keeps precision: 30 of 120 bytes gives 25.
		final int progress = (int) (downloaded * 100 / total);
		owner.progressBar.setProgress(progress);
	}

	@Override
	public final void onComplete(String path) {
		owner.installApkIfValid(path);
	}

}
