/*
 * Something that loads an ad by its id and shows it.
 */
package com.evveza.adsdk.holder;

/**
 * 广告持有者
 */
public interface IAdHolder {

	void loadAndShow(String adId);
}
