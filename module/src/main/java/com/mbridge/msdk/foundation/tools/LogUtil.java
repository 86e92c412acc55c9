/*
 * Debug logging wrapper; a null message is logged as the text "null".
 */
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public final class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
