/*
 * Feeds the pages of a chapter, one per entry of chapterReaderResponse.chapterPager.page, into a
 * list view of zoomable images. getView reuses rows through ViewHolder and records the first
 * visible position as the recent page through MangaRecentDAO. It then calls readerPage to fill the
 * image. readerPage decodes the page from cacheDir when a file named after the last segment of its
 * URL exists. Otherwise it shows a placeholder and hands the URL to an ImageViewLoaderBookReader
 * built on the same cache path. Each stage catches and drops its own exceptions, so a failed stage
 * leaves the row as it stands.
 */
package com.elraro.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.elraro.R;
import com.elraro.data.MangaRecentDAO;
import com.elraro.data.lazyloading.ImageViewLoaderBookReader;
import com.elraro.entry.ChapterReaderResponse;
import com.elraro.entry.RecentMangaDb;
import com.elraro.ui.imageview.TouchImageView;
import com.elraro.util.Util;

import java.io.File;
import java.util.Date;

public class ImageReaderAdapter extends BaseAdapter {

	private Activity myContext;
	ChapterReaderResponse chapterReaderResponse;
	public ImageViewLoaderBookReader imageLoader;
	File cacheDir = null;
	/**
	 * Passed to Util.decodeFile after a cast to int; 384000 fits in an int.
	 */
	long imageSize = 384000L;
	RecentMangaDb mRecentMangaDb;
	int mChapterId = 0;

	/**
	 * cache must be non-null, because its path is read here to build the loader.
	 */
	public ImageReaderAdapter(Activity context, ChapterReaderResponse chapterReaderResponse, File cache, RecentMangaDb recentMangaDb, int chapterId) {
		this.myContext = context;
		this.chapterReaderResponse = chapterReaderResponse;

		cacheDir = cache;
		imageLoader = new ImageViewLoaderBookReader(context.getApplicationContext(), cacheDir.getPath());
		
		this.mRecentMangaDb = recentMangaDb;
		this.mChapterId = chapterId;

	}

	public int getCount() {
		return this.chapterReaderResponse.chapterPager.page.size();
	}

	/**
	 * Returns the position itself; rows are filled by position, not by item.
	 */
	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	static class ViewHolder {
		public TouchImageView img_reader;

	}

	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		// reuse views
		ViewHolder viewHolder = null;
		// If inflating or reading the tag throws, null is returned instead of a row.
		try{
			if (rowView == null) {

				LayoutInflater inflater = myContext.getLayoutInflater();
				rowView = inflater.inflate(R.layout.reader_item, parent, false);
				// configure view holder
				viewHolder = new ViewHolder();
				viewHolder.img_reader = (TouchImageView) rowView.findViewById(R.id.img_reader);
				
				rowView.setTag(viewHolder);
				
	
			}else{
				viewHolder = (ViewHolder) rowView.getTag();
			}
		}catch(Exception ex){
			return null;
		}
		try{
			// The list also binds the rows below the first one shown, so only the first visible
			// row is saved. Each save opens a new MangaRecentDAO.
			if(position == ((AbsListView) parent).getFirstVisiblePosition()){
				mRecentMangaDb.setChapterRecentId(mChapterId);
				mRecentMangaDb.setPageRecentIndex(position);
				mRecentMangaDb.setReadDate(new Date());
				
				updateMangaToRecent(mRecentMangaDb);
				System.out.println("Save position: "+ position);
			}
		}catch(Exception ex){
			
		}
		try{
			System.gc();
			readerPage(position, viewHolder.img_reader);
			System.gc();
		}catch(Exception ex){
			
		}
		return rowView;
	}

	private void readerPage(int i, TouchImageView img_reader) {
		try {
			if (chapterReaderResponse != null) {
					//check has file in cache
					File f = new File(cacheDir.getPath() + "/" +getFileName(chapterReaderResponse.chapterPager.page.get(i).u));
					if (f.exists()) {
						Bitmap b = null;
						// If decoding throws, b stays null and the view is given a null bitmap.
						img_reader.cleanBitmap();
						try {
							b = Util.decodeFile(f, (int) imageSize, false);
						} catch (Exception ex) {

						}
						img_reader.setImageBitmap(b);
					} else {
						// Setting the placeholder first means a recycled row does not keep the
						// previous page's image.
						img_reader.setImageResource(R.drawable.book_detail_no_thumb);
						imageLoader.DisplayImage(chapterReaderResponse.chapterPager.page.get(i).u, img_reader);
					}

			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Example: "a/b/p01.jpg" gives "p01.jpg"; with no '/', lastIndexOf returns -1 and the whole
	 * string is returned.
	 */
	public String getFileName(String wholePath) {
		int i = wholePath.lastIndexOf('/');
		int j = wholePath.length();
		return wholePath.substring(i + 1, j);
	}
	
	/**
	 * A new DAO is made for each save, and the same mRecentMangaDb object is changed before each
	 * call.
	 */
	private void updateMangaToRecent(RecentMangaDb recentMangaDb) {
		MangaRecentDAO mangaRecentDAO = new MangaRecentDAO(myContext);		
		mangaRecentDAO.updateRecentManga(recentMangaDb);
	}
}
