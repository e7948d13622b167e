package com.norteren.mobile.foodSafety.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
	/**
	 * Folder on external storage for downloaded pictures and apks; ends with a separator so file
	 * names can be appended.
	 */
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/foodSafety/cache/";

	static {
		new File(CACHE_PATH).mkdirs();
	}

	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean isSdcardValid(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Deletes everything inside dir, keeping dir itself.
	 */
	public static void clearDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearDir(file);
			}
			file.delete();
		}
	}
}
