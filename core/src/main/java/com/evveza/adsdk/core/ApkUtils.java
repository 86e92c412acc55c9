/*
 * Static helpers used by the SDK's views and download flow. They build rounded backgrounds and
 * pixel-sized labels, convert design widths and dp values to screen pixels, name a download file
 * after the MD5 of its URL, and launch the system installer or an app's settings page through
 * new-task intents. The only fixed value is the 720-pixel design width. Display metrics come from
 * the system resources, so conversions follow the device's screen rather than any one window.
 */
package com.evveza.adsdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * apk与视图工具
 */
public final class ApkUtils {

	/** 设计稿宽度(像素) */
	private static final int DESIGN_WIDTH = 720;

	public static GradientDrawable createRoundDrawable(int color, float radius) {
		final GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * @param gravity	文字对齐方式
	 * @param textSize	文字大小(像素)
	 */
	public static TextView createLabel(Context context, String text, int color, int gravity, boolean bold, int textSize) {
		final TextView label = new TextView(context);
		label.setId(View.generateViewId());
		label.setText(text);
		label.setTextColor(color);
		label.setGravity(gravity);
		// The size is applied in raw pixels, so callers pass values that are already converted,
		// for example through scaleWidth.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (bold) label.setTypeface(Typeface.DEFAULT_BOLD);
		return label;
	}

	public static TextView createButton(Context context, String text, int color, int textSize) {
		return createLabel(context, text, color, Gravity.CENTER, false, textSize);
	}

	/** 下载地址对应的文件名(MD5) */
	public static String hashName(String url) {
		try {
			// %032x left-pads the positive BigInteger with zeros, so the name is always 32 hex
			// digits even when the digest starts with zero bytes.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the name falls back to the String hash in hex, which
			// is shorter.
			return Integer.toHexString(url.hashCode());
		}
	}

	/** 将设计稿上的宽度换算为屏幕像素 */
	public static int scaleWidth(int value) {
		final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Scaling uses the shorter screen side, so the result does not change with orientation.
		// For example, 100 on a 1080x1920 screen gives 100*1080/720 = 150. The multiplication
		// comes before the division so only the final integer division truncates.
		return value * Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** 调起系统安装器安装apk */
	public static void installApk(Context context, File file) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context, such as the application context, start the
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 打开应用详情设置页 */
	public static void openAppSettings(Context context, String packageName) {
		final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 已安装版本号，未安装时为-1 */
	public static int getInstalledVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			// Any failure, including a package that is not installed, gives -1.
			return -1;
		}
	}
}
