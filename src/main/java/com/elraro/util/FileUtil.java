package com.elraro.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * File helpers for the cached JSON files. The cache directory is chosen as Catalog does: the data
 * folder on external storage when it is mounted, otherwise the app's own cache directory.
 */
public class FileUtil {

	private static File getCacheDir(Context context) {
		File cacheDir;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = Util.getDataCacheDir();
		} else {
			cacheDir = context.getCacheDir();
		}
		return cacheDir;
	}

	/**
	 * Bytes of every file under dir, counted recursively. A missing directory counts 0.
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null)
			return size;
		for (File file : files) {
			if (file.isDirectory()) {
				size += getFolderSize(file);
			} else {
				size += file.length();
			}
		}
		return size;
	}

	/**
	 * Opens the cached file; the caller closes the stream. A missing file throws.
	 */
	public static InputStream readInputStreamFromFile(Context context, String fileName) throws FileNotFoundException {
		return new FileInputStream(new File(getCacheDir(context), fileName));
	}

	/**
	 * The whole cached file as a String, or null when it is missing or cannot be read.
	 */
	public static String readDataFromFileSDcard(Context context, String fileName) {
		try {
			File file = new File(getCacheDir(context), fileName);
			if (!file.exists())
				return null;
			return Util.convertStreamToString(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaces the cached file with data, written as UTF-8. Errors are printed and ignored, as in
	 * Catalog's writeFileToSDCard.
	 */
	public static void writeStringToSDCard(Context context, String fileName, String data) {
		try {
			File cacheDir = getCacheDir(context);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			FileOutputStream fOut = new FileOutputStream(new File(cacheDir, fileName), false);
			fOut.write(data.getBytes("UTF-8"));
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes dir with everything under it.
	 */
	public static void deleteDirectory(File dir) {
		Util.deleteRecursive(dir);
	}
}
