package com.elraro.data.lazyloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elraro.R;

import java.io.File;

/**
 * Fetches reader pages into one directory, each under the part of its url after the last '/',
 * the name the reader adapters look for, then shows it in the view. A page that is already there
 * is not downloaded again.
 */
public class ImageViewLoaderBookReader extends ImageLoader {

	private String cacheDirPath;

	public ImageViewLoaderBookReader(Context context, String cacheDirPath) {
		super(context, false);
		this.cacheDirPath = cacheDirPath;
	}

	/**
	 * The caller has already set the placeholder.
	 */
	@Override
	public void DisplayImage(String url, ImageView imageView) {
		load(url, imageView);
	}

	@Override
	File cacheFile(String url) {
		return new File(cacheDirPath + "/" + url.substring(url.lastIndexOf('/') + 1));
	}

	/**
	 * A real page switches the view to MATRIX, as the adapters do; a failure shows page_cannot_load.
	 */
	@Override
	void show(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
		} else {
			imageView.setImageResource(R.drawable.page_cannot_load);
		}
	}
}
