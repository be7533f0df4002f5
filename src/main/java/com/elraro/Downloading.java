/*
 * Shows the manga titles that have download rows, read from MangaDownloadingDAO, and opens
 * DownloadingChapter for a tapped title. The pause button switches the list into a selection mode
 * by setting adapter.isPause. The adapter reports each selection change back through
 * onItemClickSelected, and the selected entries sit in adapter.selectedId. Delete runs
 * DeleteDownloadAsyncTask, which removes the selected titles and their chapter rows in the
 * background and then rebuilds the adapter from a fresh read. The list, the adapter and
 * mangaDownloadingDbs are shared by every handler, so they are always reloaded together.
 */
package com.elraro;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraro.data.ChaperDownloadingDAO;
import com.elraro.data.MangaDownloadingDAO;
import com.elraro.entry.MangaDownloadingDb;
import com.elraro.event.OnItemClickSelected;
import com.elraro.ui.BookDownloadListViewAdapter;
import com.elraro.ui.MainMenu;
import com.elraro.util.Util;

import java.util.List;

/**
 * Fields such as logo, mainMenu, btn_narrow, btnPauseStart and tvTitleBar are assigned in onCreate
 * without being declared here, so they are inherited from MainActivity.
 */
public class Downloading extends MainActivity implements AdapterView.OnItemClickListener, OnItemClickSelected {

