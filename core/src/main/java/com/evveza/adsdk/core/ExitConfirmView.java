/*
 * Builds a rounded exit-confirmation dialog. A content frame holds a message, with an exit/cancel
 * button row and thin dividers beneath it. An optional ad holder renders into that frame and is
 * asked to load and show when the dialog is first shown; once the ad shows, the message is hidden.
 * Exit finishes the activity and kills the process, and any button click dismisses the dialog.
 * Dialog keys are forwarded to the first child and always consumed, and drawing is clipped to
 * rounded corners on KitKat and later.
 */
package com.evveza.adsdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adsdk.core.ad.AdRenderer;
import com.evveza.adsdk.core.view.BaseView;
import com.evveza.adsdk.holder.IAdHolder;
import com.evveza.adsdk.listener.OnAdListener;

/**
 * 退出游戏对话框视图
 *
 */
@SuppressWarnings("unused")
public final class ExitConfirmView extends BaseView implements DialogInterface.OnKeyListener, OnAdListener {

	/**
	 * Created on the first show() and reused on later calls.
	 */
	private Dialog dialog;

	//用于裁切圆角的参数
	private Path clipPath;
	private RectF clipRect;
	private float cornerRadius;
	private boolean clipSupported;

	private FrameLayout contentLayout;
	private TextView messageView;
	private TextView exitButton;
	private TextView cancelButton;

	private IAdHolder adHolder;

	public ExitConfirmView(Context context) {
		super(context);
	}

	@Override
	protected final void init() {
		clipPath = new Path();
		clipRect = new RectF();
		cornerRadius = dipToPx(5);

		// Below KITKAT the children draw without clipping, and only the rounded background
		// drawable gives the corners.
		clipSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	@Override
	protected final void createViews(Context context) {
		setBackgroundDrawable(ApkUtils.createRoundDrawable(Color.WHITE, dipToPx(5)));

		contentLayout = new FrameLayout(context);
		// The frame needs an id so the button row and both dividers can be placed BELOW it; its
		// hash code is used.
		contentLayout.setId(contentLayout.hashCode());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(contentLayout, params1);

		//创建提示文字
		messageView = new TextView(context);
		messageView.setText("确定要退出游戏？");
		messageView.setTextSize(16);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, dipToPx(50), 0, dipToPx(50));
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The message sits inside the same frame the ad renders into, so onAdShow can hide it and
		// leave the ad alone.
		contentLayout.addView(messageView, params2);

		//创建按钮层
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipToPx(45));
		params0.addRule(RelativeLayout.BELOW, contentLayout.getId());
		addView(buttonLayout, params0);

		//创建退出按钮
		exitButton = new TextView(context);
		exitButton.setText("退出游戏");
		exitButton.setTextColor(Color.BLACK);
		exitButton.setTextSize(16);
		exitButton.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		// Zero width with equal weights splits the row evenly between exit and cancel.
		params3.weight = 1f;
		buttonLayout.addView(exitButton, params3);

		//创建取消按钮
		cancelButton = new TextView(context);
		cancelButton.setText("取消");
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setTextSize(16);
		cancelButton.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params4.weight = 1f;
		buttonLayout.addView(cancelButton, params4);

		//创建上分割线
		View topDivider = new View(context);
		topDivider.setBackgroundColor(0xFFEEEEEE);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params5.addRule(RelativeLayout.BELOW, contentLayout.getId());
		addView(topDivider, params5);

		//创建竖分割线
		View leftDivider = new View(context);
		leftDivider.setBackgroundColor(0xFFEEEEEE);
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(1, dipToPx(45));
		params6.addRule(RelativeLayout.BELOW, contentLayout.getId());
		// Centred horizontally, this one-pixel line falls on the boundary between the two
		// equal-width buttons and spans the row's height.
		params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(leftDivider, params6);
	}
	
	public final void bindAdHolder(IAdHolder adHolder) {
		this.adHolder = adHolder;
		// The holder is cast to AdRenderer, so any non-null holder must also implement it. This
		// view is passed in as the ad listener. A null argument only clears the field.
		if (adHolder != null) {
			((AdRenderer) adHolder).render(getContext(), contentLayout, this);
		}
	}
	
	@Override
	protected final void bindListeners() {
		exitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public final void show() {
		if (dialog == null) {
			((Activity) getContext()).setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			dialog = builder.create();
			dialog.setCancelable(true);
			// This view is the key listener, and onKey returns true for every key, so key events
			// never reach the dialog's own handling.
			dialog.setOnKeyListener(this);
			dialog.show();
			dialog.setContentView(this, new RelativeLayout.LayoutParams(ApkUtils.dpToPx(280), LayoutParams.WRAP_CONTENT));
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().setGravity(Gravity.CENTER);
			
			// The ad is requested only on the first show, after the content view is attached;
			// later shows reuse what was rendered.
			if (adHolder != null) {
				adHolder.loadAndShow("");
			}
		} else {
			dialog.show();
		}
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		// Each draw rebuilds the clip rect from the measured size and clips the children to a
		// round rect with the background's radius. save and restore keep the clip from affecting
		// later drawing.
		canvas.save();
		clipRect.left = 0; clipRect.top = 0;
		clipRect.right = getMeasuredWidth();
		clipRect.bottom = getMeasuredHeight();
		clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CCW);
		if (clipSupported) canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
	@Override
	public final void onClick(View v) {
		// The context must be an Activity. Exit finishes it and then kills this process.
		if (v == exitButton) {
			((Activity) getContext()).finish();
			Process.killProcess(Process.myPid());
		}
		// Reached for both buttons, so cancel simply dismisses the dialog.
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The first child is contentLayout, since it is added first. The key goes there, and true
		// is returned so the dialog never acts on it, back key included.
		View subview = this.getChildAt(0);
		if (subview != null) {
			subview.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * The load, failure, dismiss and click callbacks need no reaction here; only onAdShow changes
	 * the view.
	 */
	@Override
	public final void onAdLoad() {
	}

	@Override
	public final void onAdFailed(String adcode) {
	}

	@Override
	public final void onAdShow() {
		// Hides the default message once an ad is displayed, so the ad fills the content frame.
		messageView.setVisibility(View.GONE);
	}

	@Override
	public final void onAdDismiss() {
	}

	public final void onAdClick() {
	}

}
