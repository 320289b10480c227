/*
 * Downloads an update package from the URL in the start intent into the app's files directory on
 * an AsyncTask, updating a custom progress notification whenever the whole percentage changes.
 * When done, it marks the file world-readable, sets a tap-to-install intent, starts the installer
 * and stops the service; on failure it only changes the notification text. The downing flag
 * ignores further start requests while a download runs.
 */
package com.zr.zzl.cus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zr.zzl.cus_yuesao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本 (extra "updateURL"), 通知栏显示进度, 下载完成后打开安装界面。
 */
public class DownloadService extends Service {
	/**
	 * The same id is used for every update, so each notify replaces the one progress notification.
	 */
	static final int NOTI_ID = 200;

	private NotificationManager nm;
	private Notification.Builder builder;
	private RemoteViews rv;
	private File file;
	private boolean downing = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("updateURL");
		if (url != null && !downing) {
			downing = true;
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			rv = new RemoteViews(getPackageName(), R.layout.noti_progress_layout);
			rv.setTextViewText(R.id.noti_tv_cont, "正在下载新版本");
			builder = Notifi.builder(this, nm).setSmallIcon(R.drawable.icon).setOngoing(true).setContent(rv);
			show(0);
			file = new File(getFilesDir(), "cus.apk"); // the app's own files: no other app can replace the package
			new DownTask().execute(url);
		}
		// Not sticky: if the process dies, the system does not restart the service with a null
		// intent.
		return START_NOT_STICKY;
	}

	private void show(int progress) {
		rv.setProgressBar(R.id.not_pb_loading, 100, progress, false);
		rv.setTextViewText(R.id.noti_tv_progress, progress + "%");
		nm.notify(NOTI_ID, builder.build());
	}

	class DownTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				// This is -1 when the server sends no length; progress then stays at 0 until
				// completion.
				long length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				long len = 0;
				int ch, last = -1;
				while ((ch = is.read(buf)) != -1) {
					os.write(buf, 0, ch);
					len += ch;
					// Computed in long to avoid overflow; e.g. 2,500,000 of 10,000,000 bytes gives
					// 25. Only changes are published, so there are at most about 101 updates.
					int p = length > 0 ? (int) (100 * len / length) : 0;
					if (p != last)
						publishProgress(last = p);
				}
				os.close();
				is.close();
				conn.disconnect();
				file.setReadable(true, false); // the installer reads it
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			show(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			downing = false;
			// Ending ongoing lets the user dismiss the notification, and auto-cancel removes it
			// when tapped.
			builder.setOngoing(false).setAutoCancel(true);
			if (result) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				rv.setTextViewText(R.id.noti_tv_cont, "下载完成, 点击安装");
				// A missing installer or a rejected intent is caught and printed; the notification
				// is still updated below.
				try {
					builder.setContentIntent(PendingIntent.getActivity(DownloadService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				show(100);
			} else {
				rv.setTextViewText(R.id.noti_tv_cont, "下载失败");
				nm.notify(NOTI_ID, builder.build());
			}
			// Runs after both success and failure; the notification remains.
			stopSelf();
		}
	}
}
