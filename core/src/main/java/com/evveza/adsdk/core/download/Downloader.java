/*
 * Downloads a URL to a file path on a thread of its own and posts every outcome to the main thread
 * through a main-looper Handler. start runs the whole transfer once. cancel sets a volatile flag
 * that the copy loop checks between reads; after that the partial file is deleted and no callback
 * fires.
 */
package com.evveza.adsdk.core.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程把url下载到指定路径
 */
public final class Downloader implements Runnable {

	private final String url;
	private final String path;
	private final DownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	public Downloader(String url, String path, DownloadListener listener) {
		this.url = url;
		this.path = path;
		this.listener = listener;
	}

	public void start() {
		new Thread(this).start();
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 is reported as an error carrying that code.
			final int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				handler.post(() -> listener.onError(code, "HTTP " + code));
				return;
			}
			// This is -1 when the server sends no length, and then no progress is posted.
			final long total = conn.getContentLengthLong();
			long done = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(path)) {
				final byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0; ) {
					if (cancelled) break;
					out.write(buffer, 0, n);
					done += n;
					// The count is copied to a final local so the posted lambda reports this
					// chunk's total, not a later one.
					final long downloaded = done;
					if (total > 0) handler.post(() -> listener.onProgress(downloaded, total));
				}
			}
			if (cancelled) {
				new File(path).delete();
			} else {
				handler.post(() -> listener.onComplete(path));
			}
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null".
			final String message = String.valueOf(e.getMessage());
			handler.post(() -> listener.onError(-1, message));
		}
	}
}
