/*
 * Supplies a chapter's pages, one per Pager entry, to the ViewPager held in ReaderViewPager.pager.
 * Each page view is built in instantiateItem and removed in destroyItem. Each page is a
 * TouchImageView whose zoom listener turns paging off while zoomed and back on when not. A page
 * built at the pager's current item is saved as the recent page through MangaRecentDAO. readerPage
 * then decodes the page from a cache directory or asks a loader. The edge page, index 0 when
 * ReaderViewPager.isRightToLeft and the last index otherwise, is looked up in cacheDirNext. It is
 * fetched by imageLoaderNext only when ReaderViewPager.isNext is also set, and all other pages use
 * cacheDir and imageLoader.
 */
package com.elraro.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elraro.R;
import com.elraro.ReaderViewPager;
import com.elraro.data.MangaRecentDAO;
import com.elraro.data.lazyloading.ImageViewLoaderBookReader;
import com.elraro.entry.Pager;
import com.elraro.entry.RecentMangaDb;
import com.elraro.event.OnImageZoomListener;
import com.elraro.ui.imageview.TouchImageView;
import com.elraro.util.Util;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ImageReaderViewPagerAdapter extends PagerAdapter {

	private Activity myContext;
	List<Pager> pagers;
	public ImageViewLoaderBookReader imageLoader;
	public ImageViewLoaderBookReader imageLoaderNext;
	File cacheDir = null;
	File cacheDirNext = null;
	long imageSize = 384000L;
	RecentMangaDb mRecentMangaDb;
	int mChapterId = 0;

	/**
	 * Both cache directories must be non-null, because their paths are read here to build the two
	 * loaders.
	 */
	public ImageReaderViewPagerAdapter(Activity context,List<Pager> pagers, File cache, File cacheNext, RecentMangaDb recentMangaDb, int chapterId, boolean readType) {
		this.myContext = context;
		this.pagers = pagers;
		cacheDir = cache;
		cacheDirNext = cacheNext;
		imageLoader = new ImageViewLoaderBookReader(context.getApplicationContext(), cacheDir.getPath());
		imageLoaderNext = new ImageViewLoaderBookReader(context.getApplicationContext(), cacheDirNext.getPath());
		
		this.mRecentMangaDb = recentMangaDb;
		this.mChapterId = chapterId;

	}
	/**
	 * pagers may be null; getCount then reports zero and instantiateItem adds no view.
	 */
	public void updateSource(List<Pager> pagers){
		this.pagers =  pagers;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.pagers!=null?this.pagers.size():0;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		View rowView = null;
		try{
			if(pagers!=null){
				LayoutInflater inflater = myContext.getLayoutInflater();
				rowView = inflater.inflate(R.layout.reader_item, container, false);
				TouchImageView img_reader = (TouchImageView) rowView.findViewById(R.id.img_reader);
				// CENTER_INSIDE fits the placeholder; readerPage switches to MATRIX once a decoded
				// bitmap is set.
				img_reader.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				img_reader.setOnImageZoomListener(new OnImageZoomListener() {
					
					@Override
					public void onImageZoom(boolean isZoom) {
						// Paging on the shared pager is off while the image is zoomed, so drags
						// stay with the image.
						if(isZoom){
							ReaderViewPager.pager.deactivate();
						}else{
							ReaderViewPager.pager.activate();
						}
					}
				});
				try{
					// ViewPager also instantiates neighbouring pages off screen, so only the page
					// being shown is saved.
					if(position == ReaderViewPager.pager.getCurrentItem()){
						mRecentMangaDb.setChapterRecentId(mChapterId);
						mRecentMangaDb.setPageRecentIndex(position);
						mRecentMangaDb.setReadDate(new Date());
						
						updateMangaToRecent(mRecentMangaDb);
						System.out.println("Save position: "+ position);
					}
				}catch(Exception ex){
					
				}
				
				try{
					// System.gc runs on its own thread, so the page binding below does not wait
					// for it.
					Thread t =new Thread(new Runnable() {
						
						@Override
						public void run() {
							System.gc();
						}
					});
					t.start();
					readerPage(position, img_reader);
				}catch(Exception ex){
					
				}
				rowView.setTag(position);
				// The view itself is returned as the page key, which isViewFromObject and
				// destroyItem rely on.
				container.addView(rowView);
			}
		}catch(Exception ex){
			// A failure before addView returns null with no view added.
			rowView = null;
		}
		return rowView;
	}

	private void readerPage(int i, TouchImageView img_reader) {
		try {
			if (pagers != null) {
				//check has file in cache
				File f =  new File(cacheDir.getPath() + "/" +getFileName(pagers.get(i).u));
				// Example: with 10 pages read left to right, index 9 is looked up in cacheDirNext;
				// read right to left, index 0 is.
				if (ReaderViewPager.isRightToLeft) {
					if (i == 0) {
						f = new File(cacheDirNext.getPath() + "/" + getFileName(pagers.get(i).u));
					}
				} else {
					if (i == pagers.size() - 1) {
						f = new File(cacheDirNext.getPath() + "/" + getFileName(pagers.get(i).u));
					}
				}

				if (f.exists()) {
					Bitmap b = null;
					img_reader.cleanBitmap();
					try {
						b = Util.decodeFile(f, (int) imageSize, false);
					} catch (Exception ex) {
						
					}
					// A file that fails to decode shows the placeholder rather than an empty view.
					if(b == null) {
						img_reader.setImageResource(R.drawable.page_reading);
					} else {
						img_reader.setImageBitmap(b);
						img_reader.setScaleType(ImageView.ScaleType.MATRIX);
					}
					
				} else {
					img_reader.setImageResource(R.drawable.page_reading);
					if (ReaderViewPager.isRightToLeft) {
						// An edge page missing from cacheDirNext while isNext is false is fetched
						// through imageLoader, whose cache is cacheDir.
						if ((i == 0) && ReaderViewPager.isNext ) {
							imageLoaderNext.DisplayImage(pagers.get(i).u, img_reader);
						} else {
							imageLoader.DisplayImage(pagers.get(i).u, img_reader);
						}
					} else {
						if (i == pagers.size() - 1 && ReaderViewPager.isNext ) {
							imageLoaderNext.DisplayImage(pagers.get(i).u, img_reader);
						} else {
							imageLoader.DisplayImage(pagers.get(i).u, img_reader);
						}
					}
				}

			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Example: "a/b/p07.png" gives "p07.png"; a string with no '/' is returned whole.
	 */
	public String getFileName(String wholePath) {
		int i = wholePath.lastIndexOf('/');
		int j = wholePath.length();
		return wholePath.substring(i + 1, j);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches by identity, since instantiateItem returns the view it added.
		return view == object;
	}

	private void updateMangaToRecent(RecentMangaDb recentMangaDb) {
		MangaRecentDAO mangaRecentDAO = new MangaRecentDAO(this.myContext);		
		mangaRecentDAO.updateRecentManga(recentMangaDb);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view that instantiateItem added and returned.
		container.removeView((View) object);
	}

}
