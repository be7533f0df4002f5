package com.elraro.data.lazyloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elraro.R;
import com.elraro.util.Util;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches reader pages into one directory, each under the part of its url after the last '/',
 * the name the reader adapters look for, then shows it in the view. A page that is already there
 * is not downloaded again.
 */
public class ImageViewLoaderBookReader {

	private String cacheDirPath;
	// The url each view last asked for; a late result for another url is dropped.
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(2);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageViewLoaderBookReader(Context context, String cacheDirPath) {
		this.cacheDirPath = cacheDirPath;
	}

	/**
	 * The caller has already set the placeholder. A real page switches the view to MATRIX, as the
	 * adapters do; a failure shows page_cannot_load.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url);
		executorService.submit(new PageLoad(url, imageView));
	}

	private class PageLoad implements Runnable {
		String url;
		ImageView imageView;

		PageLoad(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (!url.equals(imageViews.get(imageView)))
				return;
			File f = new File(cacheDirPath + "/" + url.substring(url.lastIndexOf('/') + 1));
			Bitmap b = null;
			try {
				if (!f.exists()) {
					ImageLoader.downloadFile(url, f);
				}
				b = Util.decodeFile(f, 384000, false);
				if (b == null) {
					f.delete();
				}
			} catch (Exception ex) {
				f.delete();
			}
			final Bitmap bitmap = b;
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (!url.equals(imageViews.get(imageView)))
						return;
					imageViews.remove(imageView);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setScaleType(ImageView.ScaleType.MATRIX);
					} else {
						imageView.setImageResource(R.drawable.page_cannot_load);
					}
				}
			});
		}
	}
}