	boolean isPause = false;
	BookDownloadListViewAdapter adapter;
	ListView listDownload;
	LinearLayout noDownloading;
	// Pause menu
	ImageButton btnDone;
	ImageButton btnDelete;
	TextView line;
	TextView tv_selected;
	MangaDownloadingDAO dao;
	/**
	 * This is the list the adapter is built from. onItemClick indexes it by row position, and the
	 * delete task matches selections against it, so it is reassigned each time the adapter's data
	 * is reloaded.
	 */
	List<MangaDownloadingDb> mangaDownloadingDbs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloading);
		Util.startFlurryAgent(this);
		// UI
		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(menuMeowClick);
		mainMenu = (MainMenu) findViewById(R.id.mainMenu);
		boxBody = (RelativeLayout) findViewById(R.id.boxBody);
		contentViewOverlay = (RelativeLayout) findViewById(R.id.contentOverlay);
		bindContentViewOverlayOnTouchWhenMenuOpened();
		btn_narrow = (ImageView) findViewById(R.id.btn_narrow);
		// Pause menu
		btnPauseStart = (ImageButton) findViewById(R.id.download_button_pause);
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
		btnDone = (ImageButton) findViewById(R.id.btn_done);
		btnDelete = (ImageButton) findViewById(R.id.btn_delete);
		line = (TextView) findViewById(R.id.line);
		tv_selected = (TextView) findViewById(R.id.tv_selected);

		listDownload = (ListView) findViewById(R.id.listDownload);
		noDownloading = (LinearLayout) findViewById(R.id.noDownloading);
		dao = new MangaDownloadingDAO(this);
		mangaDownloadingDbs = dao.getAllMangaDownloading();
		adapter = new BookDownloadListViewAdapter(this, mangaDownloadingDbs);
		adapter.setOnItemClickSelected(this);
		listDownload.setAdapter(adapter);
		listDownload.setOnItemClickListener(this);
		btnPauseStart.setOnClickListener(pauseDownload);
		btnDone.setOnClickListener(doneDownload);
		btnDelete.setOnClickListener(deleteDownload);
		// With no rows, the placeholder replaces the list and the pause button is hidden, so
		// selection mode cannot be entered on an empty screen.
		if (mangaDownloadingDbs.size() == 0) {
			btnPauseStart.setVisibility(View.INVISIBLE);
			noDownloading.setVisibility(View.VISIBLE);
			listDownload.setVisibility(View.GONE);
		} else {
			btnPauseStart.setVisibility(View.VISIBLE);
			noDownloading.setVisibility(View.GONE);
			listDownload.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		menuItemSelected = 4;
		try {
			// The adapter is set in onCreate, so this reload runs on every resume. It picks up
			// rows removed while another screen was in front, for example the title row that
			// DownloadingChapter deletes once its last chapter is gone.
			if (adapter != null) {
				mangaDownloadingDbs = dao.getAllMangaDownloading();
				adapter.setDataList(mangaDownloadingDbs);
				adapter.notifyDataSetChanged();
				// The check uses the adapter's count after setDataList, not the list size. Here
				// the empty case hides the pause button with GONE, while onCreate uses INVISIBLE.
				if (adapter.getCount() <= 0) {
					noDownloading.setVisibility(View.VISIBLE);
					listDownload.setVisibility(View.GONE);
					btnPauseStart.setVisibility(View.GONE);
				} else {
					noDownloading.setVisibility(View.GONE);
					listDownload.setVisibility(View.VISIBLE);
					btnPauseStart.setVisibility(View.VISIBLE);
				}

			}
		} catch (Exception ex) {

		}
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeMenu();
	}

	//
	// Button Listener
	//

	View.OnClickListener pauseDownload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Enters selection mode: the adapter flag is set and the rows are redrawn. The title
			// bar controls are then swapped for the done button, the counter and the divider.
			// btnDelete stays hidden until onItemClickSelected reports at least one selection.
			adapter.isPause = true;
			adapter.notifyDataSetChanged();
			btnPauseStart.setVisibility(View.GONE);
			tvTitleBar.setVisibility(View.GONE);
			logo.setVisibility(View.GONE);
			btn_narrow.setVisibility(View.GONE);
			btnDone.setVisibility(View.VISIBLE);
			tv_selected.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
	};
	View.OnClickListener doneDownload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Leaves selection mode and restores the title bar controls. Delete, done, the counter
			// and the divider are hidden again.
			adapter.isPause = false;
			adapter.notifyDataSetChanged();
			btnPauseStart.setVisibility(View.VISIBLE);
			tvTitleBar.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
			btn_narrow.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
			btnDone.setVisibility(View.GONE);
			tv_selected.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		Util.endFlurryAgent(this);
		super.onDestroy();
	}

	View.OnClickListener deleteDownload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new task is created on each click because an AsyncTask instance can only be
			// executed once.
			DeleteDownloadAsyncTask asyncTask = new DeleteDownloadAsyncTask();
			asyncTask.execute(null, null, null);
		}
	};


	/**
	 * The dialog is shown on the UI thread, the deletes run on a worker thread, and the list is
	 * rebuilt back on the UI thread after the dialog is dismissed.
	 */
	private class DeleteDownloadAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog mProgressDialog;
		TextView tvPercent;

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			doShowData();
		}

		private void doShowData() {
			try {
				// Resets the selection-mode header the same way doneDownload does. The pause
				// button is left to the empty check below.
				adapter.isPause = false;
				adapter.notifyDataSetChanged();
				tvTitleBar.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
				btn_narrow.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.GONE);
				btnDone.setVisibility(View.GONE);
				tv_selected.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				mangaDownloadingDbs = dao.getAllMangaDownloading();
				// A new adapter is built instead of updating the old one, so the previous
				// adapter's selectedId is dropped along with it.
				adapter = new BookDownloadListViewAdapter(Downloading.this, mangaDownloadingDbs);
				adapter.setOnItemClickSelected(Downloading.this);
				listDownload.setAdapter(adapter);
				if (mangaDownloadingDbs.size() == 0) {
					btnPauseStart.setVisibility(View.INVISIBLE);
					noDownloading.setVisibility(View.VISIBLE);
					listDownload.setVisibility(View.GONE);
				} else {
					btnPauseStart.setVisibility(View.VISIBLE);
					noDownloading.setVisibility(View.GONE);
					listDownload.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {

			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(Downloading.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			// The percentage text is set and hidden, so the dialog shows only its layout as a busy
			// indicator.
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
			// Dismissing the dialog with back does not cancel the task; the deletes continue and
			// onPostExecute still runs.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			doLoadData();
			return null;
		}

		private void doLoadData() {
			try {
				ChaperDownloadingDAO chaperDownloadingDAO = new ChaperDownloadingDAO();
				// For each selected entry, the matching title row is deleted along with all of its
				// chapter rows, and break stops at the first match. For example, selected ids [5,
				// 9] against row ids [3, 5, 9]: i=0 matches j=1 and i=1 matches j=2, so two titles
				// are removed.
				for (int i = 0; i < adapter.selectedId.size(); i++) {
					for (int j = 0; j < mangaDownloadingDbs.size(); j++) {
						if (mangaDownloadingDbs.get(j).getMangaId() == adapter.selectedId.get(i).getId()) {
							dao.deleteRow(mangaDownloadingDbs.get(j).getMangaId());
							chaperDownloadingDAO.deleteChapterByBook(mangaDownloadingDbs.get(j).getMangaId());
							break;
						}
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the row position, used as an index into the same list the adapter was built
		// from. DownloadingChapter reads these extras with getIntExtra("BookId", 1) and
		// getStringExtra("MangaName").
		Intent intent = new Intent(this, DownloadingChapter.class);
		intent.putExtra("BookId", mangaDownloadingDbs.get(arg2).getMangaId());
		intent.putExtra("MangaName", mangaDownloadingDbs.get(arg2).getMangaName());
		startActivity(intent);
	}

	@Override
	public void onItemClickSelected() {
		// The adapter calls this after a selection changes. With two entries selected the counter
		// reads "2 Selected" and delete is shown; with zero, delete is hidden.
		tv_selected.setText(adapter.selectedId.size() + " Selected");
		if (adapter.selectedId.size() > 0) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}

	}

}
