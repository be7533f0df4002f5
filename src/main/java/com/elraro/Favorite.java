/*
 * Shows the books saved as favorites and lets the user open, search, select and delete them. On
 * every resume a background task reads all rows through BookFavoriteDAO. Back on the UI thread,
 * each row's JSON content is parsed with Gson into a MangaResponse, and the results are flattened
 * into string maps for BookFavoriteListViewAdapter. The search field, edit mode and delete flow
 * all work on the adapter built by the latest load, and all share the fields listData, listManga
 * and adapter. onCreate must bind every view before onResume starts a load, because the load's
 * results are written straight into those views.
 */
package com.elraro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.elraro.data.BookFavoriteDAO;
import com.elraro.entry.BookFavoriteDb;
import com.elraro.entry.CatalogEntry;
import com.elraro.entry.MangaResponse;
import com.elraro.event.OnItemClickSelected;
import com.elraro.ui.BookFavoriteListViewAdapter;
import com.elraro.ui.MainMenu;
import com.elraro.util.ApplicationParams;
import com.elraro.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Favorite extends MainActivity implements AdapterView.OnItemClickListener, OnItemClickSelected {
	/**
	 * Null until the first load finishes, then replaced by every load. Its isEdit, selectedId and
	 * tempList drive edit mode, deletion and the position lookup in onItemClick.
	 */
	BookFavoriteListViewAdapter adapter;
	ListView listAllBookFavorite;

	LinearLayout noFavorite;

	ImageButton btnDelete, btnDone;
	TextView tv_selected, line;
	EditText inputSearch;

	/**
	 * Written by the background half of either task and read in its onPostExecute. If a DAO call
	 * throws, the field keeps its previous value, so the previous rows are shown again.
	 */
	List<BookFavoriteDb> listData = null;
	/**
	 * Parallel to listData: entry i is parsed from row i. Each adapter map's CatalogIndex value
	 * points back into this list.
	 */
	List<MangaResponse> listManga = null;

	/**
	 * Read by searchClick to decide whether the next tap opens or closes the search field.
	 */
	boolean isShowSearch = false;
	boolean isShowEdit = false;
	/**
	 * Kept so the next load can detach this watcher before it attaches one bound to the new
	 * adapter.
	 */
	TextWatcher searchWatcher;

	/**
	 * The selection is cleared on entry so the count starts at zero. The delete button stays
	 * hidden until onItemClickSelected sees at least one selection.
	 */
	View.OnClickListener editClick = new View.OnClickListener() {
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

	View.OnClickListener searchClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (!isShowSearch) {
				showSearch();
			} else {
				hideSearch();
			}
		}
	};

	/**
	 * Only the field is hidden; the typed text is left as it is. The keyboard is closed through
	 * the field's window token.
	 */
	private void hideSearch() {
		inputSearch.setVisibility(View.GONE);
		logo.setVisibility(View.VISIBLE);
		tvTitleBar.setVisibility(View.VISIBLE);
		btn_narrow.setVisibility(View.VISIBLE);
		btnEdit.setVisibility(View.VISIBLE);
		btnSearch.setImageResource(R.drawable.btn_search_bg);

		isShowSearch = false;

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
	}

	/**
	 * Header items use INVISIBLE here, not GONE, so they keep their space in the layout while the
	 * search field is shown.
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
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputSearch, 0);
	}

	/**
	 * Deletes the adapter's current selection. A new task is built on each tap because an
	 * AsyncTask instance can run only once.
	 */
	View.OnClickListener deleteClick = new View.OnClickListener() {
		public void onClick(View v) {
			DeleteBookFavoriteAsyncTask asyncTask = new DeleteBookFavoriteAsyncTask();
			asyncTask.execute(null, null, null);
		}
	};

	/**
	 * Reverses editClick and also hides the delete button and resets the selection label.
	 */
	View.OnClickListener doneClick = new View.OnClickListener() {
		public void onClick(View v) {
			adapter.isEdit = false;
			adapter.cleanSelectedId();
			btnDelete.setVisibility(View.GONE);
			btnEdit.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.VISIBLE);
			btnDone.setVisibility(View.GONE);
			tvTitleBar.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
			btn_narrow.setVisibility(View.VISIBLE);
			tv_selected.setText("0 selected");
			tv_selected.setVisibility(View.GONE);
		}
	};

	/**
	 * Deletes the selected rows, reloads every remaining row, rebuilds the list the same way as
	 * LoadBookFavoriteAsyncTask, and then returns the header to its normal layout.
	 */
	private class DeleteBookFavoriteAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog mProgressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			doLoadData();
			return null;
		}

		private void doLoadData() {
			try {
				BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(Favorite.this);
				for (int i = 0; i < adapter.selectedId.size(); i++) {
					// Rows are deleted one at a time by the id of each selected entry. An
					// exception ends the loop at that point, so earlier deletions stay done and
					// listData keeps its old value.
					bookFavoriteDAO.deleteRow(adapter.selectedId.get(i).getId());
				}
				listData = bookFavoriteDAO.getAllBookFavorite();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(Favorite.this, "Loading...", "Data is Loading...");
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			doShowData();
		}

		private void doShowData() {
			try {
				// show listAllBookFavorite
				if (listData != null) {
					Gson gson = new Gson();
					listManga = new ArrayList<MangaResponse>();
					for (int i = 0; i < listData.size(); i++) {
						// One MangaResponse is added per row, in row order, which keeps indexes in
						// listManga aligned with listData.
						MangaResponse mangaResponse = gson.fromJson(listData.get(i).getBookContent(), MangaResponse.class);
						listManga.add(mangaResponse);
					}

					List<HashMap<String, String>> listCatalog = new ArrayList<HashMap<String, String>>();
					if (listManga != null) {
						for (int i = 0; i < listManga.size(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							// Stores the book's position in listManga so it survives filtering.
							// For example, if a search leaves only the third book visible, row 0
							// carries CatalogIndex "2" and onItemClick opens listManga.get(2).
							hashMap.put("CatalogIndex", Integer.toString(i));
							hashMap.put("name", listManga.get(i).mangaDetail.name);

							try {
								hashMap.put("total_chapter", Integer.toString(listManga.get(i).mangaDetail.num_chapter));
							} catch (Exception e) {
								hashMap.put("total_chapter", "0");
							}

							try {
								hashMap.put("cover", listManga.get(i).mangaDetail.cover);
							} catch (Exception e) {
								hashMap.put("cover", "");
							}

							try {
								// Only the first author is shown. A null or empty author list
								// raises an exception here, and the catch stores an empty string
								// instead.
								hashMap.put("author", listManga.get(i).mangaDetail.author.get(0).name);
							} catch (Exception e) {
								hashMap.put("author", "");
							}

							try {
								hashMap.put("manga_id", Integer.toString(listManga.get(i).mangaDetail.id));
							} catch (Exception e) {
								hashMap.put("manga_id", "0");
							}

							listCatalog.add(hashMap);
						}
					}

					adapter = new BookFavoriteListViewAdapter(Favorite.this, listCatalog);
					listAllBookFavorite.setAdapter(adapter);
					// The watcher of the previous load is replaced, not kept beside the new one.
					inputSearch.removeTextChangedListener(searchWatcher);
					inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// The text is lowercased before it reaches adapter.filter, so the
							// match does not depend on what case was typed.
							String text = inputSearch.getText().toString().toLowerCase();
							try {
								adapter.filter(text);
							} catch (Exception e) {
							}
						}
					});

					adapter.setOnItemClickSelected(Favorite.this);
					listAllBookFavorite.setAdapter(adapter);
					listAllBookFavorite.setOnItemClickListener(Favorite.this);

					// intilize the ui
					btnEdit.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
					listAllBookFavorite.setVisibility(View.VISIBLE);
					noFavorite.setVisibility(View.GONE);
				}

				// Runs after the block above has made the list visible, so an empty result hides
				// it again and shows the noFavorite panel.
				if (listData != null && listData.size() == 0) {
					btnEdit.setVisibility(View.GONE);
					btnSearch.setVisibility(View.GONE);
					noFavorite.setVisibility(View.VISIBLE);
					listAllBookFavorite.setVisibility(View.GONE);
				}

				// Resets the edit-mode header after deletion, whether or not any rows remain.
				btnDelete.setVisibility(View.GONE);
				tv_selected.setText("0 Selected");
				btnDone.setVisibility(View.GONE);
				tv_selected.setVisibility(View.GONE);
				tvTitleBar.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				btn_narrow.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fills the list on each resume. It shows a custom dialog whose percent label is hidden.
	 */
	private class LoadBookFavoriteAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog mProgressDialog;
		TextView tvPercent;

		@Override
		protected Void doInBackground(Void... params) {
			doLoadData();
			return null;
		}

		private void doLoadData() {
			try {
				BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(Favorite.this);
				listData = bookFavoriteDAO.getAllBookFavorite();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(Favorite.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
			// Cancelling only closes the dialog. The task keeps running, and onPostExecute still
			// dismisses the dialog and fills the list.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			doShowData();
		}

		private void doShowData() {
			try {
				// show listAllBookFavorite
				if (listData != null) {
					Gson gson = new Gson();
					listManga = new ArrayList<MangaResponse>();
					for (int i = 0; i < listData.size(); i++) {
						MangaResponse mangaResponse = gson.fromJson(listData.get(i).getBookContent(), MangaResponse.class);
						listManga.add(mangaResponse);
					}

					List<HashMap<String, String>> listCatalog = new ArrayList<HashMap<String, String>>();
					if (listManga != null) {
						for (int i = 0; i < listManga.size(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("CatalogIndex", Integer.toString(i));
							hashMap.put("name", listManga.get(i).mangaDetail.name);

							try {
								hashMap.put("total_chapter", Integer.toString(listManga.get(i).mangaDetail.num_chapter));
							} catch (Exception e) {
								hashMap.put("total_chapter", "0");
							}

							try {
								hashMap.put("cover", listManga.get(i).mangaDetail.cover);
							} catch (Exception e) {
								hashMap.put("cover", "");
							}

							try {
								hashMap.put("author", listManga.get(i).mangaDetail.author.get(0).name);
							} catch (Exception e) {
								hashMap.put("author", "");
							}

							try {
								// A failure stores "0".
								hashMap.put("manga_id", Integer.toString(listManga.get(i).mangaDetail.id));
							} catch (Exception e) {
								hashMap.put("manga_id", "0");
							}

							listCatalog.add(hashMap);
						}
					}

					adapter = new BookFavoriteListViewAdapter(Favorite.this, listCatalog);
					listAllBookFavorite.setAdapter(adapter);
					// The watcher of the previous load is replaced, not kept beside the new one.
					inputSearch.removeTextChangedListener(searchWatcher);
					inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							String text = inputSearch.getText().toString().toLowerCase();
							try {
								adapter.filter(text);
							} catch (Exception e) {
							}
						}
					});

					adapter.setOnItemClickSelected(Favorite.this);
					listAllBookFavorite.setOnItemClickListener(Favorite.this);

					// Shown again in case an earlier empty result hid them.
					btnEdit.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
					noFavorite.setVisibility(View.GONE);
					listAllBookFavorite.setVisibility(View.VISIBLE);
				}

				// Also hides the delete button, in case edit mode left it visible, since there is
				// nothing left to select.
				if (listData != null && listData.size() == 0) {
					btnDelete.setVisibility(View.GONE);
					btnEdit.setVisibility(View.GONE);
					btnSearch.setVisibility(View.GONE);
					noFavorite.setVisibility(View.VISIBLE);
					listAllBookFavorite.setVisibility(View.GONE);
				}

			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.library_favorite);
		Util.startFlurryAgent(this);

		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(menuMeowClick);
		mainMenu = (MainMenu) findViewById(R.id.mainMenu);
		boxBody = (RelativeLayout) findViewById(R.id.boxBody);
		contentViewOverlay = (RelativeLayout) findViewById(R.id.contentOverlay);
		bindContentViewOverlayOnTouchWhenMenuOpened();
		btn_narrow = (ImageView) findViewById(R.id.btn_narrow);

		btnEdit = (ImageButton) findViewById(R.id.library_button_edit);
		btnSearch = (ImageButton) findViewById(R.id.catalog_button_search);

		listAllBookFavorite = (ListView) findViewById(R.id.listFavorite);
		noFavorite = (LinearLayout) findViewById(R.id.noFavorite);
		listAllBookFavorite.setFastScrollEnabled(true);

		// Tapping the list closes the search field, but not in edit mode. Returning false lets the
		// list still scroll and deliver item clicks.
		listAllBookFavorite.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The adapter is null until the first load has finished.
				if (adapter != null && !adapter.isEdit) {
					hideSearch();
				}
				return false;
			}

		});

		btnDelete = (ImageButton) findViewById(R.id.library_button_delete);
		btnDone = (ImageButton) findViewById(R.id.library_button_done);
		tv_selected = (TextView) findViewById(R.id.tv_selected);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		line = (TextView) findViewById(R.id.line);

		btnDone.setOnClickListener(doneClick);
		btnEdit.setOnClickListener(editClick);
		btnSearch.setOnClickListener(searchClick);
		btnDelete.setOnClickListener(deleteClick);
		// Bound last, yet before any listener or task can touch it, since all of them run after
		// onCreate returns.
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listManga != null) {
			// position indexes the adapter's filtered tempList, not listManga. CatalogIndex
			// converts one into the other.
			int index = Integer.parseInt(adapter.tempList.get(position).get("CatalogIndex"));

			// Six fields of the chosen book's detail are copied into a new CatalogEntry.
			CatalogEntry catalog = new CatalogEntry();
			catalog.c = listManga.get(index).mangaDetail.cover;
			catalog.i = listManga.get(index).mangaDetail.id;
			catalog.t = listManga.get(index).mangaDetail.num_chapter;
			catalog.a = listManga.get(index).mangaDetail.author;
			catalog.n = listManga.get(index).mangaDetail.name;
			catalog.g = listManga.get(index).mangaDetail.genre;

			// The chosen book is handed to BookDetail through static fields of ApplicationParams,
			// not intent extras, so it must be set before startActivity.
			ApplicationParams.selectedManga = listManga.get(index).mangaDetail;
			ApplicationParams.selectedCatalog = catalog;

			Intent intent = new Intent(this, BookDetail.class);
			intent.putExtra("IsRecent", true);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClickSelected() {
		// Called by the adapter on each selection change. For example, with two rows selected the
		// label reads "2 Selected" and the delete button appears; with none selected it hides.
		tv_selected.setText(adapter.selectedId.size() + " Selected");
		if (adapter.selectedId.size() > 0) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		menuItemSelected = 1;
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
		// Reloading on each resume picks up favorites added or removed while this screen was
		// hidden.
		LoadBookFavoriteAsyncTask asyncTask = new LoadBookFavoriteAsyncTask();
		asyncTask.execute(null, null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Ends the Flurry session started in onCreate before the activity is torn down.
		Util.endFlurryAgent(this);
		super.onDestroy();
	}
}
