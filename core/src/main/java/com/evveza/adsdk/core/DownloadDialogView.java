/*
 * Builds a rounded white dialog with a title label, a custom-drawn horizontal progress bar, and
 * confirm and cancel buttons, and drives an APK download into it. download() derives a file path
 * from the URL and reuses an existing valid file. Otherwise it starts a Downloader whose
 * DownloadCallback updates progressBar and calls back into installApkIfValid. show() creates the
 * AlertDialog lazily into the shared dialog field, which both the callback and the install path
 * dismiss.
 */
package com.evveza.adsdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adsdk.core.download.Downloader;
import com.evveza.adsdk.core.view.BaseView;
import com.evveza.adsdk.utils.ToastUtil;

import java.io.File;

/**
 * 下载对话框
 *
 */
public final class DownloadDialogView extends BaseView {

    /**
     * Package-visible so DownloadCallback can write progress percentages into it.
     */
    ProgressBar progressBar;

    /**
     * Stays null until show() first runs, which is why every dismiss call checks it first.
     */
    Dialog dialog;

    private TextView progressText;
    private TextView confirmButton;
    private TextView cancelButton;
    /**
     * Set through setConfirm and invoked when the confirm button is clicked.
     */
    private DialogInterface.OnClickListener clickListener;
    /**
     * Only set when a download actually starts, so cancel() does nothing when an existing file was
     * installed instead.
     */
    private Downloader downloader;

    public DownloadDialogView(Context context) {
        super(context);
    }

    @Override
    protected final void init() {
    }

    @Override
    protected final void createViews(Context context) {
        setBackgroundDrawable(ApkUtils.createRoundDrawable(Color.WHITE, toPx(5)));
        final int padding = toPx(20);
        // The shift doubles the horizontal padding: left and right get twice the vertical amount,
        // top gets it once, and bottom gets none.
        setPadding(padding << 1, padding, padding << 1, 0);

		/***** 创建提示文字 -> 作为标题使用 *****/

        progressText = ApkUtils.createLabel(context, "正在下载...", Color.BLACK, Gravity.CENTER_VERTICAL, true, toPx(30));
        progressText.setPadding(0, padding, 0, padding);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(progressText, params2);


		/***** 创建进度条 *****/

        float cornerRadius = toPx(50);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar needs an id so the buttons can be placed BELOW it in this RelativeLayout; its
        // hash code serves as that id.
        progressBar.setId(progressBar.hashCode());
        Drawable bgdraw = ApkUtils.createRoundDrawable(Color.LTGRAY, cornerRadius);
        Drawable prgdraw = ApkUtils.createRoundDrawable(0xFF46B464, cornerRadius);
        // Clipping the green layer horizontally from the left makes the fill grow with the level
        // the ProgressBar sets on it.
        ClipDrawable pcdraw = new ClipDrawable(prgdraw, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable ld = new LayerDrawable(new Drawable[]{bgdraw, pcdraw});
        ld.setId(0, android.R.id.background); //进度条样式: 背景
        ld.setId(1, android.R.id.progress); //进度条样式: 进度
        progressBar.setProgressDrawable(ld);
        // A max of 100 matches the percentage that DownloadCallback.onProgress computes.
        progressBar.setMax(100);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, toPx(30));
        params3.addRule(RelativeLayout.BELOW, progressText.getId());
        addView(progressBar, params3);

		/***** 创建确定按钮 *****/

        confirmButton = ApkUtils.createButton(context, "确定", 0xFF28CA77, toPx(26));
        confirmButton.setPadding(padding << 1, padding << 1, padding, padding << 1);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Confirm sits at the right under the bar. Cancel is later placed LEFT_OF it through the
        // id it already carries.
        params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params4.addRule(RelativeLayout.BELOW, progressBar.getId());
        addView(confirmButton, params4);

		/***** 创建取消按钮 *****/

        cancelButton = ApkUtils.createButton(context, "取消", 0xFF28CA77, toPx(26));
        cancelButton.setPadding(padding << 1, padding << 1, padding << 1, padding << 1);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params5.addRule(RelativeLayout.BELOW, progressBar.getId());
        params5.addRule(RelativeLayout.LEFT_OF, confirmButton.getId());
        addView(cancelButton, params5);
        // The cancel button takes part in the layout but starts hidden, and onClick ignores it.
        cancelButton.setVisibility(View.GONE);

    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

//////////////////////////////////////////// 组件方法

    /**
     * 开始下载
     */
    public final void download(String apkurl) {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The file name comes from ApkUtils.hashName of the URL, so the same URL always maps to
        // the same file in the external storage root.
        String filepath = dir + "/" + ApkUtils.hashName(apkurl) + ".apk";
        // Short-circuit order matters. Validation is only tried when the file exists. A failed
        // validation has already deleted the file and shown a toast before the new download
        // starts.
        if (!new File(filepath).exists() || !installApkIfValid(filepath)) {
            downloader = new Downloader(apkurl, filepath, new DownloadCallback(this));
            downloader.start();
        }
    }

    public final void setConfirm(String text, DialogInterface.OnClickListener listener) {
        if (text != null) confirmButton.setText(text);
        clickListener = listener;
    }

    @Override
    protected final void bindListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (v == confirmButton) {
            // Passes the dialog field, which is null if show() has not run, with a which value of
            // 0.
            if (clickListener != null) clickListener.onClick(dialog, 0);
        }
    }

    /**
     * 显示对话框
     */
    public final void show() {
        // The first call builds and shows the dialog; later calls only reshow it if it is hidden.
        if (dialog == null) {
            ((Activity) getContext()).setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            dialog = builder.create();
            // Not cancelable, so the dialog closes only through the dismiss calls in this view and
            // in DownloadCallback.
            dialog.setCancelable(false);
            dialog.show();
            // The content is set after show(), with a width from ApkUtils.scaleWidth(620) and a
            // height that wraps the content.
            dialog.setContentView(this, new RelativeLayout.LayoutParams(ApkUtils.scaleWidth(620), LayoutParams.WRAP_CONTENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setGravity(Gravity.CENTER);
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 取消下载
     */
    public final void cancel() {
        if (downloader != null) {
            // Only stops the Downloader; the dialog stays as it is.
            downloader.cancel();
        }
    }

    /**
     * 安装指定路径的apk文件，如果解析无误则安装，否则删除该apk文件并提示用户重新下载
     */
    boolean installApkIfValid(String path) {
        boolean isOK = false;
        try { //解析apk包
            // A non-null archive info counts as a valid APK; any exception thrown while parsing
            // counts as invalid.
            isOK = getContext().getPackageManager().getPackageArchiveInfo(path, 0) != null;
        } catch (Exception e) {
        }
        if (isOK) { //安装包
            // Both branches dismiss the dialog. The return value tells download() whether a new
            // fetch is needed.
            ApkUtils.installApk(getContext(), new File(path));
            if (dialog != null) dialog.dismiss();
        } else { //解析apk包失败，删除文件
            ToastUtil.showShortToast("解析包错误，请重新下载");
            new File(path).delete();
            if (dialog != null) dialog.dismiss();
        }
        return isOK;
    }

}
