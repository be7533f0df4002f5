/*
 * Lists the manga saved through MangaDownloadDAO and lets the user delete them. A background task
 * fills listData. Then, on the UI thread, each row's stored detail JSON is parsed into listManga,
 * which backs a LibraryListViewAdapter. The edit button puts the adapter into selection mode and
 * swaps the toolbar views. The adapter reports selection changes through onItemClickSelected, and
 * the delete task removes the selected rows, reloads and returns the toolbar to normal. Tapping a
 * row publishes that manga through ApplicationParams and opens BookDetail.
 */
package com.elraro;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.elraro.data.MangaDownloadDAO;
import com.elraro.entry.CatalogEntry;
import com.elraro.entry.MangaDetailEntry;
import com.elraro.entry.MangaDownloadDb;
import com.elraro.entry.MangaResponse;
import com.elraro.event.OnItemClickSelected;
import com.elraro.ui.LibraryListViewAdapter;
import com.elraro.ui.MainMenu;
import com.elraro.util.ApplicationParams;

import java.util.ArrayList;
import java.util.List;

public class Library extends MainActivity implements AdapterView.OnItemClickListener, OnItemClickSelected{
	ImageButton btnDelete, btnDone;
	LinearLayout noLibrary;
	ListView listAllMangaDownload;
	LibraryListViewAdapter  adapter;
	TextView  tv_selected;
	TextView line;
	/**
	 * Assigned on a background thread by both tasks and read in their onPostExecute on the UI
	 * thread; null until the first load finishes.
	 */
	List<MangaDownloadDb> listData = null;
	/**
	 * Rebuilt on every load in row order, so position i in the list view is listManga.get(i).
	 */
	List<MangaDetailEntry> listManga = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		// logo, mainMenu, boxBody, contentViewOverlay, btnEdit, btn_narrow and tvTitleBar are not
		// declared in this class, so they come from MainActivity and are bound here to this
		// layout.
		logo = (ImageView) findViewById(R.id.logo);
		
		logo.setOnClickListener(menuMeowClick);
		mainMenu = (MainMenu) findViewById(R.id.mainMenu);
		boxBody = (RelativeLayout) findViewById(R.id.boxBody);
		contentViewOverlay = (RelativeLayout) findViewById(R.id.contentOverlay);
		bindContentViewOverlayOnTouchWhenMenuOpened();
		btnEdit = (ImageButton) findViewById(R.id.library_button_edit);
		btnDelete = (ImageButton) findViewById(R.id.library_button_delete);
		noLibrary = (LinearLayout) findViewById(R.id.noLibrary);
		listAllMangaDownload= (ListView) findViewById(R.id.listFavorite);
		btnDone = (ImageButton) findViewById(R.id.library_button_done);
		btn_narrow = (ImageView) findViewById(R.id.btn_narrow);
		tv_selected = (TextView) findViewById(R.id.tv_selected);
		line = (TextView) findViewById(R.id.line);
		
	
		
		btnEdit.setOnClickListener(editClick);
		btnDelete.setOnClickListener(deleteClick);
		btnDone.setOnClickListener(doneClick);
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
		tvTitleBar.setText("Library");

