/*
 * Robolectric tests of the SDK's core flows against a local HTTP server that serves a valid APK, a
 * non-APK body and a slow APK. The slow route writes part of its body and then blocks on a latch
 * that the test or tearDown opens, so a download can be cancelled mid-transfer. Each wait idles
 * the main looper in a loop so Downloader's posted callbacks run. Activity starts are read from
 * the application shadow's queue, and target assumes downloads are saved under the external
 * storage root.
 */
package com.evveza.adsdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evveza.adsdk.holder.StubAdHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private final File root = Environment.getExternalStorageDirectory();
	/**
	 * tearDown also opens this latch, so a server thread blocked on a slow response is released
	 * even when a test fails before opening it.
	 */
	private final CountDownLatch slowRelease = new CountDownLatch(1);
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; url reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/good.apk", apk("other"), 0);
		serve("/bad.apk", "not an apk".getBytes(), 0);
		// Pause 100 sends the first 100 bytes before blocking, which is enough for progress to
		// rise above 0.
		serve("/slow.apk", apk("other"), 100);
		server.start();
	}

	@After
	public void tearDown() {
		slowRelease.countDown();
		server.stop(0);
	}

	/** Serves the body; with a pause, its first bytes, then the rest once slowRelease opens. */
	private void serve(String path, byte[] body, int pause) {
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			// With pause 0 nothing is written here, and the whole body goes out below.
			exchange.getResponseBody().write(body, 0, pause);
			// Flushing makes the first bytes reach the client before the handler blocks.
			exchange.getResponseBody().flush();
			try {
				// An interruption just ends the wait, and the rest of the body is still sent.
				if (pause > 0) slowRelease.await();
			} catch (InterruptedException e) {
			}
			exchange.getResponseBody().write(body, pause, body.length - pause);
			exchange.close();
		});
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static byte[] apk(String name) throws Exception {
		return CoreTest.class.getResourceAsStream("/apk/" + name + ".apk").readAllBytes();
	}

	private File put(byte[] data, String fileName) throws Exception {
		return Files.write(new File(root, fileName).toPath(), data).toFile();
	}

	private static void await(BooleanSupplier condition) throws Exception {
		// Up to 1000 rounds of 10 ms (about 10 seconds) before the final assertion fails.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static TextView find(View view, String text) {
		// Depth-first search of the view tree for a TextView whose text matches exactly; returns
		// null if none is found.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			final TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	private void assertStarted(Intent expected) {
		final Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		// The == check covers null, so assertStarted(null) passes only when no activity start is
		// queued. Otherwise filterEquals compares action, data, type and the like, but not extras
		// or flags.
		assertTrue(String.valueOf(started), expected == started || expected.filterEquals(started));
	}

	private static Intent install(File file) {
		// NEW_TASK is left out because filterEquals ignores flags.
		return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	}

	private DownloadDialogView showDownloadDialog() {
		// Creating CoreApi initializes ToastUtil before the dialog may show a toast.
		new CoreApi(activity);
		final DownloadDialogView view = new DownloadDialogView(activity);
		view.show();
		assertNotNull(find(view, "正在下载..."));
		return view;
	}

	/** Downloads the url through a shown dialog and waits for the dialog to close. */
	private DownloadDialogView download(String url) throws Exception {
		final DownloadDialogView view = showDownloadDialog();
		view.download(url);
		// The helper treats the dialog closing as the end of a download, whether it succeeded or
		// failed.
		await(() -> !view.dialog.isShowing());
		return view;
	}

	private File target(String url) {
		// Expected save location: the storage root plus the MD5 name of the URL and .apk.
		return new File(root, ApkUtils.hashName(url) + ".apk");
	}

	@Test
	public void sdkStartDeletesOnlyStaleApksOfItsOwnPackage() throws Exception {
		// Only this file is expected to count as stale. The newer version, another package's APK,
		// a non-.apk name and an unparsable .apk must all stay.
		final File stale = put(apk("own_v0"), "stale.apk");
		final File[] kept = {put(apk("own_v1"), "newer.apk"), put(apk("other"), "other.apk"),
				put(apk("own_v0"), "stale.txt"), put("junk".getBytes(), "junk.apk")};
		final CoreApi api = new CoreApi(activity);
		await(() -> !stale.exists());
		// The wait only shows that the stale file is gone; an extra synchronous pass guarantees a
		// complete pass has run before the kept files are checked.
		new ApkCleaner(api).run(); // a whole pass has run
		for (File file : kept) assertTrue(file.getName(), file.exists());
	}

	@Test
	public void downloadDialogDownloadsAndInstalls() throws Exception {
		final DownloadDialogView view = download(url("/good.apk"));
		// A finished download leaves the bar at 100.
		assertEquals(100, view.progressBar.getProgress());
		assertStarted(install(target(url("/good.apk"))));
	}

	@Test
	public void invalidApkIsDeletedAndExistingValidOneInstalledWithoutDownload() throws Exception {
		download(url("/bad.apk"));
		// A body that does not parse as an APK is expected to show this toast, be deleted and
		// start nothing.
		assertEquals("解析包错误，请重新下载", ShadowToast.getTextOfLatestToast());
		assertFalse(target(url("/bad.apk")).exists());
		assertStarted(null);

		// The server has no /missing.apk route and answers 404, so an install here can only come
		// from the valid file already at the target name.
		final File file = put(apk("other"), target(url("/missing.apk")).getName());
		showDownloadDialog().download(url("/missing.apk"));
		// This check runs without waiting, so this path is expected to start the installer
		// synchronously.
		assertStarted(install(file));
	}

	@Test
	public void confirmCallsListenerWithDialogAndCancelStopsDownload() throws Exception {
		final DownloadDialogView view = showDownloadDialog();
		final DialogInterface[] clicked = new DialogInterface[1];
		// The confirm button's listener is expected to receive the view's dialog.
		view.setConfirm("安装", (dialog, which) -> clicked[0] = dialog);
		find(view, "安装").performClick();
		assertSame(view.dialog, clicked[0]);

		view.download(url("/slow.apk"));
		// Progress above 0 shows the first 100 bytes arrived while the server is still blocked.
		await(() -> view.progressBar.getProgress() > 0);
		view.cancel();
		// Releasing the server after cancel lets the read loop see the flag and delete the partial
		// file.
		slowRelease.countDown();
		await(() -> !target(url("/slow.apk")).exists());
		shadowOf(Looper.getMainLooper()).idle();
		// A cancelled download posts no callback, so the dialog stays open and no installer
		// starts.
		assertTrue(view.dialog.isShowing());
		assertStarted(null);
	}

	@Test
	public void downloadFailuresToastAndClose() throws Exception {
		final int closedPort;
		// Binding and then closing a socket yields a port that is very likely to refuse
		// connections.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		download(url("/missing.apk"));
		assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
		download("http://127.0.0.1:" + closedPort + "/x.apk");
		// For errors with code -1, the toast shows the exception message.
		assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
		assertStarted(null);

		final DownloadDialogView view = showDownloadDialog();
		// Calling the callback directly simulates a storage failure. An EACCES message is expected
		// to ask for the storage permission, open this app's settings page and close the dialog.
		new DownloadCallback(view).onError(-1, root + "/x.apk: open failed: EACCES (Permission denied)");
		assertEquals("请开启存储权限", ShadowToast.getTextOfLatestToast());
		assertStarted(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
		assertFalse(view.dialog.isShowing());
	}

	@Test
	public void exitDialogCancelKeysAndExit() {
		final ExitConfirmView view = new ExitConfirmView(activity);
		view.show();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(find(view, "确定要退出游戏？"));
		find(view, "取消").performClick();
		assertFalse(dialog.isShowing());

		view.show();
		// The back key is consumed and does not close the dialog.
		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog.isShowing());
		find(view, "退出游戏").performClick();
		// Exiting is expected to finish the activity and kill the process.
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitDialogShowsAdInsteadOfMessage() {
		final ExitConfirmView view = new ExitConfirmView(activity);
		view.bindAdHolder(new StubAdHolder());
		view.show();
		// With an ad holder bound, the ad is shown and the exit message is hidden with GONE.
		assertTrue(find(view, "AD").isShown());
		assertEquals(View.GONE, find(view, "确定要退出游戏？").getVisibility());
	}
}
