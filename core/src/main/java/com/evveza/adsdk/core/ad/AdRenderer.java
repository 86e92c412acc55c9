/*
 * Contract for putting an ad into a given container and reporting its life cycle to the listener.
 */
package com.evveza.adsdk.core.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.evveza.adsdk.listener.OnAdListener;

/**
 * 把广告渲染到容器中
 */
public interface AdRenderer {

	void render(Context context, ViewGroup container, OnAdListener listener);
}
