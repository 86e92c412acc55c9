/*
 * WebView with JavaScript enabled; volumeChange calls the page's MRAID handler with the given
 * value.
 */
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.webkit.WebView;

/**
 * The H5 end card: a WebView showing the end card page.
 */
public class H5EndCardView extends WebView {

    public H5EndCardView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /** Fires MRAID's audioVolumeChange event in the page with the volume percentage. */
    public void volumeChange(double volume) {
        // The double is concatenated with Java's default formatting, so 20.0 becomes
        // "mraid.fireAudioVolumeChangeEvent(20.0);". The evaluation result is ignored.
        evaluateJavascript("mraid.fireAudioVolumeChangeEvent(" + volume + ");", null);
    }
}
