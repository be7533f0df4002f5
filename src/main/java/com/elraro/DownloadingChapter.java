/*
 * Shows the chapter download rows of one book, whose id arrives in the "BookId" extra. A
 * background task does the first load, and a Timer rebuilds the list from ChaperDownloadingDAO
 * every 4 seconds while the activity is resumed. The isEdit flag, set together with
 * adapter.isPause by the pause button, stops those timed rebuilds so the selections held in
 * adapter.selectedId survive. Deleting removes the selected chapter rows; when none remain, it
 * also removes the book's row from MangaDownloadingDAO. Done, refresh and delete each end by
 * calling continueDownload, which stops MangaDownloadService and starts it again.
 */
package com.elraro;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraro.data.ChaperDownloadingDAO;
import com.elraro.data.MangaDownloadingDAO;
import com.elraro.entry.ChapterDowloadingDb;
import com.elraro.event.OnItemClickSelected;
import com.elraro.ui.ChapterDownloadListViewAdapter;
import com.elraro.ui.MainMenu;
import com.elraro.util.Util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadingChapter extends MainActivity implements OnItemClickSelected {

	ChaperDownloadingDAO dao;
	/**
	 * Read from the "BookId" extra in onCreate, falling back to 1 when the extra is absent.
	 */
	private int bookId;

	LinearLayout boxBody;
	/**
	 * Several of these names match fields that Downloading uses through MainActivity, so these
	 * declarations hide the inherited fields. The views set here are stored only in this class's
	 * fields.
	 */
	ImageView logo;
	RelativeLayout menuMeow;
	MainMenu mainMenu;
	ChapterDownloadListViewAdapter adapter;
	ListView listDownload;
	/**
	 * Created by startTimeSchedule, then cancelled and set to null in onPause.
	 */
	Timer timer;
	ImageView btn_narrow;
	LinearLayout areaClick;
	// Pause menu
	ImageButton btnPause;
	ImageButton btnDone;
	ImageButton btnDelete;
	TextView tvTitleBar;
	TextView line;
	TextView tv_selected;
	List<ChapterDowloadingDb> chapterDowloadingDbs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloading_chapter);
		Util.startFlurryAgent(this);

		tvTitleBar = (TextView) findViewById(R.id.title_bar);
		logo = (ImageView) findViewById(R.id.logo);
		btn_narrow = (ImageView) findViewById(R.id.btn_narrow);

		btnDone = (ImageButton) findViewById(R.id.btn_done);
		btnDone.setOnClickListener(doneDownload);

		line = (TextView) findViewById(R.id.line);
		tv_selected = (TextView) findViewById(R.id.tv_selected);

		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(DownloadingChapter.this, getResources().getString(R.string.message_restart_download_service), Toast.LENGTH_LONG).show();
				continueDownload();
			}
		});

		btnDelete = (ImageButton) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(deleteDownload);

		btnPause = (ImageButton) findViewById(R.id.download_button_pause);
		btnPause.setOnClickListener(pauseDownload);

		listDownload = (ListView) findViewById(R.id.listDownload);
		btn_narrow = (ImageView) findViewById(R.id.btn_narrow);
		bookId = getIntent().getIntExtra("BookId", 1);
		dao = new ChaperDownloadingDAO();
		LoadDownloadManagerAsyncTask asyncTask = new LoadDownloadManagerAsyncTask();
		// The first load runs off the UI thread behind a dialog; the adapter is created only when
		// that task finishes.
		asyncTask.execute(null, null, null);
	}

	/**
	 * True while selection mode is on. The timer skips its rebuild then, because a rebuild
	 * replaces the adapter and with it the selectedId list.
	 */
	boolean isEdit = false;

	private void startTimeSchedule() {
		try {
			// onResume calls this. onPause cancels the timer and drops it, so each resume schedules
			// the periodic refresh on a new one.
			if (timer == null) {
				timer = new Timer();
			}
			// The initial delay is 0 and the period is 4000 ms, so a resume at time t refreshes at
			// t, t+4s, t+8s and so on until onPause cancels the timer.
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					// This first check runs on the timer thread and skips posting any work while
					// selection mode is on.
					if (!isEdit) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Read again on the UI thread, where pause mode sets it, in case it
								// began after the tick's check.
								if (isEdit) {
									return;
								}
								// The DAO read runs on the UI thread. A null result keeps the
								// current adapter in place.
								chapterDowloadingDbs = dao.getChapterDownloadingByBookId(bookId);
								if (chapterDowloadingDbs != null) {
									adapter = new ChapterDownloadListViewAdapter(DownloadingChapter.this,
											chapterDowloadingDbs);
									adapter.setOnItemClickSelected(DownloadingChapter.this);
									listDownload.setAdapter(adapter);
								}
							}
						});
					}

				}
			}, 0, 4000);
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTimeSchedule();
		try {
			if (adapter != null) {
				// onResume already runs on the UI thread, so runOnUiThread runs this block at
				// once. On the first resume the adapter is still null, so only later resumes
				// update it in place.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (adapter != null) {
							chapterDowloadingDbs = dao.getChapterDownloadingByBookId(bookId);
							adapter.updateList(chapterDowloadingDbs);
							adapter.notifyDataSetChanged();
						}
					}
				});

			}
		} catch (Exception ex) {

		}
	}

	View.OnClickListener deleteDownload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DeleteDownloadAsyncTask asyncTask = new DeleteDownloadAsyncTask();
			asyncTask.execute(null, null, null);
		}
	};

	View.OnClickListener pauseDownload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isEdit is set first so that timed refreshes stop before the rows are redrawn in
			// selection mode.
			isEdit = true;
			adapter.isPause = true;
			adapter.notifyDataSetChanged();
			btnPause.setVisibility(View.GONE);
			tvTitleBar.setVisibility(View.GONE);
			logo.setVisibility(View.GONE);
			btn_narrow.setVisibility(View.GONE);
			btnDone.setVisibility(View.VISIBLE);
			tv_selected.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			// Refresh is hidden during selection so the service is not restarted while the user is
			// choosing rows.
			findViewById(R.id.btnRefresh).setVisibility(View.GONE);
		}
	};

	View.OnClickListener doneDownload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing isEdit lets the next timer tick rebuild the list again. The service is then
			// restarted.
			isEdit = false;
			adapter.isPause = false;
			adapter.notifyDataSetChanged();
			btnPause.setVisibility(View.VISIBLE);
			tvTitleBar.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
			btn_narrow.setVisibility(View.VISIBLE);
			findViewById(R.id.btnRefresh).setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
			btnDone.setVisibility(View.GONE);
			tv_selected.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			continueDownload();
		}
	};

	@Override
	public void onItemClickSelected() {
		// The adapter calls this after a selection changes; delete is shown only while at least
		// one row is selected.
		tv_selected.setText(adapter.selectedId.size() + " Selected");
		if (adapter.selectedId.size() > 0) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * The background step only fills chapterDowloadingDbs. onPostExecute builds the adapter and
	 * sets the title from the "MangaName" extra, and both happen only when the read returned a
	 * list.
	 */
	private class LoadDownloadManagerAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog mProgressDialog;
		TextView tvPercent;

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			doShowData();
		}

		private void doShowData() {
			try {
				if (chapterDowloadingDbs != null) {
					adapter = new ChapterDownloadListViewAdapter(DownloadingChapter.this, chapterDowloadingDbs);
					adapter.setOnItemClickSelected(DownloadingChapter.this);
					adapter.setNotifyOnChange(true);
					listDownload.setAdapter(adapter);
					tvTitleBar.setText(getIntent().getStringExtra("MangaName"));
				}
			} catch (Exception ex) {

			}
		}

		@Override
		protected void onPreExecute() {

			mProgressDialog = new Dialog(DownloadingChapter.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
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
				// Any exception leaves chapterDowloadingDbs as it was, so doShowData's null check
				// then skips building the adapter.
				chapterDowloadingDbs = dao.getChapterDownloadingByBookId(bookId);
			} catch (Exception e) {
			}
		}
	}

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
				// Unlike the title screen, this task keeps the existing adapter. It replaces the
				// adapter's list and clears its selections in place.
				isEdit = false;
				adapter.isPause = false;
				adapter.notifyDataSetChanged();
				tvTitleBar.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
				btn_narrow.setVisibility(View.VISIBLE);
				findViewById(R.id.btnRefresh).setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.GONE);
				btnDone.setVisibility(View.GONE);
				tv_selected.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				chapterDowloadingDbs = dao.getChapterDownloadingByBookId(bookId);
				adapter.updateList(chapterDowloadingDbs);
				adapter.selectedId.clear();
				adapter.notifyDataSetChanged();
				// When the last chapter is gone, the book's title row is deleted too, so the title
				// list drops it the next time it resumes and reloads.
				if (chapterDowloadingDbs.size() == 0) {
					btnPause.setVisibility(View.INVISIBLE);
					listDownload.setVisibility(View.GONE);
					MangaDownloadingDAO downloadingDAO = new MangaDownloadingDAO(DownloadingChapter.this);
					downloadingDAO.deleteRow(bookId);
				} else {
					btnPause.setVisibility(View.VISIBLE);
					listDownload.setVisibility(View.VISIBLE);
				}
				// Runs after every delete, so the service restarts with the remaining rows.
				continueDownload();
			} catch (Exception ex) {

			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(DownloadingChapter.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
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
				// Each selected id is matched against the loaded chapter ids, and at most one row
				// is deleted per selection. For example, selections [12] against chapter ids [10,
				// 12] delete chapter 12 at j=1.
				for (int i = 0; i < adapter.selectedId.size(); i++) {
					for (int j = 0; j < chapterDowloadingDbs.size(); j++) {
						if (chapterDowloadingDbs.get(j).getChapterId() == adapter.selectedId.get(i).getId()) {
							dao.deleteRow(chapterDowloadingDbs.get(j).getChapterId());
							break;
						}
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Stops any running instance and then starts the service again. Exceptions from either call
	 * are swallowed.
	 */
	public void continueDownload() {
		// Restart the download service
		try {
			Intent intent = new Intent(this, MangaDownloadService.class);
			stopService(intent);
			startService(intent);
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot schedule tasks again, so the field is set to null to make the
		// next startTimeSchedule create a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// After onPause the field is usually already null; this covers the case where the timer is
		// still set.
		if (timer != null) {
			timer.cancel();
		}
		Util.endFlurryAgent(this);
		super.onDestroy();
	}
}
