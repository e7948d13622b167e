package com.norteren.mobile.foodSafety.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread and sets them on their views. Fetched files are kept under
 * FileUtils.CACHE_PATH when the sdcard is usable, and read from there the next time.
 */
public class ImageDownloader {
	private static ImageDownloader mInstance;
	private final Context mContext;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> mWanted = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageDownloader(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ImageDownloader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageDownloader(context);
		}
		return mInstance;
	}

	/**
	 * The view remembers the last url asked for it, so a recycled row never shows a late picture
	 * of the item it showed before.
	 */
	public void download(final String url, final ImageView view) {
		mWanted.put(view, url);
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {
					public void run() {
						if (url.equals(mWanted.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = new File(FileUtils.CACHE_PATH + Integer.toHexString(url.hashCode()) + ".img");
		boolean cached = FileUtils.isSdcardValid(mContext);
		if (cached && file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] data = out.toByteArray();
			if (cached) {
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
