/*
 * Listener that MBTempContainer hands to VolumeMonitor. Every change is first logged under the
 * container's tag. It is then sent to the H5 end card only for MRAID campaigns whose container has
 * one. An exception in the forwarding step is logged instead of propagating into the broadcast
 * receiver.
 */
package com.mbridge.msdk.video.bt.module;

import com.mbridge.msdk.foundation.tools.LogUtil;
import com.mbridge.msdk.mbsignalcommon.mraid.VolumeMonitor;
import com.mbridge.msdk.video.module.MBridgeContainerView;

/**
 * Forwards device volume changes to the owning container's H5 end card.
 */
final class VolumeChangeForwarder implements VolumeMonitor.VolumeChangeListener {
    final MBTempContainer container;

    VolumeChangeForwarder(MBTempContainer container) {
        this.container = container;
    }

    @Override
    public final void onVolumeChanged(double volume) {
        // Logged before any check, so every delivered change leaves one entry even when nothing is
        // forwarded.
        LogUtil.d(MBTempContainer.getLogTag(), "volume is : " + volume);
        try {
            // Only MRAID campaigns get the volume forwarded; a null campaign throws here and is
            // logged by the catch below.
            if (this.container.campaign.isMraid()) {
                MBridgeContainerView containerView = this.container.containerView;
                // If the container or its H5 end card is null, the change is dropped.
                if (containerView != null && containerView.getH5EndCardView() != null) {
                    containerView.getH5EndCardView().volumeChange(volume);
                }
            }
        } catch (Exception e) {
            LogUtil.d(MBTempContainer.getLogTag(), e.getMessage());
        }
    }
}
