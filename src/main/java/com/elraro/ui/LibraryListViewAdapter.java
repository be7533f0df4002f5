/*
 * Shows library entries as rows with title, author, chapter count and cover, and in edit mode adds
 * a checkbox to each row for picking entries. Ticks are held in the public selectedId list as
 * IdEntry objects keyed by entry id. Each tick change updates that list and then calls the
 * listener set through setOnItemClickSelected. Callers switch modes through the public isEdit
 * flag, which takes effect only as rows are bound again.
 */
package com.elraro.ui;

import android.app.Activity;
import android.view.LayoutInflater;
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
import com.elraro.entry.MangaDetailEntry;
import com.elraro.event.OnItemClickSelected;

import java.util.ArrayList;
import java.util.List;

public class LibraryListViewAdapter extends ArrayAdapter<MangaDetailEntry> {

	private final Activity context;
	private final List<MangaDetailEntry> catalogEntries;
	/**
	 * Built once per adapter with the application context, and shared by every row's cover.
	 */
	public ImageLoader imageLoader;

	public boolean isEdit = false;
	/**
	 * Filled and emptied by the checkbox listener, and cleared whenever a row binds outside edit
	 * mode.
	 */
	public List<IdEntry> selectedId = new ArrayList<IdEntry>();

	private OnItemClickSelected itemClickSelected;

	public LibraryListViewAdapter(Activity context, List<MangaDetailEntry> catalogEntries) {
		super(context, R.layout.catalog_item, catalogEntries);
		this.context = context;
		this.catalogEntries = catalogEntries;
		imageLoader = new ImageLoader(this.context.getApplicationContext(), true);
		
	}

	@Override
	public int getCount() {
		return catalogEntries.size();
	}

	@Override
	public MangaDetailEntry getItem(int position) {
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
		// reuse views
		if (rowView == null) {

			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.library_item, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.tv_titile = (TextView) rowView.findViewById(R.id.tv_titile);
			viewHolder.tv_author = (TextView) rowView.findViewById(R.id.tv_author);
			viewHolder.tv_published = (TextView) rowView.findViewById(R.id.tv_published);
			viewHolder.tv_total_chapter = (TextView) rowView.findViewById(R.id.tv_total_chapter);
			viewHolder.img_thumb = (ImageView) rowView.findViewById(R.id.img_thumb);
			viewHolder.chkSelected = (CheckBox) rowView.findViewById(R.id.chkSelected);

			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// An exception while binding skips the rest of this row, and a recycled row keeps its old
		// values.
		try {
	
			String name = catalogEntries.get(position).name;
			name = name.toUpperCase();
			holder.tv_titile.setText(name);
			// Example: a 75-character name shows its first 60 upper-cased characters followed by
			// "...".
			if(name.length()>60) {
				holder.tv_titile.setText(name.subSequence(0, 60) + "...");
			}
		
			// An empty author list shows no author.
			holder.tv_author.setText(catalogEntries.get(position).author.isEmpty() ? "" : catalogEntries.get(position).author.get(0).name);
	
			// num_chapter is an int, so it is turned into text here rather than passed to setText
			// as a resource id.
			holder.tv_total_chapter.setText(Integer.toString(catalogEntries.get(position).num_chapter));
			imageLoader.DisplayImage(catalogEntries.get(position).cover, holder.img_thumb);
			
			// Outside edit mode every bind clears selectedId, so leaving edit mode discards the
			// selection once rows are redrawn. The listener left from a recycled row's previous
			// position is dropped first, so setting the tick below fires none.
			holder.chkSelected.setOnCheckedChangeListener(null);
			if (isEdit) {
				holder.chkSelected.setVisibility(View.VISIBLE);
				// The tick shows whether this row's entry is in selectedId.
				boolean isSelected = false;
				// The loop keeps scanning after a match; any match ticks the box.
				for (int i = 0; i < selectedId.size(); i++) {
					if (selectedId.get(i).getId() == catalogEntries.get(position).id) {
						isSelected = true;
					}
				}
				holder.chkSelected.setChecked(isSelected);
			} else {
				holder.chkSelected.setVisibility(View.GONE);
				// isEdit is false here, so the box is unticked.
				holder.chkSelected.setChecked(isEdit);
				selectedId.clear();
			}
			holder.chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A new IdEntry carries only the id, so removal below matches by id rather
					// than by object.
					IdEntry idEntry = new IdEntry();
					idEntry.setId(catalogEntries.get(position).id);
					if (isChecked == false) {
						for (int i = 0; i < selectedId.size(); i++) {
							if (selectedId.get(i).getId() == idEntry.getId()) {
								selectedId.remove(i);
								break;
							}
						}
					} else {
						selectedId.add(idEntry);
					}
					// The callback fires after selectedId has changed, so it sees the new
					// selection.
					if (itemClickSelected != null) {
						itemClickSelected.onItemClickSelected();
					}
				}
			});

		} catch (Exception e) {

		}
		return rowView;
	}

	/**
	 * Pass null to stop callbacks; the listener is read on every tick change.
	 */
	public void setOnItemClickSelected(OnItemClickSelected l) {
		itemClickSelected = l;
	}
}
