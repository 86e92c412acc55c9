/*
 * Frame that hosts an ad's container view and ties a VolumeMonitor to its window attachment.
 * Attaching registers the monitor and detaching unregisters it, so volume broadcasts reach the
 * VolumeChangeForwarder only while the view is in a window. The campaign and container view are
 * package-visible so that forwarder can read them.
 */
package com.mbridge.msdk.video.bt.module;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.foundation.entity.Campaign;
import com.mbridge.msdk.mbsignalcommon.mraid.VolumeMonitor;
import com.mbridge.msdk.video.module.MBridgeContainerView;

/**
 * Container of a video ad; while attached to a window it forwards volume changes to its end card.
 */
public class MBTempContainer extends FrameLayout {
    final Campaign campaign;
    final MBridgeContainerView containerView;
    private final VolumeMonitor volumeMonitor;

    public MBTempContainer(Context context, Campaign campaign, MBridgeContainerView containerView) {
        super(context);
        this.campaign = campaign;
        this.containerView = containerView;
        if (containerView != null) {
            addView(containerView);
        }
        volumeMonitor = new VolumeMonitor(context, new VolumeChangeForwarder(this));
    }

    /**
     * Tag shared by VolumeChangeForwarder's logging and the tests' log lookups.
     */
    static String getLogTag() {
        return "MBTempContainer";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        volumeMonitor.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before the superclass detach keeps it paired with the start in
        // onAttachedToWindow.
        volumeMonitor.stop();
        super.onDetachedFromWindow();
    }
}
