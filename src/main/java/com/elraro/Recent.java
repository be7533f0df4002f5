/*
 * Shows the list of recently read manga that MangaRecentDAO returns, loading it on a background
 * AsyncTask each time the screen is created or resumed. Each stored row carries a JSON manga
 * detail, which Gson parses into MangaDetailEntry; the entries are then flattened into string maps
 * for RecentListViewAdapter. Tapping a row opens ReaderViewPager at the saved chapter and page.
 * Edit mode lets rows be ticked in the adapter's selectedId list, and the delete task removes
 * those rows and rebuilds the list. listData and listManga are parallel lists indexed by list
 * position, and every load replaces both.
 */
package com.elraro;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elraro.data.MangaRecentDAO;
import com.elraro.entry.MangaDetailEntry;
import com.elraro.entry.RecentMangaDb;
import com.elraro.event.OnItemClickSelected;
import com.elraro.ui.MainMenu;
import com.elraro.ui.RecentListViewAdapter;
import com.elraro.util.ApplicationParams;
import com.elraro.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Recent extends com.elraro.MainActivity implements
		AdapterView.OnItemClickListener, OnItemClickSelected {
	/**
	 * Rows as returned by getAllRecentManga, null until a load succeeds; a failed read in
	 * doLoadData leaves the previous list in place.
	 */
	List<RecentMangaDb> listData = null;
	/**
	 * Built from listData in the same order, so index i of both lists describes the same row.
	 */
	List<MangaDetailEntry> listManga = null;
	ListView listRecent;
	RecentListViewAdapter adapter;
	EditText inputSearch;

	/**
	 * Formats each row's read date with the full month name, using the default locale.
	 */
	SimpleDateFormat sdf;

	LinearLayout noRecent;
	ImageButton btnDelete;
	ImageButton btnDone;
	TextView tv_selected;
	TextView line;
	/**
	 * Drives the toggle in searchClick; showSearch and hideSearch are the only places that change
	 * it.
	 */
	boolean isShowSearch = false;
	/**
	 * Kept so the next load can remove this watcher before attaching its own.
	 */
	TextWatcher searchWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recent);

		Util.startFlurryAgent(this);

		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(menuMeowClick);

		mainMenu = (MainMenu) findViewById(R.id.mainMenu);
		boxBody = (RelativeLayout) findViewById(R.id.boxBody);

		contentViewOverlay = (RelativeLayout) findViewById(R.id.contentOverlay);
		bindContentViewOverlayOnTouchWhenMenuOpened();

		btnEdit = (ImageButton) findViewById(R.id.library_button_edit);
		btnDelete = (ImageButton) findViewById(R.id.library_button_delete);
		btnSearch = (ImageButton) findViewById(R.id.catalog_button_search);
		btnDone = (ImageButton) findViewById(R.id.library_button_done);
		tv_selected = (TextView) findViewById(R.id.tv_selected);
		btn_narrow = (ImageView) findViewById(R.id.btn_narrow);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		noRecent = (LinearLayout) findViewById(R.id.noRecent);
		line = (TextView) findViewById(R.id.line);

		btnEdit.setOnClickListener(editClick);
		btnSearch.setOnClickListener(searchClick);
		btnDelete.setOnClickListener(deleteClick);
		btnDone.setOnClickListener(doneClick);

		tvTitleBar = (TextView) findViewById(R.id.title_bar);

		listRecent = (ListView) findViewById(R.id.listRecent);
		listRecent.setFastScrollEnabled(true);

		sdf = new SimpleDateFormat("MMMM dd yyyy HH:mm");

		listRecent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes the search bar only outside edit mode. Returning false
				// lets the list still scroll and handle item clicks. The adapter is null until the
				// first load has finished.
				if (adapter != null && !adapter.isEdit) {
					hideSearch();
				}
				return false;
			}
		});

		// onResume also starts a load, so opening the screen runs two loads, and each shows its
		// own progress dialog.
		LoadRecentAsyncTask asyncTask = new LoadRecentAsyncTask();
		asyncTask.execute(null, null, null);

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Sets the shared static in MainActivity before reloading, so that reading progress saved
		// while the reader was open appears when the user returns.
		MainActivity.menuItemSelected = 3;

		LoadRecentAsyncTask asyncTask = new LoadRecentAsyncTask();
		asyncTask.execute(null, null, null);

		tvTitleBar = (TextView) findViewById(R.id.title_bar);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Only listData is checked; listManga is assumed to be filled alongside it by doShowData.
		if (listData != null) {
			ApplicationParams.selectedManga = listManga.get(position);
			Intent i = new Intent(this, ReaderViewPager.class);

			int index = 0;

			// find the chapter that was read last
			for (int j = 0; j < listManga.get(position).chapters.size(); j++) {
				if (listManga.get(position).chapters.get(j).i == listData.get(
						position).getChapterRecentId()) {
					index = j;
					break;
				}
			}

			// The whole manga entry is passed through the static ApplicationParams.selectedManga,
			// while these extras carry only positions and counts.
			i.putExtra("ChapterIndex", index);
			i.putExtra("PageRecentIndex", listData.get(position)
					.getPageRecentIndex());
			i.putExtra("TotalChapter", ApplicationParams.selectedManga.chapters
					.size());

			startActivity(i);

		}
	}

	/**
	 * Restores the title bar controls and hides the keyboard through the search field's window
	 * token. The typed text is not cleared, so any filter already applied stays in effect.
	 */
	private void hideSearch() {
		inputSearch.setVisibility(View.GONE);
		logo.setVisibility(View.VISIBLE);
		tvTitleBar.setVisibility(View.VISIBLE);
		btn_narrow.setVisibility(View.VISIBLE);
		btnEdit.setVisibility(View.VISIBLE);
		btnSearch.setImageResource(R.drawable.btn_search_bg);
		isShowSearch = false;

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
	}

	/**
	 * The title controls are made INVISIBLE rather than GONE, so they keep their layout space
	 * while the search field is shown.
	 */
	private void showSearch() {

		inputSearch.setVisibility(View.VISIBLE);
		isShowSearch = true;
		logo.setVisibility(View.INVISIBLE);
		tvTitleBar.setVisibility(View.INVISIBLE);
		btn_narrow.setVisibility(View.INVISIBLE);
		btnEdit.setVisibility(View.INVISIBLE);
		btnSearch.setImageResource(R.drawable.btn_text_cancel_bg);

		inputSearch.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputSearch, 0);

	}

	/**
	 * Relies on adapter having been built by a finished load. Clearing the selection starts the
	 * count at zero, and the delete button stays hidden until onItemClickSelected sees at least
	 * one selected row.
	 */
	View.OnClickListener editClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			adapter.isEdit = true;
			adapter.cleanSelectedId();
			btnEdit.setVisibility(View.GONE);
			btnSearch.setVisibility(View.GONE);
			btnDone.setVisibility(View.VISIBLE);
			tvTitleBar.setVisibility(View.GONE);
			tv_selected.setVisibility(View.VISIBLE);
			logo.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
			btn_narrow.setVisibility(View.GONE);

		}
	};

	/**
	 * Leaves edit mode, drops any selection and brings back the normal title bar, with the delete
	 * button hidden.
	 */
	View.OnClickListener doneClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			adapter.isEdit = false;
			adapter.cleanSelectedId();
			btnDelete.setVisibility(View.GONE);
			btnEdit.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.VISIBLE);
			btnDone.setVisibility(View.GONE);
			tvTitleBar.setVisibility(View.VISIBLE);
			tv_selected.setText("0 selected");
			tv_selected.setVisibility(View.GONE);
			logo.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
			btn_narrow.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * The rows to delete are read from adapter.selectedId inside the task, not captured when the
	 * click happens.
	 */
	View.OnClickListener deleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DeleteRecentAsyncTask asyncTask = new DeleteRecentAsyncTask();
			asyncTask.execute(null, null, null);

		}
	};

	View.OnClickListener searchClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isShowSearch) {
				showSearch();
			} else {
				hideSearch();
			}
		}
	};

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it, so the
	 * database read stays off the UI thread. The dialog can be cancelled, but cancelling only
	 * dismisses it and does not stop the task.
	 */
	private class LoadRecentAsyncTask extends AsyncTask<Void, Void, Void> {

		Dialog mProgressDialog;
		TextView tvPercent;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(Recent.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog
					.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			// No progress is published, so the percent label is hidden.
			tvPercent.setVisibility(View.INVISIBLE);

			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			doLoadData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();

			doShowData();
		}

		/**
		 * A null or empty listData shows the noRecent panel. Any exception in this method is
		 * swallowed, which leaves the views as they were before.
		 */
		private void doShowData() {
			try {
				if (listData != null && listData.size() > 0) {
					Gson gson = new Gson();
					listManga = new ArrayList<MangaDetailEntry>();

					for (int i = 0; i < listData.size(); i++) {
						MangaDetailEntry mangaDetail = gson.fromJson(
								listData.get(i).getMangaDetail(),
								MangaDetailEntry.class);
						listManga.add(mangaDetail);
					}
					
					// One map per manga, with all values stored as strings. Each optional field
					// has its own try, so a failure on one field falls back to a default instead
					// of dropping the row; for example, an empty or null author list yields "".
					// read_date has no fallback, so a failed format leaves that key absent.
					List<HashMap<String, String>> listCatalog = new ArrayList<HashMap<String, String>>();

					if (listManga != null) {
						for (int i = 0; i < listManga.size(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();

							// Records the row's index into listManga and listData.
							map.put("CatalogIndex", Integer.toString(i));
							map.put("name", listManga.get(i).name);

							try {
								map.put("total_chapter", Integer
										.toString(listManga.get(i).num_chapter));
							} catch (Exception e) {
								map.put("total_chapter", "0");
							}

							try {
								map.put("cover", listManga.get(i).cover);
							} catch (Exception e) {
								map.put("cover", "");
							}

							try {
								map.put("author", listManga.get(i).author
										.get(0).name);
							} catch (Exception e) {
								map.put("author", "");
							}

							try {
								map.put("manga_id",
										Integer.toString(listManga.get(i).id));
							} catch (Exception e) {
								map.put("manga_id", "0");
							}

							try {
								String mDateTime = sdf.format(listData.get(i)
										.getReadDate());

								map.put("read_date", mDateTime);
							} catch (Exception e) {
							}

							listCatalog.add(map);
						}
					}

					// A new adapter is built on every load and holds both lists plus the catalog
					// maps.
					adapter = new RecentListViewAdapter(Recent.this, listManga,
							listData, listCatalog);
					listRecent.setAdapter(adapter);

					// The watcher of the previous load is replaced, not kept beside the new one.
					inputSearch.removeTextChangedListener(searchWatcher);
					inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							String text = inputSearch.getText().toString()
									.toLowerCase();
							try {
								adapter.filter(text);

							} catch (Exception e) {
							}
						}
					});

					// The adapter calls back onItemClickSelected whenever the selection changes in
					// edit mode.
					adapter.setOnItemClickSelected(Recent.this);

					// Shown again in case an earlier empty result hid them.
					btnEdit.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
					noRecent.setVisibility(View.GONE);
					listRecent.setVisibility(View.VISIBLE);

				} else {
					// The delete button is also hidden, so an empty list offers no actions.
					btnDelete.setVisibility(View.GONE);
					btnEdit.setVisibility(View.GONE);
					btnSearch.setVisibility(View.GONE);
					noRecent.setVisibility(View.VISIBLE);
					listRecent.setVisibility(View.GONE);

				}
			} catch (Exception e) {
			}
		}

		/**
		 * Runs on the background thread and writes the shared listData field that onPostExecute
		 * reads afterwards.
		 */
		private void doLoadData() {
			try {
				MangaRecentDAO mangaRecentDAO = new MangaRecentDAO(
						Recent.this);
				listData = mangaRecentDAO.getAllRecentManga();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Deletes the selected rows, rereads the table and rebuilds the list the same way the load
	 * task does, then always resets the title bar to its non-edit state.
	 */
	private class DeleteRecentAsyncTask extends AsyncTask<Void, Void, Void> {

		Dialog mProgressDialog;
		TextView tvPercent;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(Recent.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog
					.findViewById(R.id.tvPercent);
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

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();

			doShowData();
		}

		private void doShowData() {
			try {
				// Unlike the load task, an empty result still builds an empty adapter; the
				// following block then swaps in the noRecent panel.
				if (listData != null) {
					Gson gson = new Gson();
					listManga = new ArrayList<MangaDetailEntry>();

					for (int i = 0; i < listData.size(); i++) {
						MangaDetailEntry mangaDetail = gson.fromJson(
								listData.get(i).getMangaDetail(),
								MangaDetailEntry.class);
						listManga.add(mangaDetail);
					}
					
					List<HashMap<String, String>> listCatalog = new ArrayList<HashMap<String, String>>();

					if (listManga != null) {
						for (int i = 0; i < listManga.size(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();

							map.put("CatalogIndex", Integer.toString(i));
							map.put("name", listManga.get(i).name);

							try {
								map.put("total_chapter", Integer
										.toString(listManga.get(i).num_chapter));
							} catch (Exception e) {
								map.put("total_chapter", "0");
							}

							try {
								map.put("cover", listManga.get(i).cover);
							} catch (Exception e) {
								map.put("cover", "");
							}

							try {
								map.put("author", listManga.get(i).author
										.get(0).name);
							} catch (Exception e) {
								map.put("author", "");
							}

							try {
								map.put("manga_id",
										Integer.toString(listManga.get(i).id));
							} catch (Exception e) {
								map.put("manga_id", "0");
							}

							try {
								String mDateTime = sdf.format(listData.get(i)
										.getReadDate());

								map.put("read_date", mDateTime);
							} catch (Exception e) {
							}

							listCatalog.add(map);
						}
					}

					adapter = new RecentListViewAdapter(Recent.this, listManga,
							listData, listCatalog);
					listRecent.setAdapter(adapter);

					// The watcher of the previous load is replaced, not kept beside the new one.
					inputSearch.removeTextChangedListener(searchWatcher);
					inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							String text = inputSearch.getText().toString()
									.toLowerCase();
							try {
								adapter.filter(text);

							} catch (Exception e) {
							}
						}
					});

					adapter.setOnItemClickSelected(Recent.this);

					btnEdit.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
					noRecent.setVisibility(View.GONE);
					listRecent.setVisibility(View.VISIBLE);

				}

				if (listData != null && listData.size() == 0) {
					btnEdit.setVisibility(View.GONE);
					btnSearch.setVisibility(View.GONE);
					noRecent.setVisibility(View.VISIBLE);
					listRecent.setVisibility(View.GONE);

				}

				// Runs whatever the outcome above, so the screen leaves edit mode after every
				// delete.
				btnDelete.setVisibility(View.GONE);
				btnDone.setVisibility(View.GONE);
				tv_selected.setVisibility(View.GONE);
				tvTitleBar.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				tv_selected.setText("0 Selected");
				btn_narrow.setVisibility(View.VISIBLE);

			} catch (Exception e) {
			}
		}

		private void doLoadData() {
			try {
				MangaRecentDAO mangaRecentDAO = new MangaRecentDAO(
						Recent.this);

				// Deletes by each selected entry's id. If adapter is null the exception is
				// swallowed, nothing is deleted and listData keeps its old value.
				for (int i = 0; i < adapter.selectedId.size(); i++) {
					mangaRecentDAO.deleteRow(adapter.selectedId.get(i).getId());
				}

				listData = mangaRecentDAO.getAllRecentManga();
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onItemClickSelected() {
		// For example, three selected rows show "3 Selected" and reveal the delete button, and
		// zero rows hide it.
		tv_selected.setText(adapter.selectedId.size() + " Selected");

		if (adapter.selectedId.size() > 0) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the inherited side menu so it is not left open when the screen comes back.
		closeMenu();
	}

	@Override
	protected void onDestroy() {
		// Ends the analytics session that onCreate started, before the activity is torn down.
		Util.endFlurryAgent(this);
		super.onDestroy();
	}
}
