/*
 * Binds each genre to a row holding its name and a checkbox, and keeps the shared
 * ApplicationParams.genresFilter list in step with the ticks. getView ticks a row when the filter
 * holds an entry with the same id. The checkbox listener then removes the matching entry on
 * untick, or adds the genre on tick while the filter holds fewer than
 * ApplicationParams.maxFilterItemSelected entries. clearAll empties the shared filter and redraws,
 * so every row binds unticked.
 */
package com.elraro.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elraro.R;
import com.elraro.entry.SourceGenre;
import com.elraro.util.ApplicationParams;

import java.util.List;

public class GenresListViewAdapter extends ArrayAdapter<SourceGenre> {
	private final Activity context;
	private final List<SourceGenre> genres;
	/**
	 * Set to true by any checkbox change, including the untick that follows a refused tick;
	 * nothing here resets it.
	 */
	public boolean isModify = false;
	public GenresListViewAdapter(Activity context,List<SourceGenre> genres) {
		super(context, R.layout.source_item, genres);
		this.context = context;
		this.genres = genres;

	}
	@Override
	public int getCount() {
		return genres.size();
	}

	public void clearAll() {
		ApplicationParams.genresFilter.clear();
		notifyDataSetChanged();
	}

	@Override
	public SourceGenre getItem(int arg0) {
		return genres.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A fresh row is inflated on every call and the recycled view is ignored, so no listener
		// from another position is carried over.
		View rowView = inflater.inflate(R.layout.genres_item, null);
		TextView tv_name = (TextView) rowView.findViewById(R.id.tv_name);
		final CheckBox chkSelectedGenres = (CheckBox) rowView.findViewById(R.id.chkSelectedGenres);

		tv_name.setText(genres.get(position).name);
		// The box is ticked before the listener is attached, so restoring the state changes
		// neither the filter nor isModify.
		for (int i = 0; i < ApplicationParams.genresFilter.size(); i++) {
			if (ApplicationParams.genresFilter.get(i).id == genres.get(position).id) {
				chkSelectedGenres.setChecked(true);
				break;
			}
		}

		chkSelectedGenres.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isModify = true;
				// Only the first entry whose id matches is removed.
				if (isChecked == false) {
					for (int i = 0; i < ApplicationParams.genresFilter.size(); i++) {
						if (ApplicationParams.genresFilter.get(i).id == genres.get(position).id) {
							ApplicationParams.genresFilter.remove(i);
							break;
						}
					}
				} else {

					// Example: with maxFilterItemSelected at 3 and three genres already held, a
					// fourth tick takes the else branch and is undone.
					if (ApplicationParams.genresFilter.size() < ApplicationParams.maxFilterItemSelected) {
						boolean isExists =  false;
						for (int i = 0; i < ApplicationParams.genresFilter.size(); i++) {
							if (ApplicationParams.genresFilter.get(i).id == genres.get(position).id) {
								isExists = true;
								break;
							}
						}
						// The id check keeps a genre from being added twice.
						if(isExists == false) {
							ApplicationParams.genresFilter.add(genres.get(position));
						}
						
					} else {
						Toast.makeText(context,
								context.getResources().getString(
										R.string.message_max_selected_items)
										+ ApplicationParams.maxFilterItemSelected,
								Toast.LENGTH_SHORT).show();
						// This runs the listener again with isChecked false, which removes a
						// matching entry only if one is present.
						chkSelectedGenres.setChecked(false);
					}

				}
			}
		});
		return rowView;
	}
}
