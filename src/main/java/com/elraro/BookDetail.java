/*
 * Shows the detail screen for the catalog entry held in ApplicationParams. onCreate wires the
 * title bar, the two tab buttons and the action buttons, then initData starts
 * LoadMangaDetailAsyncTask. That task fills ApplicationParams.selectedManga, from the network or,
 * for library entries, from the stored download record, and then loadFragmentPage builds the
 * two-page ViewPager. Tab clicks and page swipes both go through setTabLayout and pagerViewIndex.
 * The download dialog's listeners set isDownloadAll and call downloadChapter, which checks a row
 * limit, stores the manga record and runs InitDownloadAsyncTask to write chapter rows and start
 * MangaDownloadService.
 */
package com.elraro;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.elraro.data.BookChapterDAO;
import com.elraro.data.ChaperDownloadingDAO;
import com.elraro.data.JSONfunctions;
import com.elraro.data.MangaDownloadDAO;
import com.elraro.data.MangaDownloadingDAO;
import com.elraro.data.lazyloading.ImageLoader;
import com.elraro.entry.ChapterDowloadingDb;
import com.elraro.entry.ChapterEntry;
import com.elraro.entry.MangaDownloadDb;
import com.elraro.entry.MangaDownloadingDb;
import com.elraro.entry.MangaResponse;
import com.elraro.ui.ChapterSelectedDownloadAdapter;
import com.elraro.ui.MainMenu;
import com.elraro.ui.OnLibraryEditListener;
import com.elraro.ui.ScreenSlidePagerAdapter;
import com.elraro.util.ApplicationParams;
import com.elraro.util.Def;
import com.elraro.util.DefUrl;
import com.elraro.util.Util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Show catalog data in two tabs
 * 
 * 1. Show detail manga background, source, reviews
 * 2. Show all chapters of the manga
 */
public class BookDetail extends MainActivity implements OnClickListener {
	/**
	 * The two tab pages, created only after the detail load has produced a manga.
	 */
	List<Fragment> fragments;
	ImageView logo;
	/**
	 * Business objects
	 */
	public MangaResponse mangaResponse = null;
	RelativeLayout menuMeow;
	MainMenu mainMenu;
	TextView tvTitleBar;
	AdView adView;
	ImageView btn_narrow;
	LinearLayout btn_manga_name, btn_chapter, areaClick, boxBody;
	/**
	 * Starts at 50 but onCreate overwrites it with the chapter tab's layout height; setTabLayout
	 * resets both tabs to this value before shortening the focused one.
	 */
	int defaultTabHight = 50;
	private ViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	/**
	 * 0 is the manga tab and 1 the chapters tab; tab clicks and page swipes both keep it current.
	 */
	int pagerViewIndex = 0;
	ImageButton btnEditLibDetail, btnDeleteLibDetail, btnDownload;
	/**
	 * Read from the "IsRecent" intent extra; when true, doLoadData skips the network fetch and
	 * keeps whatever selectedManga already holds. Being static, it is shared by every instance of
	 * this screen.
	 */
	public static boolean isRecent = false;
	/**
	 * Read from the "IsLibrary" intent extra; when true the detail comes from the download
	 * database, the download button is hidden, and the download dialog lists only downloaded
	 * chapters.
	 */
	public static boolean isLibrary = false;
	public ImageLoader imageLoader;
	// download event
	ListView lsChapter;
	/**
	 * Built each time the download dialog opens; InitDownloadAsyncTask reads its selected chapters
	 * when isDownloadAll is false.
	 */
	ChapterSelectedDownloadAdapter adapter = null;
	/**
	 * Set by the dialog listeners just before downloadChapter runs; decides whether every chapter
	 * or only the ticked ones get a downloading row.
	 */
	private boolean isDownloadAll = true;
	private Dialog dialogSelected;

	/**
	 * Sets the title from the selected catalog entry and starts the background detail load; an
	 * exception here is dropped, so the screen then stays without tabs.
	 */
	private void initData() {
		try {
			tvTitleBar.setText(ApplicationParams.selectedCatalog.n);
			LoadMangaDetailAsyncTask asyncTask = new LoadMangaDetailAsyncTask();
			// The three nulls only fill the varargs parameter; the task takes no input.
			asyncTask.execute(null, null, null);

		} catch (Exception ex) {
		}
	}