		// onResume also starts a load, so on first start two loads run, each with its own dialog.
		LoadMangaDownloadAsyncTask task = new LoadMangaDownloadAsyncTask();
		task.execute(null, null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		menuItemSelected = 2;
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
		LoadMangaDownloadAsyncTask task = new LoadMangaDownloadAsyncTask();
		task.execute(null, null, null);
	}
	/**
	 * Relies on adapter: btnEdit is made visible only after a non-empty load creates one, and it
	 * is hidden when the list is empty.
	 */
	View.OnClickListener editClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			adapter.isEdit=true;
			// Redraws the rows so they reflect the new isEdit value.
			adapter.notifyDataSetChanged();
			btnEdit.setVisibility(View.GONE);
			btnDone.setVisibility(View.VISIBLE);
			tvTitleBar.setVisibility(View.GONE);
			tv_selected.setVisibility(View.VISIBLE);
			logo.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
			btn_narrow.setVisibility(View.GONE);
		}
	};
	/**
	 * Reverses editClick and also hides the delete button.
	 */
	View.OnClickListener doneClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			adapter.isEdit=false;
			adapter.notifyDataSetChanged();
			btnDelete.setVisibility(View.GONE);
			btnEdit.setVisibility(View.VISIBLE);
			btnDone.setVisibility(View.GONE);
			tvTitleBar.setVisibility(View.VISIBLE);
			tv_selected.setVisibility(View.GONE);
			logo.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
			btn_narrow.setVisibility(View.VISIBLE);
		}
	};
	View.OnClickListener deleteClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Deletes the rows selected in the current adapter, then reloads.
			DeleteMangaDownloadAsyncTask task = new DeleteMangaDownloadAsyncTask();
			task.execute(null, null, null);
		}
	};
	
	View.OnClickListener searchClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Toast.makeText(Library.this,"searchClick", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * arg2 is the row position, used as an index into listManga. The entry's detail fields are
	 * copied into a new CatalogEntry, and both objects are stored in ApplicationParams for
	 * BookDetail, which opens with IsLibrary and IsRecent both true.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (listManga != null) {

			CatalogEntry catalog = new CatalogEntry();
			catalog.c = listManga.get(arg2).cover;

			catalog.i = listManga.get(arg2).id;
			catalog.t = listManga.get(arg2).num_chapter;
			catalog.a = listManga.get(arg2).author;
			catalog.n = listManga.get(arg2).name;
			catalog.g = listManga.get(arg2).genre;
			ApplicationParams.selectedManga = listManga.get(arg2);
			ApplicationParams.selectedCatalog = catalog;

			Intent intent = new Intent(this, BookDetail.class);
			intent.putExtra("IsLibrary", true);
			intent.putExtra("IsRecent", true);
			startActivity(intent);

		}
	}

	/**
	 * Shows a dialog, reads every saved row off the UI thread, then dismisses the dialog and
	 * rebuilds the list.
	 */
	private class LoadMangaDownloadAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog mProgressDialog;
		TextView  tvPercent;
		
		@Override
		protected void onPostExecute(Void result) {
			// Dismiss dialog
			mProgressDialog.dismiss();
			doShowData();
		}

		private void doShowData() {
			try {
				if (listData != null && listData.size() > 0) {

					Gson gson = new Gson();

					listManga = new ArrayList<MangaDetailEntry>();

					for (int i = 0; i < listData.size(); i++) {
						// Each row holds JSON shaped as MangaResponse, and only its mangaDetail is
						// kept, so three rows give three entries. A row that fails to parse stops
						// the rebuild, and the catch below leaves the views as they were.
						MangaResponse response = gson.fromJson(listData.get(i).getManagaDetail(), MangaResponse.class);
						listManga.add(response.mangaDetail);

					}
					adapter = new LibraryListViewAdapter(Library.this, listManga);
					adapter.setOnItemClickSelected(Library.this);
					listAllMangaDownload.setAdapter(adapter);
					listAllMangaDownload.setOnItemClickListener(Library.this);
					
					// Shown again in case an earlier empty load hid it.
					btnEdit.setVisibility(View.VISIBLE);
					noLibrary.setVisibility(View.GONE);
					listAllMangaDownload.setVisibility(View.VISIBLE);
					

				} else {
					// A null or empty result hides the edit and delete buttons and shows the
					// empty-library view.
					btnDelete.setVisibility(View.GONE);
					btnEdit.setVisibility(View.GONE);
					noLibrary.setVisibility(View.VISIBLE);
					listAllMangaDownload.setVisibility(View.GONE);

				}

			} catch (Exception ex) {

			}

		}

		@Override
		protected void onPreExecute() {
			// Show dialog
			
			mProgressDialog = new Dialog(
					Library.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			// The dialog layout's percent text is not used here, so it is hidden.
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

				MangaDownloadDAO mangaDownloadDAO = new MangaDownloadDAO(Library.this);

				// On failure listData keeps its previous value, so the list shows the last data
				// that loaded.
				listData = mangaDownloadDAO.getAllMangaDownload();

			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace();

			}
		}

	}
	/**
	 * Deletes the selected rows and reloads in the background, then shows the result and leaves
	 * edit mode.
	 */
	private class DeleteMangaDownloadAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPostExecute(Void result) {
			// Dismiss dialog
			mProgressDialog.dismiss();
			doShowData();
		}

		private void doShowData() {
			try {
				// Unlike the load task, an empty result still builds an empty adapter; the check
				// below then swaps in the empty-library view.
				if (listData != null) {

					Gson gson = new Gson();

					listManga = new ArrayList<MangaDetailEntry>();

					for (int i = 0; i < listData.size(); i++) {
						MangaResponse response = gson.fromJson(listData.get(i).getManagaDetail(), MangaResponse.class);
						listManga.add(response.mangaDetail);

					}
					adapter = new LibraryListViewAdapter(Library.this, listManga);
					adapter.setOnItemClickSelected(Library.this);
					listAllMangaDownload.setAdapter(adapter);
					listAllMangaDownload.setOnItemClickListener(Library.this);
					noLibrary.setVisibility(View.GONE);
					listAllMangaDownload.setVisibility(View.VISIBLE);
					btnEdit.setVisibility(View.VISIBLE);
				}

				if (listData != null && listData.size() == 0) {
					btnEdit.setVisibility(View.GONE);
					noLibrary.setVisibility(View.VISIBLE);
					listAllMangaDownload.setVisibility(View.GONE);

				}
				// Whatever was loaded, the toolbar returns to the layout doneClick sets, with the
				// count reset to 0 Selected.
				btnDelete.setVisibility(View.GONE);
				btnDone.setVisibility(View.GONE);
				tv_selected.setVisibility(View.GONE);
				tvTitleBar.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				tv_selected.setText("0 Selected");
				btn_narrow.setVisibility(View.VISIBLE);

			} catch (Exception ex) {

			}

		}

		@Override
		protected void onPreExecute() {
			// Show dialog
			mProgressDialog = ProgressDialog.show(Library.this, "Loading...", "Data is Loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			doLoadData();
			return null;
		}

		private void doLoadData() {
			try {

				MangaDownloadDAO mangaDownloadDAO = new MangaDownloadDAO(Library.this);
				// adapter.selectedId is read from this background thread. Rows are deleted one at
				// a time; if one delete throws, the rest are skipped and listData is not reloaded.
				for (int i = 0; i < adapter.selectedId.size(); i++) {
					mangaDownloadDAO.deleteRow(adapter.selectedId.get(i).getId());
				}

				listData = mangaDownloadDAO.getAllMangaDownload();

			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace();

			}
		}

	}
	@Override
	public void onItemClickSelected() {
		// Called by the adapter when its selection changes: with two selected the label reads 2
		// Selected and delete is shown, and with none delete is hidden.
		tv_selected.setText(adapter.selectedId.size() + " Selected");
		if (adapter.selectedId.size() > 0) {
			btnDelete.setVisibility(View.VISIBLE);
		}
		else {
			btnDelete.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the inherited menu whenever the screen leaves the foreground.
		closeMenu();    

	}
	
}
