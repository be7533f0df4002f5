/*
 * Shows the categories of ApplicationParams.selectedSource as a list whose adapter records in
 * isModify whether the user changed the genre filter. Leaving through the logo or back sets result
 * code 2 when it did, and the calling screen reads that code to refresh. The clear button resets
 * every choice through the adapter and confirms with a toast.
 */
package com.elraro;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraro.ui.GenresListViewAdapter;
import com.elraro.ui.MainMenu;
import com.elraro.util.ApplicationParams;
import com.elraro.util.Util;

public class GenresActivity extends MainActivity {
	ListView listGenres;
	GenresListViewAdapter adapter;
	/**
	 * Menu
	 */
	MainMenu mainMenu;
	RelativeLayout menuMeow;
	LinearLayout boxBody, areaClick;
	TextView tvTitleBar;
	ImageView logo, btn_narrow;
	ImageButton btnCleanFilter;
	boolean isCustom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.genres);
		Util.startFlurryAgent(this);
		listGenres = (ListView) findViewById(R.id.listGenres);

		tvTitleBar = (TextView) findViewById(R.id.title_bar);

		logo = (ImageView) findViewById(R.id.logo);

		btn_narrow = (ImageView) findViewById(R.id.btn_narrow);

		// The activity itself handles the logo click through the onClick override below.
		logo.setOnClickListener(this);
		btnCleanFilter = (ImageButton)findViewById(R.id.btnCleanFilter);
		btnCleanFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (adapter != null) {
					adapter.clearAll();
				}
				Toast.makeText(GenresActivity.this, getResources().getString(R.string.message_reset_filter_genres), Toast.LENGTH_LONG).show();
			}
		});

		initData();

	}

	/**
	 * Without a selected source no adapter is set, so the clear button only shows the toast and
	 * leaving sets no result.
	 */
	private void initData() {

		if (ApplicationParams.selectedSource != null) {
			adapter = new GenresListViewAdapter(this, ApplicationParams.selectedSource.categories);
			listGenres.setAdapter(adapter);
		}
	

	}

	@Override
	public void onClick(View view) {
		// MainActivity's click handling runs before the logo check.
		super.onClick(view);
		
		switch (view.getId()) {
		case R.id.logo:
			
			if (adapter != null && adapter.isModify) {
				setResult(2);
			}
			finish();
			break;
		

		default:
			break;
		}

	}
	@Override
    public void onBackPressed() {
		if (adapter != null && adapter.isModify) {
			setResult(2);
		}
		super.onBackPressed();
    }
	@Override
	protected void onDestroy() {
		Util.endFlurryAgent(this);
		super.onDestroy();
	}
}
