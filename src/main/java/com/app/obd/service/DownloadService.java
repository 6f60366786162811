/*
 * Runs one file download at a time, using the busy flag on the application object as the lock
 * shared with the rest of the app. onStartCommand sets the flag and starts a worker thread. The
 * worker reports success or failure to mHandler on the main thread, which clears the flag, toasts
 * and stops the service. The chosen file name is also published in TjbApp.downSaveFileName, so it
 * changes with each accepted download.
 */
package com.app.obd.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.app.obd.app.TjbApp;
import com.app.obd.generations.R;
import com.app.obd.utils.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the "url" extra into TjbApp.savePath on a worker thread, named after the last path
 * segment of the url, toasts the result and stops itself. A start while a download runs is
 * ignored.
 */
public class DownloadService extends Service {
	private static final String TAG = DownloadService.class.getSimpleName();

	private static final int DOWNLOAD_SUCCESS = 1;
	private static final int DOWNLOAD_FAIL = 2;

	/**
	 * Assigned in each onStartCommand, before any worker can post a message that mHandler would
	 * handle.
	 */
	private TjbApp app;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared first for either result, so a later start can download again.
			app.setDownload(false);
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				DialogUtil.toast(DownloadService.this,
						getString(R.string.download_success) + " " + msg.obj);
				break;
			case DOWNLOAD_FAIL:
				DialogUtil.toast(DownloadService.this, getString(R.string.download_fail));
				break;
			default:
				break;
			}
			stopSelf();
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		app = (TjbApp) getApplication();
		// A null intent is treated like a missing url.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null || url.equals("")) {
			// Only stops when idle, so an empty start does not end the service while a download is
			// still in flight.
			if (!app.isDownload()) {
				stopSelf();
			}
			return START_NOT_STICKY;
		}
		// Busy: this url is dropped, not queued.
		if (app.isDownload()) {
			return START_NOT_STICKY;
		}
		app.setDownload(true);
		// A url whose path ends in /files/app.apk gives app.apk; a url with no path segment gives
		// null and falls back to download.apk.
		TjbApp.downSaveFileName = Uri.parse(url).getLastPathSegment();
		if (TjbApp.downSaveFileName == null) {
			TjbApp.downSaveFileName = "download.apk";
		}
		final File file = new File(TjbApp.savePath, TjbApp.downSaveFileName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, file);
					mHandler.obtainMessage(DOWNLOAD_SUCCESS, file.getAbsolutePath()).sendToTarget();
				} catch (Exception e) {
					Log.e(TAG, "download failed: " + e);
					// Removes any partly written file before reporting failure.
					file.delete();
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String url, File file) throws IOException {
		// If the directory cannot be created, opening the output stream below throws and the
		// download counts as failed.
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		URLConnection conn = new URL(url).openConnection();
		// 10 s to connect and 30 s between reads; a stall past either throws and counts as
		// failure.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		// Any non-200 status throws before anything is written, so an error body is never saved as
		// the file.
		if (conn instanceof HttpURLConnection
				&& ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + ((HttpURLConnection) conn).getResponseCode());
		}
		InputStream in = conn.getInputStream();
		OutputStream out;
		// If the file cannot be opened, the input stream is closed here, because the finally below
		// does not cover this step.
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
