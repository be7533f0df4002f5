/*
 * Binds MangaDownloadingDb rows to a ListView, showing an upper-cased title, the author, the
 * chapter count and a cover image. When isPause is true, each row shows a checkbox whose tick
 * mirrors selectedId. Toggling it adds or removes that row's manga id and then fires the
 * OnItemClickSelected listener. An unpaused bind hides the box and empties selectedId. Rows are
 * recycled through a ViewHolder kept as the view tag.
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
import com.elraro.entry.MangaDownloadingDb;
import com.elraro.event.OnItemClickSelected;

import java.util.ArrayList;
import java.util.List;

public class BookDownloadListViewAdapter extends
		ArrayAdapter<MangaDownloadingDb> {

	private final Activity context;
	public ImageLoader imageLoader;

	public boolean isPause = false;
	public List<IdEntry> selectedId = new ArrayList<IdEntry>();

	private OnItemClickSelected itemClickSelected;

	/**
	 * Read by getCount, getItem and getView; it starts as the list given to super, until
	 * setDataList swaps it.
	 */
	private List<MangaDownloadingDb> catalogEntries;

	public BookDownloadListViewAdapter(Activity context,
			List<MangaDownloadingDb> results) {
		super(context, R.layout.book_download_item, results);
		this.context = context;
		this.catalogEntries = results;
		imageLoader = new ImageLoader(context.getApplicationContext(), true);
	}

	@Override
	public int getCount() {
		return catalogEntries.size();
	}

	/**
	 * Only replaces the reference; the superclass keeps the constructor's list, and rows redraw
	 * when notifyDataSetChanged is next called.
	 */
	public void setDataList(List<MangaDownloadingDb> syncLastestRes) {
		catalogEntries = syncLastestRes;
	}

	@Override
	public MangaDownloadingDb getItem(int position) {
		return catalogEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		public TextView tv_titile;
		public TextView tv_author;
		public TextView tv_published;
		public TextView tv_total_chapter;
		public ImageView img_thumb;
		public CheckBox chkSelected;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		View rowView = view;
		ViewHolder viewHolder = null;
		// A null view means there is nothing to recycle, so a row is inflated and its holder
		// stored as the tag; the getTag call after this serves new and recycled rows alike.
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(
					R.layout.library_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_titile = (TextView) rowView
					.findViewById(R.id.tv_titile);
			viewHolder.tv_author = (TextView) rowView
					.findViewById(R.id.tv_author);
			viewHolder.tv_published = (TextView) rowView
					.findViewById(R.id.tv_published);
			viewHolder.tv_total_chapter = (TextView) rowView
					.findViewById(R.id.tv_total_chapter);
			viewHolder.img_thumb = (ImageView) rowView
					.findViewById(R.id.img_thumb);
			viewHolder.chkSelected = (CheckBox) rowView
					.findViewById(R.id.chkSelected);

			rowView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) rowView.getTag();

		// Any exception while binding, such as a null manga name reaching toUpperCase, is
		// swallowed, and the row is returned filled only as far as it got.
		try {

			String text = catalogEntries.get(position).getMangaName();
			text = text.toUpperCase();

			viewHolder.tv_titile.setText(text);
			// A 75-character name shows its first 60 characters plus "...", 63 in all.
			if (text.length() > 60) {
				viewHolder.tv_titile.setText(text.subSequence(0, 60) + "...");
			}

			String author = "";
			// A throwing getAuthor leaves author as the empty string instead of aborting the whole
			// bind.
			try {
				author = catalogEntries.get(position).getAuthor();
			} catch (Exception e) {
			}
			viewHolder.tv_author.setText(author);
			viewHolder.tv_total_chapter.setText(Integer
					.toString(catalogEntries.get(position).getChapterCount()));

			imageLoader.DisplayImage(catalogEntries.get(position)
					.getImagePath(), viewHolder.img_thumb);

			// The listener left from a recycled row's previous position is dropped first, so
			// setting the tick below fires none.
			viewHolder.chkSelected.setOnCheckedChangeListener(null);
			if (isPause) {
				viewHolder.chkSelected.setVisibility(View.VISIBLE);
				// The tick shows whether this row's manga is in selectedId.
				boolean isSelected = false;
				for (int i = 0; i < selectedId.size(); i++) {
					if (selectedId.get(i).getId() == catalogEntries.get(position).getMangaId()) {
						isSelected = true;
					}
				}
				viewHolder.chkSelected.setChecked(isSelected);
			} else {
				// Each unpaused bind empties selectedId.
				viewHolder.chkSelected.setChecked(isPause);

				selectedId.clear();
				viewHolder.chkSelected.setVisibility(View.GONE);
			}

			// A new listener is made per bind so that it captures this call's position, and each
			// toggle builds its IdEntry from that position's manga id.
			viewHolder.chkSelected
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							IdEntry idEntry = new IdEntry();
							idEntry.setId(catalogEntries.get(position)
									.getMangaId());
							// Unchecking removes only the first entry with the same id, while
							// checking appends without looking for a duplicate; with selectedId
							// [5, 9], unticking the row for 9 leaves [5].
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

							// The listener is optional and runs after selectedId is updated, so it
							// sees the new selection.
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
}
