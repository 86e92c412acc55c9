/*
 * Callbacks for an ad's load, failure with a code, display and dismissal.
 */
package com.evveza.adsdk.listener;

/**
 * 广告状态监听
 */
public interface OnAdListener {

	void onAdLoad();

	void onAdFailed(String adcode);

	void onAdShow();

	void onAdDismiss();
}