	/**
	 * Init data listener
	 * Init UI
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail);
		Util.startFlurryAgent(BookDetail.this);
		/**
		 * Ads, hidden for paid users
		 */
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest rq = new AdRequest();
		adView.loadAd(rq);
		// The paid flag defaults to false, so ads stay visible when the preference was never
		// written.
		boolean isPurchased = getSharedPreferences(Def.SHARE_REF_NAME, MODE_PRIVATE).getBoolean("HAS_USER_PAID", false);
		if (isPurchased) {
			adView.setVisibility(View.GONE);
		}

		Display display = getWindowManager().getDefaultDisplay();
		// Each tab gets half the display width; a 720-pixel-wide display gives 360 pixels per tab.
		int barWidth = display.getWidth() / 2;
		// Both flags are read before initData so the background task and action bar see this
		// launch's values.
		isRecent = getIntent().getBooleanExtra("IsRecent", false);
		isLibrary = getIntent().getBooleanExtra("IsLibrary", false);
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
		btnDownload = (ImageButton) findViewById(R.id.book_detail_download);
		btnDownload.setOnClickListener(this);
		btnEditLibDetail = (ImageButton) findViewById(R.id.btn_detail_edit_chapter);
		btnEditLibDetail.setOnClickListener(this);
		btnDeleteLibDetail = (ImageButton) findViewById(R.id.btn_detail_delete_chapter);
		btnDeleteLibDetail.setOnClickListener(this);
		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(this);

		btn_manga_name = (LinearLayout) findViewById(R.id.btn_manga_name);
		btn_chapter = (LinearLayout) findViewById(R.id.btn_chapter);
		setBarWidth(barWidth);
		// Only the height is taken from the layout, since setBarWidth has just changed the width.
		defaultTabHight = btn_chapter.getLayoutParams().height;

