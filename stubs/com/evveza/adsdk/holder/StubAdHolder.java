/*
 * Stand-in for an ad network's ad holder: no ad is fetched. loadAndShow puts a plain
 * placeholder (a solid blue block with the word AD) into the container and reports it loaded and shown.
 */
package com.evveza.adsdk.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evveza.adsdk.core.ApkUtils;
import com.evveza.adsdk.core.ad.AdRenderer;
import com.evveza.adsdk.listener.OnAdListener;

public final class StubAdHolder implements IAdHolder, AdRenderer {

	private ViewGroup container;
	private OnAdListener listener;

	@Override
	public void render(Context context, ViewGroup container, OnAdListener listener) {
		this.container = container;
		this.listener = listener;
	}

	@Override
	public void loadAndShow(String adId) {
		final TextView ad = new TextView(container.getContext());
		ad.setText("AD");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xFF1E5AA8);
		ad.setGravity(Gravity.CENTER);
		container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ApkUtils.dpToPx(150)));
		listener.onAdLoad();
		listener.onAdShow();
	}
}
