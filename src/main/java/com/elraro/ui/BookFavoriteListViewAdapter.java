/*
 * Shows favorites held as string maps (keys name, author, total_chapter, cover, manga_id) in a
 * ListView. Checkbox selection works as in the download list but is switched by isEdit. The
 * constructor's list drives what is displayed. A copy taken at construction is what filter
 * searches to rebuild that list. Every getView inflates a fresh row.
 */
package com.elraro.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraro.R;
import com.elraro.data.lazyloading.ImageLoader;
import com.elraro.entry.IdEntry;
import com.elraro.event.OnItemClickSelected;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookFavoriteListViewAdapter extends
		ArrayAdapter<HashMap<String, String>> {

	private final Activity context;
	public ImageLoader imageLoader;

	public boolean isEdit = false;
	public List<IdEntry> selectedId = new ArrayList<IdEntry>();
	private OnItemClickSelected itemClickSelected;

	/**
	 * This is the constructor's own list, shared with super and the caller, and filter clears and
	 * refills it in place.
	 */
	public List<HashMap<String, String>> tempList;
	/**
	 * A snapshot taken at construction; later changes to the caller's list do not reach it, so
	 * filter searches only these entries.
	 */
	private final List<HashMap<String, String>> catalogEntries;

	public BookFavoriteListViewAdapter(Activity context,
			List<HashMap<String, String>> results) {
		super(context, R.layout.catalog_item, results);
		this.context = context;
		this.tempList = results;
		this.catalogEntries = new ArrayList<HashMap<String, String>>();
		catalogEntries.addAll(tempList);
		imageLoader = new ImageLoader(context.getApplicationContext(), true);
	}

	@Override
	public int getCount() {
		return tempList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return tempList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Empties the selection and redraws, so visible checkboxes come back unticked.
	 */
	public void cleanSelectedId() {
		selectedId.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// No recycling: each call inflates a new row, so no listener left from an earlier position
		// sits on its checkbox.
		View rowView = context.getLayoutInflater().inflate(R.layout.library_item,
				null);

		TextView tv_titile = (TextView) rowView.findViewById(R.id.tv_titile);
		TextView tv_author = (TextView) rowView.findViewById(R.id.tv_author);
		TextView tv_total_chapter = (TextView) rowView
				.findViewById(R.id.tv_total_chapter);
		ImageView img_thumb = (ImageView) rowView.findViewById(R.id.img_thumb);
		CheckBox chkSelected = (CheckBox) rowView
				.findViewById(R.id.chkSelected);
		try {

			String text = tempList.get(position).get("name");
			text = text.toUpperCase();

			tv_titile.setText(text);
			if (text.length() > 60) {
				tv_titile.setText(text.subSequence(0, 60) + "...");
			}

			tv_author.setText(tempList.get(position).get("author"));
			tv_total_chapter.setText(tempList.get(position).get(
					"total_chapter"));

			imageLoader.DisplayImage(tempList.get(position).get("cover"),
					img_thumb);

			if (isEdit) {
				chkSelected.setVisibility(View.VISIBLE);
			} else {
				chkSelected.setVisibility(View.GONE);
				chkSelected.setChecked(isEdit);
				selectedId.clear();
			}

			// This runs before the listener is attached, so ticking a selected row does not re-add
			// its id. A missing or non-numeric manga_id makes parseInt throw, and the catch
			// returns the row as filled so far.
			for (int i = 0; i < selectedId.size(); i++) {
				if (Integer.parseInt(tempList.get(position).get("manga_id")) == selectedId
						.get(i).getId()) {
					chkSelected.setChecked(true);
					break;
				}
			}

			chkSelected
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							IdEntry idEntry = new IdEntry();
							idEntry.setId(Integer.parseInt(tempList
									.get(position).get("manga_id")));
							// Unchecking removes the first entry with the same id; for example,
							// selectedId [3, 7] minus 3 leaves [7].
							if (!isChecked) {

								for (int i = 0; i < selectedId.size(); i++) {
									if (selectedId.get(i).getId() == idEntry
											.getId()) {
										selectedId.remove(i);
										break;
									}
								}
							} else {
								selectedId.add(idEntry);
							}

							if (itemClickSelected != null)
								itemClickSelected.onItemClickSelected();
						}
					});
		} catch (Exception ex) {
		}

		return rowView;
	}

	public void setOnItemClickSelected(OnItemClickSelected event) {
		itemClickSelected = event;
	}

	/**
	 * Lower-cases the query and strips its spaces, then keeps the snapshot entries whose name or
	 * author, treated the same way, contains it. For example, "One Piece" becomes "onepiece" and
	 * matches a name "ONE PIECE", while a query of only spaces restores every entry.
	 */
	public void filter(final String charText) {
		try {
			// The shown list is changed and notified on the UI thread, where the ListView reads
			// it.
			context.runOnUiThread(new Runnable() {
				public void run() {
					String temtext = charText.toLowerCase().replace(" ", "");
					tempList.clear();

					if (temtext.length() == 0) {
						tempList.addAll(catalogEntries);
					} else {

						for (HashMap<String, String> catalog : catalogEntries) {
							String title = catalog.get("name");
							title = title.toLowerCase();
							title = title.replace(" ", "");

							String author = catalog.get("author");
							author = author.toLowerCase();
							author = author.replace(" ", "");

							if (title.contains(temtext) || author.contains(temtext)) {
								tempList.add(catalog);
							}
						}
					}
					notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
		}
	}
}
