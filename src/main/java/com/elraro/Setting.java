/*
 * Settings screen with four actions: a feedback email, the store's review page, an about dialog,
 * and a full reset. Each resume shows how much space the external cache folder uses. resetApp
 * stops the download service, empties every DAO table and both cache folders, and clears the
 * cached source and category lists in ApplicationParams. It then relaunches Catalog at the root of
 * a cleared task and closes this screen.
 */
package com.elraro;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraro.data.BookChapterDAO;
import com.elraro.data.BookFavoriteDAO;
import com.elraro.data.ChaperDownloadingDAO;
import com.elraro.data.MangaDownloadDAO;
import com.elraro.data.MangaDownloadingDAO;
import com.elraro.data.MangaRecentDAO;
import com.elraro.data.ReadingLogDAO;
import com.elraro.ui.MainMenu;
import com.elraro.util.ApplicationParams;
import com.elraro.util.FileUtil;
import com.elraro.util.Util;

public class Setting extends MainActivity {

	TextView tvLocalSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		logo = (ImageView) findViewById(R.id.logo);
		// The logo toggles the slide menu through menuMeowClick, not through this class's onClick.
		logo.setOnClickListener(menuMeowClick);
		mainMenu = (MainMenu) findViewById(R.id.mainMenu);
		boxBody = (RelativeLayout) findViewById(R.id.boxBody);
		contentViewOverlay = (RelativeLayout) findViewById(R.id.contentOverlay);
		// Must come after contentViewOverlay is assigned, since the binding sets a listener on
		// that field.
		bindContentViewOverlayOnTouchWhenMenuOpened();
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
		tvTitleBar.setText(R.string.menu_setting);
		tvLocalSize = (TextView) findViewById(R.id.tvLocalSize);

		findViewById(R.id.boxSendFeedBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the subject, the app name, is filled in; the address and body are left
				// empty.
				Util.shareEmail(Setting.this, "", getString(R.string.app_name), "");
			}
		});
		findViewById(R.id.boxGotoAppReview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// With no app able to open a market URI, startActivity throws, and the catch
					// shows the toast instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
					Toast.makeText(Setting.this, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
				}
			}
		});
		findViewById(R.id.boxAboutUs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener on the OK button means it only dismisses the dialog.
				new AlertDialog.Builder(Setting.this).setTitle(R.string.about_us_label)
						.setMessage(R.string.app_name).setPositiveButton(android.R.string.ok, null).show();
			}
		});
		findViewById(R.id.boxResetApp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetApp();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		menuItemSelected = 5;
		// Measured on every resume, so the figure is current after a reset or new downloads.
		long size = FileUtil.getFolderSize(Util.getCacheDir());
		// Bytes are divided by 1024 squared; for example, 5242880 bytes shows as 5.00 MB. The
		// default locale picks the decimal separator.
		tvLocalSize.setText(String.format("%.2f MB", size / (1024f * 1024f)));
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeMenu();
	}

	/**
	 * Empties every table and the caches, then starts the app again on a fresh Catalog.
	 */
	private void resetApp() {
		// The download service is stopped before its queue table, chapter_downloading, is emptied.
		stopService(new Intent(this, MangaDownloadService.class));
		new BookChapterDAO(this).deleteAllRecord();
		new BookFavoriteDAO(this).deleteAllRecord();
		new ChaperDownloadingDAO().deleteAllRecord();
		new MangaDownloadDAO(this).deleteAllRecord();
		new MangaDownloadingDAO(this).deleteAllRecord();
		new MangaRecentDAO(this).deleteAllRecord();
		new ReadingLogDAO(this).deleteAllRecord();
		// The external cache folder goes first, then the app's internal cache; ReaderViewPager
		// keeps pages in either one, depending on whether storage is mounted.
		Util.deleteRecursive(Util.getCacheDir());
		Util.deleteRecursive(getCacheDir());
		// These static copies would otherwise outlive the deleted data. With a null
		// selectedSource, Source treats the next pick as a new source and clears the genres
		// filter.
		ApplicationParams.selectedSource = null;
		ApplicationParams.categoryTab1Entries = null;
		ApplicationParams.categoryTab2Entries = null;
		ApplicationParams.categoryTab3Entries = null;
		try {
			// Any exception from closing the running Catalog is ignored, so the relaunch below
			// still happens.
			Catalog.finishedCatalog();
		} catch (Exception e) {}
		Intent intent = new Intent(this, Catalog.class);
		// CLEAR_TOP removes the activities above an existing Catalog, so Back does not return to
		// this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
