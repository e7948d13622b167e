/*
 * Stand-in for the update SDK's UmengUpdateAgent. The check runs on Wi-Fi only: it asks the update
 * server (UPDATE_URL, answered by the server stand-in) for the newest version and compares it
 * with the installed versionCode, then reports on the main thread.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UmengUpdateAgent {
	static final String UPDATE_URL = "http://update.sdk.example/check?package=";
	private static boolean sAutoPopup = true;
	private static UmengUpdateListener sListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(final Context context) {
		final UmengUpdateListener listener = sListener;
		final Handler main = new Handler(Looper.getMainLooper());
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Wi-Fi is always required here, while the SDK's agent can be told to check on other
		// networks too; this stub has no setter for that.
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
			report(main, context, listener, 2, null);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				JSONObject json = fetch(UPDATE_URL + context.getPackageName());
				if (json == null) {
					report(main, context, listener, 3, null);
					return;
				}
				int installed;
				try {
					installed = context.getPackageManager().getPackageInfo(context.getPackageName(),
							0).versionCode;
				} catch (Exception e) {
					installed = 0;
				}
				UpdateResponse response = new UpdateResponse(json);
				if (response.versionCode > installed) {
					report(main, context, listener, 0, response);
				} else {
					report(main, context, listener, 1, null);
				}
			}
		}).start();
	}

	private static void report(Handler main, final Context context,
			final UmengUpdateListener listener, final int status, final UpdateResponse response) {
		main.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
				if (status == 0 && sAutoPopup) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	private static JSONObject fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			return json.optInt("status", 0) == 0 ? json : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Shows the new version's notes; confirming opens its download address.
	 */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		if (response == null) {
			return;
		}
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the address in a viewer, unlike the SDK's dialog, which downloads
						// the APK itself.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