		mPager = (ViewPager) findViewById(R.id.viewPager);
		btn_manga_name.setOnClickListener(this);
		btn_chapter.setOnClickListener(this);
		// Runs last because the task uses tvTitleBar at once and mPager when it finishes.
		initData();
	}

	/**
	 * Called from onCreate and onConfigurationChanged with half the display width; the params are
	 * set back on each view so the new width is applied.
	 */
	public void setBarWidth(int width) {
		/**
		 * Set width of both tab controls
		 */
		LayoutParams layoutParams;
		layoutParams = btn_manga_name.getLayoutParams();
		layoutParams.width = width;
		btn_manga_name.setLayoutParams(layoutParams);
		layoutParams = btn_chapter.getLayoutParams();
		layoutParams.width = width;
		btn_chapter.setLayoutParams(layoutParams);
	}

	/**
	 * Draw border on focus tab
	 * 
	 * @param pagerViewIndex
	 */

	public void setTabLayout(int pagerViewIndex) {
		// Both tabs are reset first so only one is ever shortened; with a default height of 50,
		// the focused tab becomes 48 and the other stays 50. Any index other than 0 or 1 leaves
		// both at the default.
		LayoutParams layoutParams;
		/**
		 * Set default tab status
		 */
		layoutParams = btn_manga_name.getLayoutParams();
		layoutParams.height = defaultTabHight;
		btn_manga_name.setLayoutParams(layoutParams);
		layoutParams = btn_chapter.getLayoutParams();
		layoutParams.height = defaultTabHight;
		btn_chapter.setLayoutParams(layoutParams);
		/**
		 * On focus tab
		 */
		switch (pagerViewIndex) {
		case 0:
			layoutParams = btn_manga_name.getLayoutParams();
			layoutParams.height -= 2;
			btn_manga_name.setLayoutParams(layoutParams);
			break;
		case 1:
			layoutParams = btn_chapter.getLayoutParams();
			layoutParams.height -= 2;
			btn_chapter.setLayoutParams(layoutParams);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs from the detail task's onPostExecute, only when selectedManga is set. Both pages are
	 * created from the same empty Bundle.
	 */
	private void loadFragmentPage() {
		fragments = new ArrayList<Fragment>();

		Bundle args = new Bundle();
		fragments.add(BookDetailTab1.newInstance(args));
		fragments.add(BookDetailTab2.newInstance(args));

		mPagerAdapter = new ScreenSlidePagerAdapter(
				getSupportFragmentManager(), fragments);
		// With two pages this limit keeps both fragments alive, so switching tabs does not rebuild
		// them.
		mPager.setOffscreenPageLimit(fragments.size());
		mPager.setAdapter(mPagerAdapter);
		// set position tracker
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(final int position) {
				// Swipes update the same index and tab border as tab clicks, then refresh the
				// library action buttons.
				pagerViewIndex = position;
				setTabLayout(pagerViewIndex);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showActionBarLibrary(position);
					}
				});
			}
		});
	}

	/**
	 * Hide edit and delete button on manga tab
	 * 
	 * @param tab
	 */
	private void showActionBarLibrary(int tab) {
		// The downloaded chapters of the current manga decide whether the edit button is offered
		// on the chapters tab.
		BookChapterDAO chapterDAO = new BookChapterDAO(this);
		List<ChapterEntry> chapterDownloads = chapterDAO.getAllChapterDownloadByBookId(ApplicationParams.selectedManga.id);
		// Outside the library nothing changes. On tab 0 all three buttons are hidden; on tab 1
		// edit shows only when at least one chapter is downloaded, and delete stays hidden until
		// showEditMode.
		if (isLibrary) {
			if (tab == 0) {
				btnEditLibDetail.setVisibility(View.GONE);
				btnDeleteLibDetail.setVisibility(View.GONE);
				btnDownload.setVisibility(View.GONE);
			} else {
				btnEditLibDetail.setVisibility(View.VISIBLE);
				btnDeleteLibDetail.setVisibility(View.GONE);
				btnDownload.setVisibility(View.GONE);
				if (chapterDownloads.size() == 0) {
					btnEditLibDetail.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * On item click listener
	 */
	@Override
	public void onClick(View view) {
		// The parent activity handles the click first; this switch then handles the views of this
		// screen.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.logo:
			finish();
			System.gc();
			break;
		case R.id.book_detail_download:
			showDownloadPopup();
			break;
		case R.id.btn_detail_edit_chapter:
			showEditMode();
			break;
		case R.id.btn_detail_delete_chapter:
			deleteSelectedChapter();
			break;
		case R.id.btn_manga_name:
			// Sets the index, draws the border and moves the pager; when the page actually
			// changes, onPageSelected repeats the border and updates the action bar.
			pagerViewIndex = 0;
			setTabLayout(pagerViewIndex);
			mPager.setCurrentItem(pagerViewIndex);
			break;
		case R.id.btn_chapter:
			pagerViewIndex = 1;
			setTabLayout(pagerViewIndex);
			mPager.setCurrentItem(pagerViewIndex);
			break;
		}
	}

	/**
	 * Without a registered listener nothing happens and the buttons stay as they are; with one,
	 * edit mode opens and the edit button is swapped for delete.
	 */
	private void showEditMode() {
		/**
		 * Make callback to the
		 * edit delete listener
		 */
		if (libraryEditListener != null) {
			libraryEditListener.onOpenEditMode();
			btnEditLibDetail.setVisibility(View.GONE);
			btnDeleteLibDetail.setVisibility(View.VISIBLE);
		}
	}

	private void deleteSelectedChapter() {
		if (libraryEditListener != null) {
			libraryEditListener.onDeleteSelected();
		}
		// The buttons go back to edit mode even when no listener is registered.
		btnEditLibDetail.setVisibility(View.VISIBLE);
		btnDeleteLibDetail.setVisibility(View.GONE);
	}

	// download event
	ImageButton btnClearSelected, btnDoneSelected;
	TextView tvDownloadAll, tvDownloadSelected;
	TextView tvTitleManga;

	public void showDownloadPopup() {
		/**
		 * Show popup download dialog
		 */
		dialogSelected = new Dialog(BookDetail.this);
		dialogSelected.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSelected.setContentView(R.layout.download_dialog);

		// full download area
		tvDownloadAll = (TextView) dialogSelected.findViewById(R.id.tvDownloadAll);
		tvDownloadSelected = (TextView) dialogSelected.findViewById(R.id.tvDownloadSelected);
		btnClearSelected = (ImageButton) dialogSelected.findViewById(R.id.btn_clear_selected);
		btnClearSelected.setOnClickListener(clearSelectedOnClickListener);
		btnDoneSelected = (ImageButton) dialogSelected.findViewById(R.id.library_button_done);
		btnDoneSelected.setOnClickListener(doneSelectedOnClickListener);

		tvDownloadAll.setOnClickListener(downloadAllClickListener);
		tvDownloadSelected.setOnClickListener(downloadSelectedClickListener);
		tvTitleManga = (TextView) dialogSelected.findViewById(R.id.title_manga);
		String titleManga = ApplicationParams.selectedManga != null ? ApplicationParams.selectedManga.name : null;
		// The title is upper-cased only when present and non-empty; a null title is passed to
		// setText unchanged.
		if (titleManga != null && !titleManga.equals("")) {
			titleManga = titleManga.toUpperCase();
		}
		tvTitleManga.setText(titleManga);
		lsChapter = (ListView) dialogSelected.findViewById(R.id.lsChapter);

		try {
			if (ApplicationParams.selectedManga != null) {
				// Re-read from the intent because the static field is shared with other instances
				// of this screen.
				isLibrary = getIntent().getBooleanExtra("IsLibrary", false);
				if (!isLibrary) {
					List<ChapterEntry> listData = ApplicationParams.selectedManga.chapters;
					// Both branches sort their list with Util.sortChapter before it reaches the
					// adapter, so the dialog shows chapters in that order.
					listData = Util.sortChapter(listData);
					adapter = new ChapterSelectedDownloadAdapter(BookDetail.this, listData);
				} else {
					BookChapterDAO chapterDAO = new BookChapterDAO(this);
					List<ChapterEntry> listData = chapterDAO
							.getAllChapterDownloadByBookId(ApplicationParams.selectedManga.id);
					listData = Util.sortChapter(listData);
					adapter = new ChapterSelectedDownloadAdapter(BookDetail.this, listData);
				}
				lsChapter.setAdapter(adapter);
			}
		} catch (Exception ex) {
		}
		dialogSelected.show();
	}

	/**
	 * Payment control
	 */
	private void downloadChapter() {
		// The limit counts stored manga records, not chapters: with maxDownloadItem 3, two records
		// allow another download, while three open the purchase dialog.
		try {
			MangaDownloadDAO downloadDAO = new MangaDownloadDAO(BookDetail.this);
			if (downloadDAO.getTotalRow() < ApplicationParams.maxDownloadItem) {
				Toast.makeText(BookDetail.this, "Add to downloader", Toast.LENGTH_SHORT).show();
				// add book download to library data
				addMangaDownload();
				// event init download
				InitDownloadAsyncTask asyncTask = new InitDownloadAsyncTask();
				// Chapter rows are written off the UI thread, and the service starts only after
				// they are saved.
				asyncTask.execute(null, null, null);
			} else {
				// popup request purchase
				final Dialog dialog = new Dialog(BookDetail.this);
				dialog.setContentView(R.layout.dialog_purchase_request);
				dialog.setTitle(R.string.full_version_required);
				TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
				tvMessage.setText(R.string.message_max_download);

				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				Button btnBuyNow = (Button) dialog.findViewById(R.id.btnBuyNow);
				btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				btnBuyNow.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent activityIntent = new Intent(BookDetail.this, PurchaseActivity.class);
						// REORDER_TO_FRONT brings an existing purchase screen forward instead of
						// stacking a new one.
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(activityIntent);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Add download book to library data
	 */
	private void addMangaDownload() {
		// Stores the current manga as JSON wrapped under the "manga-detail" key, the shape
		// doLoadData parses back into MangaResponse for library entries; a body {"id":5} is saved
		// as {"manga-detail":{"id":5}}. Status 0 marks a new record. This runs on the UI thread
		// before the task starts.
		MangaDownloadDb downloadDb = new MangaDownloadDb();
		downloadDb.setManagaId(ApplicationParams.selectedManga.id);
		downloadDb.setStatus(0);
		Gson gson = new Gson();
		String managaDetail = gson.toJson(ApplicationParams.selectedManga);
		managaDetail = "{\"manga-detail\":" + managaDetail;
		managaDetail += "}";

		downloadDb.setManagaDetail(managaDetail);
		MangaDownloadDAO downloadDAO = new MangaDownloadDAO(BookDetail.this);
		downloadDAO.createMangaDownload(downloadDb);
	}

	/**
	 * Save download chapter list data to library
	 *
	 */
	private class InitDownloadAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog mProgressDialog;
		TextView tvPercent;

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the rows are saved: closes the progress dialog, starts
			// MangaDownloadService and closes the chapter dialog.
			mProgressDialog.dismiss();
			doShowData();
		}

		private void doShowData() {
			Intent intent = new Intent(BookDetail.this, MangaDownloadService.class);
			startService(intent);
			dialogSelected.dismiss();

		}

		@Override
		// Show progress dialog
		protected void onPreExecute() {
			mProgressDialog = new Dialog(BookDetail.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			// The percent label stays hidden, so the dialog acts only as a busy indicator.
			tvPercent.setVisibility(View.INVISIBLE);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			doSaveDownloadDb();
			return null;
		}

		/**
		 * Writes one manga row, then one chapter row per chapter. A single ChapterDowloadingDb
		 * object is reused, and each pass sets all its fields before the insert.
		 */
		private void doSaveDownloadDb() {
			try {
				// save to manga downloading db
				MangaDownloadingDb downloadingDb = new MangaDownloadingDb();
				downloadingDb.setChapterCount(ApplicationParams.selectedManga.num_chapter);
				downloadingDb.setMangaId(ApplicationParams.selectedManga.id);
				downloadingDb.setImagePath(ApplicationParams.selectedManga.cover);
				downloadingDb.setMangaName(ApplicationParams.selectedManga.name);
				// Only the first author is stored; an empty author list stores an empty string.
				downloadingDb.setAuthor(ApplicationParams.selectedManga.author.isEmpty() ? "" : ApplicationParams.selectedManga.author.get(0).name);
				downloadingDb.setStatus(0);
				downloadingDb.setSourceId(ApplicationParams.selectedManga.source);
				MangaDownloadingDAO downloadingDAO = new MangaDownloadingDAO(BookDetail.this);
				downloadingDAO.createMangaDownloading(downloadingDb);
				// save to chapter downloading db
				ChapterDowloadingDb chapterDowloadingDb = new ChapterDowloadingDb();
				ChaperDownloadingDAO downloadingbDAO = new ChaperDownloadingDAO();
				for (int i = 0; i < ApplicationParams.selectedManga.chapters.size(); i++) {
					ChapterEntry chapterEntry = ApplicationParams.selectedManga.chapters.get(i);
					chapterDowloadingDb.setChapterId(chapterEntry.i);
					chapterDowloadingDb.setChapterName(chapterEntry.name);
					chapterDowloadingDb.setMangaId(ApplicationParams.selectedManga.id);
					chapterDowloadingDb.setSourceId(ApplicationParams.selectedManga.source);
					chapterDowloadingDb.setSubTitle(chapterEntry.s != null ? chapterEntry.s : "");
					chapterDowloadingDb.setDownloadedIndex(0);
					chapterDowloadingDb.setTotalPage(0);
					chapterDowloadingDb.setStatus(0);
					// The chapter's position in the list, as book_chapter stores it and the folder names use.
					chapterDowloadingDb.setChapterIndex(i);
					// In selected mode a chapter is inserted only when its id matches a ticked
					// chapter; with ids 10, 11, 12 and only 11 ticked, one row with index 1 is
					// written. The break stops a second insert for the same chapter.
					if (!isDownloadAll) {
						for (int j = 0; j < adapter.getSelectedChapters().size(); j++) {
							if (adapter.getSelectedChapters().get(j).getId() == chapterDowloadingDb.getChapterId()) {
								long result = downloadingbDAO.createChapterDownloading(chapterDowloadingDb);
								System.out.println("Insert result: " + Long.toString(result));
								break;
							}
						}
					} else {
						long result = downloadingbDAO.createChapterDownloading(chapterDowloadingDb);
						System.out.println("Insert result: " + Long.toString(result));
					}
				}
			} catch (Exception ex) {
				// Any failure is printed and the loop stops; rows inserted before it remain.
				System.out.println(ex.getMessage());
			}
		}
	}

	/**
	 * Load book detail
	 *
	 */
	private class LoadMangaDetailAsyncTask extends AsyncTask<Void, Void, Void> {

		Dialog mProgressDialog;
		TextView tvPercent;
		/**
		 * Set when no stream comes back; onPostExecute then shows the cannot-connect toast.
		 */
		boolean loseConnect = false;

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Exceptions while closing the dialog or building the tabs are dropped.
				mProgressDialog.dismiss();
				doShowData();
			} catch (Exception ex) {
			}
		}

		private void doShowData() {
			// show chap selected data
			try {
				// Tabs are built only when a manga was loaded; after a lost connection the user
				// sees the toast and no tabs.
				if (ApplicationParams.selectedManga != null) {
					// show 2 tabs
					loadFragmentPage();
				}
				if (loseConnect) {
					Toast.makeText(BookDetail.this, getResources().getString(R.string.message_cannot_connect_internet),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
			}
		}

		@Override
		// Show progress dialog
		protected void onPreExecute() {
			mProgressDialog = new Dialog(BookDetail.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			doLoadData();
			return null;
		}

		/**
		 * Runs on the worker thread. For a non-recent entry it clears selectedManga and fetches
		 * the detail JSON. For a library entry it then replaces that result with the stored
		 * record, so when both flags hold, the stored copy wins.
		 */
		private void doLoadData() {
			try {
				if (!isRecent) {
					ApplicationParams.selectedManga = null;
					if (ApplicationParams.selectedManga == null) {
						InputStream inputStream;
						String jsonUrl = "";
						int source = ApplicationParams.selectedSource.id;
						switch (source) {
						case 0:
							jsonUrl = DefUrl.URL_BOOK_DETAIL_GET + ApplicationParams.selectedCatalog.i + ".json";
							inputStream = JSONfunctions.getJSONInputStreamfromURLMethodGet(jsonUrl);
							break;
						case 1:
						case 3:
						case 4:
						case 5:
						case 10:
						case 11:
						case 14:
						case 17:
							jsonUrl = DefUrl.URL_BOOK_DETAIL_GET + ApplicationParams.selectedCatalog.i + ".json";
							inputStream = JSONfunctions.getJSONInputStreamfromURLMethodGet(jsonUrl);
							break;
						default:
							jsonUrl = "http://s" + ApplicationParams.selectedSource.id + "." + DefUrl.URL_BOOK_DETAIL_GET_SEPERATOR + ApplicationParams.selectedCatalog.i + ".json";
							inputStream = JSONfunctions.getJSONInputStreamfromURLMethodGet(jsonUrl);
							break;
						}

						if (inputStream != null) {
							Gson gson = new Gson();
							InputStreamReader reader = new InputStreamReader(inputStream);
							mangaResponse = gson.fromJson(reader, MangaResponse.class);
							reader.close();
							// The response's detail object becomes the shared selectedManga that
							// the tabs and the download dialog read.
							ApplicationParams.selectedManga = mangaResponse.mangaDetail;
						} else {
							loseConnect = true;
						}
					}
				}
				if (isLibrary) {
					// This runs on the task's worker thread, so the view is changed on the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							btnDownload.setVisibility(View.GONE);
						}
					});
					ApplicationParams.selectedManga = null;
					if (ApplicationParams.selectedManga == null) {
						MangaDownloadDAO downloadDAO = new MangaDownloadDAO(BookDetail.this);
						// The stored record is looked up by the catalog id and holds the
						// "manga-detail" wrapper written by addMangaDownload.
						MangaDownloadDb downloadDb = downloadDAO.getMangaDownloadByBookId(ApplicationParams.selectedCatalog.i);
						Gson gson = new Gson();
						mangaResponse = gson.fromJson(downloadDb.getManagaDetail(), MangaResponse.class);
						ApplicationParams.selectedManga = mangaResponse.mangaDetail;
					}
				}
			} catch (Exception ex) {
				// String.valueOf keeps the log call working when the exception has no message.
				Log.d("read http", String.valueOf(ex.getMessage()));
				ex.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations recompute the tab width as half the current display width. Android
		// calls this only for configuration changes the activity declares it handles itself.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			Display display = getWindowManager().getDefaultDisplay();
			int barWidth = display.getWidth() / 2;
			setBarWidth(barWidth);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			display = getWindowManager().getDefaultDisplay();
			barWidth = display.getWidth() / 2;
			setBarWidth(barWidth);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (adView != null) {
				// The ad view is released before the parent activity is destroyed.
				adView.destroy();
			}
			Util.endFlurryAgent(BookDetail.this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Set edit listener
	 */
	public void setLibraryEditListener(OnLibraryEditListener libraryEditListener) {
		// Replaces any earlier listener; showEditMode and deleteSelectedChapter call whichever one
		// is set.
		this.libraryEditListener = libraryEditListener;
	}

	/**
	 * Callback for library edit mode
	 */
	private OnLibraryEditListener libraryEditListener;

	OnClickListener downloadAllClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every chapter gets a row; the dialog closes when the save task finishes.
			isDownloadAll = true;
			downloadChapter();
		}
	};

	OnClickListener doneSelectedOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only ticked chapters are saved, and the dialog closes at once instead of waiting for
			// the task.
			isDownloadAll = false;
			downloadChapter();
			dialogSelected.dismiss();
		}
	};

	OnClickListener clearSelectedOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unticks every chapter and redraws the list so the cleared state shows.
			adapter.clearSelected();
			adapter.notifyDataSetChanged();
			lsChapter.invalidate();
		}
	};

	OnClickListener downloadSelectedClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same as the done button, but the dialog stays open until the save task finishes.
			isDownloadAll = false;
			downloadChapter();
		}
	};
}
