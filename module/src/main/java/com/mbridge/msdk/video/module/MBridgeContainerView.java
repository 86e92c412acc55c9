/*
 * Frame that holds an optional H5 end card and adds it as a child only when it is not null.
 * getH5EndCardView returns that same instance or null, which VolumeChangeForwarder checks before
 * forwarding.
 */
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the views of a video ad, among them its H5 end card (null when it has none).
 */
public class MBridgeContainerView extends FrameLayout {
    private final H5EndCardView h5EndCardView;

    public MBridgeContainerView(Context context, H5EndCardView h5EndCardView) {
        super(context);
        this.h5EndCardView = h5EndCardView;
        if (h5EndCardView != null) {
            addView(h5EndCardView);
        }
    }

    public H5EndCardView getH5EndCardView() {
        return h5EndCardView;
    }
}
