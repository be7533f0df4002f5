/*
 * Shows the tab-2 catalog entries held in ApplicationParams in an indexable, fast-scrolling list,
 * narrowed to entries that match the selected genres when any are chosen. The fragment also wires
 * the host activity's search field to the adapter's filter. onCreateView hides the list and starts
 * LoadDataAsyncTask. That task shows a progress dialog, then on the UI thread dismisses it and
 * calls initData, which builds the adapter and reveals the list. Tapping an item stores it in
 * ApplicationParams.selectedCatalog and opens BookDetail. The host activity must be a Catalog,
 * because every callback casts getActivity() to it.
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

public class CatalogTab2 extends Fragment implements AdapterView.OnItemClickListener{
	
	IndexableListView listCatalogRank; 
	CatalogListViewAdapter adapter;
	/**
	 * Watcher registered on the activity's shared search field; the reference is kept so
	 * onDestroyView can unregister this exact instance.
	 */
	TextWatcher searchWatcher;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.catalog_tab2, container, false);	    
	    listCatalogRank = (IndexableListView)v.findViewById(R.id.listCatalogRank);
	    listCatalogRank.setFastScrollEnabled(true);
	    // Any touch on the list closes the search keypad; returning false leaves the event
	    // unconsumed, so the list still scrolls and takes clicks.
	    listCatalogRank.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((Catalog)getActivity()).hideKeypadSearch();
				return false;
			}
		});
	    // The list starts hidden with no adapter; initData attaches one and shows it only when
	    // categoryTab2Entries is non-null, so with null data the list stays hidden.
	    listCatalogRank.setAdapter(null);
	    listCatalogRank.setVisibility(View.GONE);	    
	    LoadDataAsyncTask loadDataTask = new LoadDataAsyncTask();
	    loadDataTask.execute(null, null, null);
	    
	    return v;
	}
	
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
		 * thread.
		 */
		Dialog mProgressDialog;
        TextView tvPercent;

		@Override
		protected void onPostExecute(Void result) {
			try{
				// Dismissal comes first so the dialog closes even if building the list throws; any
				// exception from either call is printed and then dropped.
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

            // Back can dismiss the dialog, but that does not cancel the task, so initData still
            // runs when it completes.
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
	 * Must run on the UI thread because it touches views; each call builds a new adapter and
	 * registers a new search watcher.
	 */
	public void initData(){
		try{
			
			if(ApplicationParams.categoryTab2Entries != null){
				  listCatalogRank.setOnItemClickListener(this);
				  
				  if(ApplicationParams.genresFilter.size() > 0){
					  // keep entries that have at least one of the selected genres
					  List<CatalogEntry> filterEntriesTmp = new ArrayList<CatalogEntry>();
					  for(int i = 0; i < ApplicationParams.categoryTab2Entries.size(); i++){
						  for(int j = 0; j < ApplicationParams.genresFilter.size(); j++){	
							  if(ApplicationParams.categoryTab2Entries.get(i).g != null){
								  for(int h = 0; h < ApplicationParams.categoryTab2Entries.get(i).g.size(); h++){
									  // Example: an entry with genre ids 3 and 5 and a filter of 5
									  // then 3. For j=0 it matches at h=1 and is added; for j=1 it
									  // matches at h=0, and the contains check stops a second
									  // copy. The break only ends the scan of this entry's genres
									  // for the current filter genre. Result order follows
									  // categoryTab2Entries.
									  if(ApplicationParams.categoryTab2Entries.get(i).g.get(h).i == ApplicationParams.genresFilter.get(j).id){
										  if(!filterEntriesTmp.contains(ApplicationParams.categoryTab2Entries.get(i))){
											  filterEntriesTmp.add(ApplicationParams.categoryTab2Entries.get(i));
										  }									  
										  break;
									  }
								  }
							  }
						  }				  
					  }
					  adapter = new CatalogListViewAdapter(getActivity(), filterEntriesTmp, 1);  
				  }else{
					  adapter = new CatalogListViewAdapter(getActivity(), ApplicationParams.categoryTab2Entries, 1);  
				  }			 
				  
				  adapter.isShowNumber = true;
				  listCatalogRank.setAdapter(adapter);
				  
				  listCatalogRank.setVisibility(View.VISIBLE);
				  ((Catalog)getActivity()).inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if(adapter != null){
								// The flag is raised as soon as the text changes, ahead of
								// afterTextChanged.
								adapter.setCancelFilter(true);
							}							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
						  // The flag is raised on every edit and lowered only just before filter
						  // runs with the lowercased text. Exceptions are swallowed.
						  adapter.setCancelFilter(true);
						  try {
							  // The query is read back from the activity's field rather than from
							  // s, and is lowercased before filtering.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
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
		// The entry comes from the adapter's list, not from categoryTab2Entries, because the list
		// shown may be the genre-filtered copy.
		List<CatalogEntry> catalogEntries = adapter.getCatalogEntries();
		if(catalogEntries != null){			
			// The choice is passed to BookDetail through shared static state; the Intent carries
			// no extras.
			ApplicationParams.selectedCatalog = catalogEntries.get(position);
			Intent i = new Intent(getActivity(), BookDetail.class);					
			startActivity(i);
		}
		
	}
}
