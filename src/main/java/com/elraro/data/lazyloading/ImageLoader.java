package com.elraro.data.lazyloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elraro.R;
import com.elraro.util.Util;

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
 * Shows the image at a url in an ImageView without blocking the UI thread. Images are kept as
 * files named by Util.getFileMD5(url) and downloaded only when that file is missing. isListItem
 * picks the list thumbnails' placeholders and decode size, otherwise the detail cover's.
 */
public class ImageLoader {

	private boolean isListItem;
	// The url each view last asked for; a late result for another url is dropped.
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, boolean isListItem) {
		this.isListItem = isListItem;
	}

	public void DisplayImage(String url, ImageView imageView) {
		if (url == null || url.equals("")) {
			imageViews.remove(imageView);
			imageView.setImageResource(isListItem ? R.drawable.catalog_no_thumb : R.drawable.book_detail_no_thumb);
			return;
		}
		imageView.setImageResource(isListItem ? R.drawable.catalog_loading_thumb : R.drawable.book_detail_loading_thumb);
		load(url, imageView);
	}

	void load(String url, ImageView imageView) {
		imageViews.put(imageView, url);
		executorService.submit(new ImageLoad(url, imageView));
	}

	/** Where the image of url is kept. */
	File cacheFile(String url) {
		return Util.getFileMD5(url);
	}

	/** Shows the loaded bitmap, or the placeholder when it failed. */
	void show(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(isListItem ? R.drawable.catalog_no_thumb : R.drawable.book_detail_no_thumb);
		}
	}

	private class ImageLoad implements Runnable {
		String url;
		ImageView imageView;

		ImageLoad(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (!url.equals(imageViews.get(imageView)))
				return;
			final Bitmap bitmap = getBitmap(url);
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (!url.equals(imageViews.get(imageView)))
						return;
					show(imageView, bitmap);
				}
			});
		}
	}

	/**
	 * From the file cache, else downloaded into it. A file that does not decode is deleted, so the
	 * next call downloads it again. Returns null on any failure.
	 */
	private Bitmap getBitmap(String url) {
		File f = cacheFile(url);
		try {
			if (!f.exists()) {
				downloadFile(url, f);
			}
			Bitmap b = Util.decodeFile(f, isListItem ? 2880 : 384000, isListItem);
			if (b == null) {
				f.delete();
			}
			return b;
		} catch (Exception ex) {
			f.delete();
			return null;
		}
	}

	/**
	 * Writes to a temporary file beside f and renames it, so f never holds part of an image.
	 */
	private static void downloadFile(String url, File f) throws Exception {
		f.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return;
		}
		File tmp = File.createTempFile(f.getName(), ".tmp", f.getParentFile());
		InputStream is = conn.getInputStream();
		FileOutputStream os = new FileOutputStream(tmp);
		Util.CopyStream(is, os);
		os.close();
		is.close();
		conn.disconnect();
		if (!tmp.renameTo(f)) {
			tmp.delete();
		}
	}
}
