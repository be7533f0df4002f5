/*
 * Shows the catalog list from ApplicationParams.categoryTab1Entries, narrowed to entries sharing
 * any genre with ApplicationParams.genresFilter when that filter is non-empty. The list is then
 * filtered further as the user types in the hosting Catalog activity's inputSearch. onCreateView
 * hides the list and starts LoadDataAsyncTask, whose background step does no work; its completion
 * dismisses the progress dialog and calls initData. initData builds the adapter, shows the list
 * and attaches a TextWatcher, which onDestroyView removes again. Tapping an entry stores it in
 * ApplicationParams.selectedCatalog and opens BookDetail.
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

public class CatalogTab1 extends Fragment implements AdapterView.OnItemClickListener{
	IndexableListView listCatalogAll;
	CatalogListViewAdapter adapter;
	/**
	 * Kept so onDestroyView can remove the same listener instance that initData added.
	 */
	TextWatcher searchWatcher;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.catalog_tab1, container, false);
        listCatalogAll = (IndexableListView) view.findViewById(R.id.listCatalogAll);
        listCatalogAll.setFastScrollEnabled(true);
        // Any touch on the list hides the search keypad; returning false still lets the list
        // scroll and handle clicks.
        listCatalogAll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((Catalog)getActivity()).hideKeypadSearch();
				return false;
			}
		});
		// The list stays empty and hidden until initData sets the adapter and makes it visible.
		listCatalogAll.setAdapter(null);
		listCatalogAll.setVisibility(View.GONE);
		
		LoadDataAsyncTask asyncTask = new LoadDataAsyncTask();
		asyncTask.execute(null, null, null);
        return view;
           
    }
	/**
	 * Does nothing when the shared entries are null; errors anywhere inside are logged with their
	 * message.
	 */
	public void initData(){
		try {
			if (ApplicationParams.categoryTab1Entries != null) {
				
				
				listCatalogAll.setOnItemClickListener(this);
				
				System.out.println("Before filter count: " + ApplicationParams.categoryTab1Entries.size());
				// An entry is kept when any of its genre ids g.i equals any filter id. With filter
				// ids {2, 5}, an entry with genres {5, 9} is added once. The contains check and
				// the break stop it being added again when it matches more than one filter id, and
				// entries with a null genre list never match.
				if(ApplicationParams.genresFilter.size()>0){
					List<CatalogEntry> filter = new ArrayList<CatalogEntry>();
					for(int i=0;i<ApplicationParams.categoryTab1Entries.size();i++){
						for(int j=0;j<ApplicationParams.genresFilter.size();j++){
							if(ApplicationParams.categoryTab1Entries.get(i).g != null){
								for(int h=0;h<ApplicationParams.categoryTab1Entries.get(i).g.size();h++){
									if(ApplicationParams.categoryTab1Entries.get(i).g.get(h).i == ApplicationParams.genresFilter.get(j).id
										&& !filter.contains(ApplicationParams.categoryTab1Entries.get(i))){
										filter.add(ApplicationParams.categoryTab1Entries.get(i));
										break;
									}
								}	
								
							}
							
						}
						
					}
					// Unfiltered, the adapter is given the shared list itself; filtered, it is
					// given a new list holding only the matches.
					adapter = new CatalogListViewAdapter(getActivity(),filter,0);
					System.out.println("after filter count: " + filter.size());
				}
				else
					adapter = new CatalogListViewAdapter(getActivity(), ApplicationParams.categoryTab1Entries,0);
				listCatalogAll.setAdapter(adapter);
				listCatalogAll.setVisibility(View.VISIBLE);

				//*****************************************
				// Enabling Search Filter
				//*****************************************
				((Catalog)getActivity()).inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
						// When user changed the Text
						if(adapter !=null){
							// Sets the adapter's cancel flag while the text is changing;
							// afterTextChanged clears it again just before filtering.
							adapter.setCancelFilter(true);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						
						
					}	
					
					@Override
					public void afterTextChanged(Editable arg0) {
						adapter.setCancelFilter(true);
						String text = "";
						try{
							// The query is lower-cased before it reaches the adapter's filter.
							text = ((Catalog)getActivity()).inputSearch.getText().toString().toLowerCase();
							adapter.setCancelFilter(false);
							adapter.filter(text);
						}catch(Exception ex){
							
						}
						
					}
				});
				//*****************************************
			}
				
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Log.w("Error Source fillter", ex.getMessage());
		}
	}
	
	/**
	 * Only the progress dialog and the UI-thread completion do work; doInBackground calls an empty
	 * method, so the dialog closes almost at once.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog mProgressDialog;
		TextView tvPercent;
		@Override
        protected void onPostExecute(Void result) {
            try {
            	mProgressDialog.dismiss();
            	doShowData();
            } 
            catch(Exception ex){
            	ex.printStackTrace();
            }
            
        }
		private void doShowData()
		{
			try{
				initData();
			}catch(Exception ex){
				
			}
		}
		@Override
        protected void onPreExecute() {
			// Uses the custom_dialog layout with its percent text hidden; setCancelable lets the
			// back key close it.
			mProgressDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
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
	
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		((Catalog)getActivity()).inputSearch.removeTextChangedListener(searchWatcher);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Position indexes the adapter's current, possibly filtered, entries rather than
		// categoryTab1Entries, so the lookup goes through the adapter.
		List<CatalogEntry> mCatalogEntries = adapter.getCatalogEntries();
		
		if (mCatalogEntries != null) {
			
			// BookDetail and its tabs read this shared selection, so it must be set before the
			// activity starts.
			ApplicationParams.selectedCatalog = mCatalogEntries.get(position);
			
			Intent intent = new Intent(getActivity(), BookDetail.class);
			startActivity(intent);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
