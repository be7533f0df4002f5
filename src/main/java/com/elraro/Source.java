/*
 * Builds the list rows in sourceEntries from the sources file cached on the SD card. Languages
 * appear in order of first appearance, each followed by its sources, and the adapter gets that
 * same list. A tap maps its position straight to an entry and skips header rows. The chosen source
 * goes to ApplicationParams.selectedSource and to a cache file, and result code 2 returns to the
 * caller. No menu fields are assigned here, so the logo just closes the screen.
 */
package com.elraro;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elraro.entry.SourceEntry;
import com.elraro.entry.SourceResponse;
import com.elraro.ui.SourceListViewAdapter;
import com.elraro.util.ApplicationParams;
import com.elraro.util.DefUrl;
import com.elraro.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cached sources under one header per language; a tap selects and saves a source.
 */
public class Source extends MainActivity implements AdapterView.OnItemClickListener {

	ListView listSource;
	List<SourceEntry> sourceEntries = new ArrayList<SourceEntry>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.source);
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
		logo = (ImageView) findViewById(R.id.logo);
		// The logo goes to this class's onClick. closeMenu is never needed, since mainMenu stays
		// null.
		logo.setOnClickListener(this);
		listSource = (ListView) findViewById(R.id.listSource);

		String sourceRes = FileUtil.readDataFromFileSDcard(this, DefUrl.FILE_CACHE_SOURCES);
		// A missing or empty cache file leaves sourceEntries empty, and the list shows no rows.
		if (sourceRes != null && !sourceRes.equals("")) {
			List<SourceEntry> sources = new Gson().fromJson(sourceRes, SourceResponse.class).source;
			List<String> languages = new ArrayList<String>();
			for (SourceEntry source : sources) {
				// For example, sources in the languages en, es, en give the languages [en, es].
				if (!languages.contains(source.language)) {
					languages.add(source.language);
				}
			}
			// Each language's sources keep their order from the file. For example, an en header is
			// followed by both en sources, then an es header by the es source.
			for (String language : languages) {
				SourceEntry header = new SourceEntry();
				header.name = language;
				// Header rows are plain SourceEntry objects that hold only a name and this flag.
				header.isSection = true;
				sourceEntries.add(header);
				for (SourceEntry source : sources) {
					if (language.equals(source.language)) {
						sourceEntries.add(source);
					}
				}
			}
		}
		listSource.setAdapter(new SourceListViewAdapter(this, sourceEntries));
		listSource.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position works as an index here only because the adapter shows exactly this list,
		// headers included.
		SourceEntry source = sourceEntries.get(position);
		if (source.isSection) {
			return;
		}
		// the genres filter holds ids of the previous source's genres
		if (ApplicationParams.selectedSource == null || ApplicationParams.selectedSource.id != source.id) {
			ApplicationParams.genresFilter.clear();
		}
		ApplicationParams.selectedSource = source;
		try {
			// A failed write is ignored; the choice still holds in memory for this run.
			FileUtil.writeStringToSDCard(this, DefUrl.FILE_CACHE_SELECTED_SOURCE, new Gson().toJson(source));
		} catch (Exception e) {}
		// Result code 2 tells the caller that a source was chosen; leaving with Back keeps the
		// default result.
		setResult(2);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.logo) {
			finish();
		}
	}
}
