package com.elraro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elraro.data.BookChapterDAO;
import com.elraro.data.JSONfunctions;
import com.elraro.data.MangaRecentDAO;
import com.elraro.data.ReadingLogDAO;
import com.elraro.entry.BookChapterDb;
import com.elraro.entry.ChapterReaderResponse;
import com.elraro.entry.Pager;
import com.elraro.entry.ReadingLogDb;
import com.elraro.entry.RecentMangaDb;
import com.elraro.ui.ImageReaderAdapter;
import com.elraro.ui.ImageReaderViewPagerAdapter;
import com.elraro.ui.ReaderPager;
import com.elraro.util.ApplicationParams;
import com.elraro.util.DefUrl;
import com.elraro.util.Util;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Reads one chapter of ApplicationParams.selectedManga: "ChapterIndex" indexes its chapters,
 * "PageRecentIndex" is the page to open at. Pages come from the downloaded folder when the
 * chapter is in the library, otherwise from the server.
 */
public class ReaderViewPager extends Activity implements View.OnClickListener {

	/** Read by ui/ImageReaderViewPagerAdapter, which stops paging while a page is zoomed. */
	public static ReaderPager pager;
	public static boolean isRightToLeft = false;
	// No page of the next chapter is ever added to the pager, so this stays false.
	public static boolean isNext = false;
	// Kept for the next chapters and readers, like isRightToLeft.
	static boolean isTopDown = false;

	ListView listReader;
	SeekBar skbProgress;

