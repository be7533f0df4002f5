/*
 * Lets the user pick the catalog filters held in ApplicationParams: a source and genres chosen on
 * the Source and GenresActivity screens, and a status chosen from a popup of three radio buttons.
 * Each change writes straight to those static fields. The screen only reads them back through
 * initData to redraw its summary labels, which it does on create, on refresh and on every return
 * from a child screen. The isRefresh flag records that something may have changed, and leaving
 * through the logo or back sets result code 2 for the caller when it is true.
 */
package com.elraro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elraro.entry.SourceEntry;
import com.elraro.entry.SourceResponse;
import com.elraro.ui.MainMenu;
import com.elraro.util.ApplicationParams;
import com.elraro.util.DefUrl;
import com.elraro.util.FileUtil;
import com.elraro.util.Util;

import java.util.List;

public class Filter extends MainActivity implements View.OnClickListener {

	TextView tvTitleBar, tvStatus, tvGenresSelected;
	ImageView logo, btn_narrow;
	/**
	 * Menu
	 */
	MainMenu mainMenu;
	RelativeLayout menuMeow;
	LinearLayout boxBody,	
	
	areaClick;
	/**
	 * Only ever set to true in this class: by a status choice, a refresh, or a child screen
	 * returning result code 2.
	 */
	boolean isRefresh = false;
	/**
	 * Menu for status
	 */
	private RadioButton rdAll, rdOnCompleted, rdOnGoing;
	/**
	 * Inflated once in onCreate and reused as the content of every PopupWindow that showMenu
	 * creates, so the radio buttons and their listeners persist across popups.
	 */
	private View popupView;
	private PopupWindow pw;
	private LayoutInflater inflaterPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter);
		Util.startFlurryAgent(this);

		tvTitleBar = (TextView) findViewById(R.id.title_bar);

		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(this);

		btn_narrow = (ImageView) findViewById(R.id.btn_narrow);

		findViewById(R.id.btn_fillter_genres).setOnClickListener(this);
		findViewById(R.id.btn_fillter_source).setOnClickListener(this);
		findViewById(R.id.btn_fillter_status).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvGenresSelected = (TextView) findViewById(R.id.tvGenresSelected);

		

		inflaterPopup = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		popupView = inflaterPopup.inflate(R.layout.menu_filter_status, null, false);
		rdAll = (RadioButton) popupView.findViewById(R.id.menu_item_all);
		rdOnCompleted = (RadioButton) popupView.findViewById(R.id.menu_item_complete);
		rdOnGoing = (RadioButton) popupView.findViewById(R.id.menu_item_ongoing);
		// Acts only on becoming checked: it stores status 0, updates the label and closes the
		// popup. Unchecking the other two fires their listeners with isChecked false, which return
		// without doing anything, so the three buttons do not loop.
		rdAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					ApplicationParams.selectedCatalogStatus = 0;
					isRefresh = true;
					setStatusMessage();
					
					// pw stays null until showMenu first runs, and any error from dismiss is
					// ignored so the rest of the handler still runs.
					try {
						if (pw != null) {

							pw.dismiss();

						}
					} catch (Exception ex) {

					}
					rdOnCompleted.setChecked(false);
					rdOnGoing.setChecked(false);
				}

			}
		});
		// Same steps as the All button, storing status 1.
		rdOnCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					ApplicationParams.selectedCatalogStatus = 1;
					isRefresh = true;
					setStatusMessage();
					
					try {
						if (pw != null) {

							pw.dismiss();

						}
					} catch (Exception ex) {

					}
					rdAll.setChecked(false);
					rdOnGoing.setChecked(false);
				}

			}
		});
		// Same steps again, storing status 2.
		rdOnGoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {

					ApplicationParams.selectedCatalogStatus = 2;
					isRefresh = true;
					setStatusMessage();
					
					try {
						if (pw != null) {

							pw.dismiss();

						}
					} catch (Exception ex) {

					}
					rdAll.setChecked(false);
					rdOnCompleted.setChecked(false);

				}

			}
		});

		initData();
	}

	/*
	 * Init Data
	 */
	private void initData() {
		
		// With no selected source, the label keeps whatever visibility the layout gives it.
		if (ApplicationParams.selectedSource != null) {
			TextView tv_source_selected = (TextView) findViewById(R.id.tv_source_selected);
			tv_source_selected.setText(ApplicationParams.selectedSource.name);
			tv_source_selected.setVisibility(View.VISIBLE);
		}
		
		// Joins genre names with ", ": for A, B, C the loop appends "A, " and "B, ", then C is
		// added without a separator. A null or empty list shows All.
		if (ApplicationParams.genresFilter != null && ApplicationParams.genresFilter.size() > 0) {
			String filterString = "";
			if (ApplicationParams.genresFilter.size() > 1) {
				for (int i = 0; i < ApplicationParams.genresFilter.size() - 1; i++) {
					filterString = filterString + ApplicationParams.genresFilter.get(i).name + ", ";

				}
				filterString = filterString + ApplicationParams.genresFilter.get(ApplicationParams.genresFilter.size() - 1).name;
			} else {
				filterString = ApplicationParams.genresFilter.get(0).name;

			}

			tvGenresSelected.setText(filterString);

		} else {
			tvGenresSelected.setText("All");

		}
		
		setStatusMessage();

	}

	private void setStatusMessage() {
		String strStatus = "All";

		// Any value other than 1 or 2, including 0, shows All.
		if (ApplicationParams.selectedCatalogStatus == 1) {

			strStatus = "Completed";

		} else if (ApplicationParams.selectedCatalogStatus == 2) {

			strStatus = "On Going";

		}

		tvStatus.setText(strStatus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo:
			if (isRefresh) {
				setResult(2);
			}
			finish();
			break;
		case R.id.btnRefresh:
			refreshFilter();
			break;
		case R.id.btn_fillter_source:
			Intent intent = new Intent(this, Source.class);
			// Both child screens use request code 1, and onActivityResult does not check it, so
			// either one returning code 2 marks the filter changed.
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_fillter_genres:
			Intent intent2 = new Intent(this, GenresActivity.class);

			startActivityForResult(intent2, 1);
			break;
		case R.id.btn_fillter_status:
			showMenu(findViewById(R.id.bottom_item_list));
			break;
		default:
			break;
		}
	}

	/**
	 * Clears genres, resets status to 0 and selects the cached source whose name equals
	 * defaultSource, ignoring case. If no name matches, index 0 (the first source) is used. With
	 * no cached source list the selected source stays.
	 */
	private void refreshFilter() {
		ApplicationParams.genresFilter.clear();
		ApplicationParams.selectedCatalogStatus = 0;
		List<SourceEntry> sourceEntries = null;
		// A missing or empty cache leaves sourceEntries null, which skips the selection step
		// below.
		String sourceRes = FileUtil.readDataFromFileSDcard(this, DefUrl.FILE_CACHE_SOURCES);
		if (sourceRes != null && !sourceRes.equals("")) {
			Gson gson = new Gson();
			SourceResponse response = gson.fromJson(sourceRes, SourceResponse.class);
			sourceEntries = response.source;
		}

		if (sourceEntries != null) {
			int index = 0;
			for (int i = 0; i < sourceEntries.size(); i++) {
				if (sourceEntries.get(i).name.toLowerCase().equals(ApplicationParams.defaultSource.toLowerCase())) {
					index = i;
					break;
				}
			}
			ApplicationParams.selectedSource = sourceEntries.get(index);
			try {
				// Stores the chosen source as JSON so the selection persists; a failed write is
				// ignored.
				FileUtil.writeStringToSDCard(this, DefUrl.FILE_CACHE_SELECTED_SOURCE, new Gson().toJson(ApplicationParams.selectedSource));
			} catch (Exception e) {}
		}
		isRefresh = true;
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// initData runs for every result code, so the labels reflect whatever the child screen
		// left in ApplicationParams even when it reported no change.
		if (resultCode == 2) {
			isRefresh = true;
		}
		initData();
	}

	private void showMenu(View v) {

		// Presets the button that matches the stored status. If that button is not already
		// checked, its listener runs: it stores the same value, sets isRefresh and dismisses the
		// previous popup, if any.
		switch (ApplicationParams.selectedCatalogStatus) {
		case 0:
			rdAll.setChecked(true);
			break;
		case 1:
			rdOnCompleted.setChecked(true);
			break;
		case 2:
			rdOnGoing.setChecked(true);
			break;
		}

		// A new window is built on each call around the shared popupView.
		pw = new PopupWindow(this);

		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_color));

		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);

		pw.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it and is consumed.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					pw.dismiss();
					return true;
				}
				return false;

			}

		});

		pw.setWidth(LayoutParams.WRAP_CONTENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);

		pw.setOutsideTouchable(false);
		pw.setContentView(popupView);

		// Drops down directly below the anchor view with no offset.
		pw.showAsDropDown(v, 0, 0);

	}
	@Override
    public void onBackPressed() {
      
		if (isRefresh) {
			setResult(2);
		}
		 super.onBackPressed();
    }
	@Override
	protected void onDestroy() {
		// Ends what Util.startFlurryAgent began in onCreate.
		Util.endFlurryAgent(this);
		super.onDestroy();
	}

}
