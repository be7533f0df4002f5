/*
 * Shows the tab-3 catalog entries from ApplicationParams in an indexable, fast-scrolling list,
 * optionally narrowed to entries matching the selected genres. It also hooks the host Catalog
 * activity's search field to the adapter's filter. onCreateView hides the list and starts
 * LoadDataAsyncTask, whose progress dialog is dismissed on the UI thread before initData builds
 * the adapter and shows the list. initData runs again whenever onActivityResult fires, rebuilding
 * the adapter from the current genre filter. A tapped item is stored in
 * ApplicationParams.selectedCatalog and BookDetail is opened. Every callback casts getActivity()
 * to Catalog.
 */
package com.elraro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elraro.entry.CatalogEntry;
import com.elraro.ui.CatalogListViewAdapter;
import com.elraro.ui.IndexableListView;
import com.elraro.util.ApplicationParams;

import java.util.ArrayList;
import java.util.List;

public class CatalogTab3 extends Fragment implements AdapterView.OnItemClickListener{

	IndexableListView listCatalogNew; 
	CatalogListViewAdapter adapter;
	/**
	 * Kept so the same instance can be removed before a new one is added in initData, and again in
	 * onDestroyView.
	 */
	TextWatcher searchWatcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.catalog_tab3, container, false);	    
	    listCatalogNew = (IndexableListView)v.findViewById(R.id.listCatalogNew);
	    listCatalogNew.setFastScrollEnabled(true);
	    // Touching the list hides the search keypad; returning false lets the list still scroll
	    // and handle item clicks.
	    listCatalogNew.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((Catalog)getActivity()).hideKeypadSearch();
				return false;
			}
		});
	    // Hidden with no adapter until initData runs; if categoryTab3Entries is null the list
	    // never becomes visible.
	    listCatalogNew.setAdapter(null);
	    listCatalogNew.setVisibility(View.GONE);	    
	    LoadDataAsyncTask loadDataTask = new LoadDataAsyncTask();
	    loadDataTask.execute(null, null, null);
	    
	    return v;
	}
	
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Created and shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		Dialog mProgressDialog;
        TextView tvPercent;

		@Override
		protected void onPostExecute(Void result) {
			try{				
				// Dismissing first closes the dialog even if initData fails; exceptions are
				// printed and not rethrown.
				mProgressDialog.dismiss();
				doShowData();				
			}catch(Exception ex){
				ex.printStackTrace();							
			}
		}
		private void doShowData(){
			try {
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
        protected void onPreExecute() {
            mProgressDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
            mProgressDialog.setContentView(R.layout.custom_dialog);

            tvPercent = (TextView) mProgressDialog
                    .findViewById(R.id.tvPercent);
            tvPercent.setText("0 kb");
            tvPercent.setVisibility(View.INVISIBLE);

            // Back may close the dialog, but the task keeps running and still calls initData.
            mProgressDialog.setCancelable(true);
           
            mProgressDialog.show();
        }

		@Override
		protected Void doInBackground(Void... params) {
			doLoadData();	
			return null;
		}
		private void doLoadData(){
		}				
	}
	
	/**
	 * UI-thread only, since it sets the adapter and visibility; it is safe to call repeatedly
	 * because the old watcher is removed before a new one is added.
	 */
	public void initData(){
		try{
			
			if(ApplicationParams.categoryTab3Entries != null){
				  listCatalogNew.setOnItemClickListener(this);
				  
				  if(ApplicationParams.genresFilter.size() > 0){
					  // keep entries that have at least one of the selected genres
					  List<CatalogEntry> filterEntriesTmp = new ArrayList<CatalogEntry>();
					  for(int i = 0; i < ApplicationParams.categoryTab3Entries.size(); i++){
						  for(int j = 0; j < ApplicationParams.genresFilter.size(); j++){	
							  if(ApplicationParams.categoryTab3Entries.get(i).g != null){
								  for(int h = 0; h < ApplicationParams.categoryTab3Entries.get(i).g.size(); h++){
									  // Example: entry genres 3 and 5, filter 5 then 3. j=0
									  // matches at h=1 and the entry is added; j=1 matches at h=0,
									  // but contains prevents a duplicate. The break only stops
									  // scanning this entry's genres for the current filter genre.
									  if(ApplicationParams.categoryTab3Entries.get(i).g.get(h).i == ApplicationParams.genresFilter.get(j).id){
										  if(!filterEntriesTmp.contains(ApplicationParams.categoryTab3Entries.get(i))){
											  filterEntriesTmp.add(ApplicationParams.categoryTab3Entries.get(i));
										  }								  
										  break;
									  }
								  }
							  }
						  }				  
					  }
					  adapter = new CatalogListViewAdapter(getActivity(), filterEntriesTmp, 1);  
				  }else{
					  adapter = new CatalogListViewAdapter(getActivity(), ApplicationParams.categoryTab3Entries, 1);  
				  }			 
				  
				  adapter.isShowNumber = true;
				  listCatalogNew.setAdapter(adapter);
				  
				  listCatalogNew.setVisibility(View.VISIBLE);
				  // initData runs again on an activity result: the previous watcher goes first.
				  ((Catalog)getActivity()).inputSearch.removeTextChangedListener(searchWatcher);
				  ((Catalog)getActivity()).inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if(adapter != null){
								// Raises the flag on every change, before afterTextChanged lowers
								// it and runs the filter.
								adapter.setCancelFilter(true);
							}							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
						  // The flag is true after every edit and set back to false only right
						  // before filter runs on the lowercased text. Exceptions are ignored.
						  adapter.setCancelFilter(true);
						  try {
							  // Reads the activity's field instead of s and lowercases it before
							  // filtering.
							  String text = ((Catalog)getActivity()).inputSearch.getText().toString().toLowerCase();
							  adapter.setCancelFilter(false);
							  adapter.filter(text);
						  } catch (Exception e) {}					
						}

					});
			}
		}catch(Exception ex){
			ex.printStackTrace();
			Log.w("Error Source fillter", ex.getMessage());
		}		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	}	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		  super.onAttach(activity);
		  
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds the list after any returned activity, regardless of requestCode or resultCode,
		// so genre filter changes made elsewhere take effect.
		initData();
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    ((Catalog)getActivity()).inputSearch.removeTextChangedListener(searchWatcher);
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Indexes the adapter's list, which may be the genre-filtered copy, so position matches
		// what is displayed.
		List<CatalogEntry> catalogEntries = adapter.getCatalogEntries();
		if(catalogEntries != null){			
			// The selection travels through static state; BookDetail gets a plain Intent.
			ApplicationParams.selectedCatalog = catalogEntries.get(position);
			Intent i = new Intent(getActivity(), BookDetail.class);					
			startActivity(i);
		}
	}
}
