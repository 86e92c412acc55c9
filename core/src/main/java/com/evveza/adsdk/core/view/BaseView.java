/*
 * Base for the SDK's dialog views: a RelativeLayout that is also its own click listener. Its
 * constructor calls init, createViews and bindListeners in that order. Subclasses also get
 * design-width and dp pixel conversions.
 */
package com.evveza.adsdk.core.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.evveza.adsdk.core.ApkUtils;

/**
 * 对话框视图基类: 构造时依次初始化、创建子视图、绑定监听
 */
public abstract class BaseView extends RelativeLayout implements View.OnClickListener {

	public BaseView(Context context) {
		super(context);
		// These calls run before the subclass constructor body and field initializers, so those
		// initializers run afterwards and can overwrite what these calls set.
		init();
		createViews(context);
		bindListeners();
	}

	protected abstract void init();

	protected abstract void createViews(Context context);

	protected abstract void bindListeners();

	/** 按设计宽度换算的像素 */
	protected final int toPx(int value) {
		return ApkUtils.scaleWidth(value);
	}

	/** dip换算的像素 */
	protected final int dipToPx(int dip) {
		return ApkUtils.dpToPx(dip);
	}
}
