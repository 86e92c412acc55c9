/*
 * Tests that a volume broadcast reaches the H5 end card only for an MRAID campaign that has an end
 * card, and that detaching the container unregisters its receiver. Each changeVolume call replaces
 * the activity's content with a new container. The previous one therefore detaches and stops
 * listening before the next broadcast.
 */
package com.mbridge.msdk.video.bt.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.mbridge.msdk.foundation.entity.Campaign;
import com.mbridge.msdk.video.module.H5EndCardView;
import com.mbridge.msdk.video.module.MBridgeContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MBTempContainerTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final H5EndCardView endCard = new H5EndCardView(activity);

	/** Shows the container, sets the media volume to 3 and sends the system's broadcast as the device does. */
	private void changeVolume(Campaign campaign, MBridgeContainerView containerView) {
		// setContentView attaches the container, which registers its monitor.
		activity.setContentView(new MBTempContainer(activity, campaign, containerView));
		activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
				.putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mraidEndCardGetsVolumePercentage() {
		changeVolume(new Campaign(true), new MBridgeContainerView(activity, endCard));
		// The expected value is computed as in VolumeMonitor (100 * 3 / max), written as 300.0 /
		// max so the double's text matches.
		final double percent = 300.0 / activity.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals("mraid.fireAudioVolumeChangeEvent(" + percent + ");", shadowOf(endCard).getLastEvaluatedJavascript());
		// Replacing the content detaches the container, after which no registered receivers should
		// remain.
		activity.setContentView(new View(activity));
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void nonMraidNoEndCardAndNoCampaignSendNothing() {
		changeVolume(new Campaign(false), new MBridgeContainerView(activity, endCard));
		changeVolume(new Campaign(true), new MBridgeContainerView(activity, null));
		changeVolume(new Campaign(true), null);
		assertNull(shadowOf(endCard).getLastEvaluatedJavascript());
		// Each of the three changes logs only its volume line, since none forwards or throws.
		assertEquals(3, ShadowLog.getLogsForTag(MBTempContainer.getLogTag()).size());
		final H5EndCardView other = new H5EndCardView(activity);
		changeVolume(null, new MBridgeContainerView(activity, other));
		assertNull(shadowOf(other).getLastEvaluatedJavascript());
		// With a null campaign, entry 3 is the volume line and entry 4 is the caught
		// NullPointerException's message, which is expected to name the campaign field.
		assertTrue(ShadowLog.getLogsForTag(MBTempContainer.getLogTag()).get(4).msg.contains("campaign"));
	}
}
