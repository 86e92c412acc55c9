/*
 * Runs the SDK's main flows end to end in one Robolectric test and prints each outcome. It starts
 * CoreApi and shows the exit dialog with a stubbed ad. It then downloads an APK from a local HTTP
 * server through the download dialog until the installer intent appears. Finally it sends a
 * media-volume broadcast to an MRAID video container. Background work is driven by idling the main
 * looper repeatedly, since Downloader posts its callbacks there.
 */
package com.evveza.adsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evveza.adsdk.core.CoreApi;
import com.evveza.adsdk.core.DownloadDialogView;
import com.evveza.adsdk.core.ExitConfirmView;
import com.evveza.adsdk.holder.StubAdHolder;
import com.mbridge.msdk.foundation.entity.Campaign;
import com.mbridge.msdk.video.bt.module.MBTempContainer;
import com.mbridge.msdk.video.module.H5EndCardView;
import com.mbridge.msdk.video.module.MBridgeContainerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

/** What an app does with the SDK, under Robolectric (see the README); it prints each step. */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		final Activity activity = Robolectric.setupActivity(Activity.class);
		new CoreApi(activity);
		System.out.println("CoreApi started: cleaning stale APKs of " + activity.getPackageName());

		final ExitConfirmView exit = new ExitConfirmView(activity);
		exit.bindAdHolder(new StubAdHolder());
		exit.show();
		// The code reads the exit view's first child as the content group, with the message as its
		// first child and the ad slot as its second.
		final ViewGroup content = (ViewGroup) exit.getChildAt(0);
		System.out.println("exit dialog shown; message visible: " + content.getChildAt(0).isShown()
				+ "; ad: " + ((TextView) content.getChildAt(1)).getText());

		final byte[] apk = Example.class.getResourceAsStream("/apk/other.apk").readAllBytes();
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		final DownloadDialogView download = new DownloadDialogView(activity);
		download.show();
		download.download("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
		Intent install = null;
		// Polls up to 500 times, 10 ms apart (about 5 seconds). Each round idles the main looper
		// so posted download callbacks run, and stops once an activity start is recorded.
		for (int i = 0; i < 500 && install == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(activity.getApplication()).getNextStartedActivity();
		}
		server.stop(0);
		// If no installer started, the latest toast is printed as the reason for the failure.
		System.out.println(install != null ? "downloaded; installer started for " + install.getData()
				: "download failed: " + ShadowToast.getTextOfLatestToast());

		final H5EndCardView endCard = new H5EndCardView(activity);
		activity.setContentView(new MBTempContainer(activity, new Campaign(true), new MBridgeContainerView(activity, endCard)));
		// Volume 5 is set before the broadcast so the receiver reads it when it computes the
		// percentage.
		activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
				.putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
		// Idling delivers the broadcast to the receiver that was registered when the container was
		// attached.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("media volume set to 5; MRAID end card page got: " + shadowOf(endCard).getLastEvaluatedJavascript());
	}
}