	int chapterIndex;
	int totalChapter;
	int chapterId;
	// Index in reading order, whatever the direction.
	int currentPage;
	boolean isChapterRead = false;
	ChapterReaderResponse chapterReaderResponse;
	File cacheDir;
	RecentMangaDb mRecentMangaDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_view_pager);

		chapterIndex = getIntent().getIntExtra("ChapterIndex", 0);
		totalChapter = getIntent().getIntExtra("TotalChapter", 0);
		currentPage = getIntent().getIntExtra("PageRecentIndex", 0);

		pager = (ReaderPager) findViewById(R.id.viewPager);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A page turned by the buttons may leave a zoomed page behind.
				pager.activate();
				showPage(toPage(position));
			}
		});

		// ContainFrameLayout feeds every touch to its detector, so it must have one.
		ContainFrameLayout frameImage = (ContainFrameLayout) findViewById(R.id.frame_image);
		frameImage.setGestureDetector(new GestureDetector(this, new CustomGestureDetector()));

		// The top-down list takes the pager's place in the same frame.
		listReader = new ListView(this);
		listReader.setVisibility(View.GONE);
		frameImage.addView(listReader, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listReader.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isTopDown && chapterReaderResponse != null && totalItemCount > 0) {
					if (firstVisibleItem != currentPage) {
						showPage(firstVisibleItem);
					}
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						readChapter();
					}
				}
			}
		});

		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && chapterReaderResponse != null) {
					goToPage(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		findViewById(R.id.btn_refresh).setOnClickListener(this);
		findViewById(R.id.btn_prev_page).setOnClickListener(this);
		findViewById(R.id.btn_next_page).setOnClickListener(this);
		findViewById(R.id.btn_back_chapter).setOnClickListener(this);
		findViewById(R.id.btn_next_chapter).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);

		LoadChapterAsyncTask asyncTask = new LoadChapterAsyncTask();
		asyncTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			new LoadChapterAsyncTask().execute();
			break;
		case R.id.btn_prev_page:
			if (chapterReaderResponse != null && currentPage > 0) {
				goToPage(currentPage - 1);
			}
			break;
		case R.id.btn_next_page:
			if (chapterReaderResponse != null && currentPage < chapterReaderResponse.chapterPager.page.size() - 1) {
				goToPage(currentPage + 1);
			}
			break;
		case R.id.btn_back_chapter:
			if (chapterIndex > 0) {
				chapterIndex--;
				currentPage = 0;
				new LoadChapterAsyncTask().execute();
			}
			break;
		case R.id.btn_next_chapter:
			if (chapterIndex < totalChapter - 1) {
				chapterIndex++;
				currentPage = 0;
				new LoadChapterAsyncTask().execute();
			}
			break;
		case R.id.btn_setting:
			openOptionsMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_reader_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_read_left:
			isTopDown = false;
			isRightToLeft = false;
			break;
		case R.id.menu_read_right:
			isTopDown = false;
			isRightToLeft = true;
			break;
		case R.id.menu_read_top_down:
			isTopDown = true;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		if (chapterReaderResponse != null) {
			showChapter();
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen saves the page shown once more.
		if (mRecentMangaDb != null) {
			saveRecentPage();
		}
	}

	/**
	 * Right to left the adapter gets the pages reversed, so position and page mirror each other.
	 */
	private int toPage(int position) {
		if (isRightToLeft) {
			return chapterReaderResponse.chapterPager.page.size() - 1 - position;
		}
		return position;
	}

	private void goToPage(int page) {
		if (isTopDown) {
			listReader.setSelection(page);
		} else {
			pager.setCurrentItem(toPage(page));
		}
	}

	private void showChapter() {
		int page = currentPage;
		skbProgress.setMax(chapterReaderResponse.chapterPager.page.size() - 1);
		pager.activate();
		if (isTopDown) {
			pager.setVisibility(View.GONE);
			listReader.setVisibility(View.VISIBLE);
			listReader.setAdapter(new ImageReaderAdapter(this, chapterReaderResponse, cacheDir, mRecentMangaDb, chapterId));
			listReader.setSelection(page);
			showPage(page);
		} else {
			listReader.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
			List<Pager> pages = new ArrayList<Pager>(chapterReaderResponse.chapterPager.page);
			if (isRightToLeft) {
				Collections.reverse(pages);
			}
			// Without a next-chapter page the boundary page is this chapter's own, so the
			// "next" folder is this chapter's folder too.
			pager.setAdapter(new ImageReaderViewPagerAdapter(this, pages, cacheDir, cacheDir, mRecentMangaDb, chapterId, isRightToLeft));
			pager.setCurrentItem(toPage(page), false);
			showPage(toPage(pager.getCurrentItem()));
		}
	}

	/**
	 * Records the page shown; the pager's last page marks the chapter read (the list does it
	 * when its last row comes into view).
	 */
	private void showPage(int page) {
		currentPage = page;
		skbProgress.setProgress(page);
		saveRecentPage();
		if (!isTopDown && page == chapterReaderResponse.chapterPager.page.size() - 1) {
			readChapter();
		}
	}

	private void saveRecentPage() {
		mRecentMangaDb.setChapterRecentId(chapterId);
		mRecentMangaDb.setPageRecentIndex(currentPage);
		mRecentMangaDb.setReadDate(new Date());
		new MangaRecentDAO(this).updateRecentManga(mRecentMangaDb);
	}

	private void readChapter() {
		if (!isChapterRead) {
			isChapterRead = true;
			// 1: Read
			new ReadingLogDAO(this).updateStatus(chapterId, 1);
		}
	}

	/**
	 * Loads the page list of chapter chapterIndex and records it in the recent table and the
	 * reading log. The reader's fields change only once the load has succeeded.
	 */
	private class LoadChapterAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog mProgressDialog;
		int mChapterId;
		ChapterReaderResponse response;
		File cache;
		RecentMangaDb recentMangaDb;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ReaderViewPager.this, "",
					getResources().getString(R.string.message_reading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mChapterId = ApplicationParams.selectedManga.chapters.get(chapterIndex).i;
				Gson gson = new Gson();
				boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				BookChapterDAO bookChapterDAO = new BookChapterDAO(ReaderViewPager.this);
				BookChapterDb bookChapterDb = bookChapterDAO.getBookChapterByChapterId(mChapterId);
				if (bookChapterDb != null && bookChapterDb.getStatus() == 2) {
					// Downloaded: the folder util/ReadingPageDownloadChapterAsync wrote.
					response = gson.fromJson(bookChapterDb.getChapterPage(), ChapterReaderResponse.class);
					String bookChapterFolder = "/" + ApplicationParams.selectedManga.name + "_"
							+ Integer.toString(ApplicationParams.selectedManga.id);
					bookChapterFolder += "/Chapter_" + Integer.toString(bookChapterDb.getChapterIndex()) + "_"
							+ Integer.toString(mChapterId);
					if (isMounted)
						cache = Util.getBookCacheDir(bookChapterFolder);
					else
						cache = new File(getCacheDir(), bookChapterFolder);
				} else {
					int sourceId = ApplicationParams.selectedManga.source;
					String chapterSource = "";
					switch (sourceId) {
					case 0:
					case 1:
					case 3:
					case 4:
					case 5:
					case 10:
					case 11:
					case 14:
					case 17:
						chapterSource = DefUrl.URL_CHAPTER_READER + mChapterId + ".json";
						break;
					default:
						chapterSource = "http://s" + sourceId + "." + DefUrl.URL_CHAPTER_READER_SEPERATOR + mChapterId + ".json";
						break;
					}
					InputStream chapterStream = JSONfunctions.getJSONInputStreamfromURLMethodGet(chapterSource);
					if (chapterStream != null) {
						response = gson.fromJson(new InputStreamReader(chapterStream), ChapterReaderResponse.class);
					}
					// Pages read online are kept per chapter.
					if (isMounted)
						cache = new File(Util.getCacheDir(), "reader/" + mChapterId);
					else
						cache = new File(getCacheDir(), "reader/" + mChapterId);
				}
				if (response != null) {
					recentMangaDb = saveRecent(mChapterId);
					// 0: Reading; an existing log keeps its status.
					ReadingLogDb readingLogDb = new ReadingLogDb();
					readingLogDb.setBookId(ApplicationParams.selectedManga.id);
					readingLogDb.setChapterId(mChapterId);
					readingLogDb.setStatus(0);
					new ReadingLogDAO(ReaderViewPager.this).createReadingLog(readingLogDb);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			if (recentMangaDb != null) {
				chapterId = mChapterId;
				chapterReaderResponse = response;
				cacheDir = cache;
				mRecentMangaDb = recentMangaDb;
				isChapterRead = false;
				showChapter();
			} else {
				Toast.makeText(ReaderViewPager.this, getResources().getString(R.string.message_cannot_connect_internet),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns the manga's recent row, adding it when missing. A full table first loses the rows
	 * read longest ago. The detail is stored as plain MangaDetailEntry JSON, as Recent reads it.
	 */
	private RecentMangaDb saveRecent(int chapterId) {
		MangaRecentDAO mangaRecentDAO = new MangaRecentDAO(this);
		RecentMangaDb recentMangaDb = mangaRecentDAO.getMangaRecentByBookId(ApplicationParams.selectedManga.id);
		if (recentMangaDb == null) {
			List<RecentMangaDb> recents = mangaRecentDAO.getAllRecentManga();
			while (recents.size() > 0 && recents.size() >= ApplicationParams.totalRecentItem) {
				RecentMangaDb oldest = recents.get(0);
				for (RecentMangaDb recent : recents) {
					if (recent.getReadDate().before(oldest.getReadDate())) {
						oldest = recent;
					}
				}
				mangaRecentDAO.deleteRow(oldest.getMangaId());
				recents.remove(oldest);
			}
			recentMangaDb = new RecentMangaDb();
			recentMangaDb.setMangaId(ApplicationParams.selectedManga.id);
			recentMangaDb.setMangaDetail(new Gson().toJson(ApplicationParams.selectedManga));
			recentMangaDb.setChapterRecentId(chapterId);
			recentMangaDb.setPageRecentIndex(currentPage);
			recentMangaDb.setReadDate(new Date());
			mangaRecentDAO.createMangaRecent(recentMangaDb);
		}
		return recentMangaDb;
	}
}
