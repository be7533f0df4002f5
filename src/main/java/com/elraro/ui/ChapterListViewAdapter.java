/*
 * Shows one chapter per row with its name, an optional description and a reading status looked up
 * through ReadingLogDAO. In edit mode each row shows a checkbox; checking adds an IdEntry of the
 * chapter's i and chapterIndex to idEntries, unchecking removes it, and getSelectedChapter hands
 * out that live list.
 */
package com.elraro.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elraro.R;
import com.elraro.data.ReadingLogDAO;
import com.elraro.entry.ChapterEntry;
import com.elraro.entry.IdEntry;

import java.util.ArrayList;
import java.util.List;

public class ChapterListViewAdapter extends ArrayAdapter<ChapterEntry> {
	/**
	 * Read only in getView, so toggling it shows once rows are redrawn; selections are kept across
	 * a toggle.
	 */
	private boolean isEditMode = false;
	private final Activity context;
	private final List<ChapterEntry> chapterEntries;
	private List<IdEntry> idEntries = new ArrayList<IdEntry>();
	
	public ChapterListViewAdapter(Activity context, List<ChapterEntry> chapterEntries) {
		super(context, R.layout.catalog_item, chapterEntries);
		
		this.context = context;
		this.chapterEntries = chapterEntries;
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so later checks change what the caller holds.
	 */
	public List<IdEntry> getSelectedChapter(){
		return idEntries;
	}
	
	public void setEditMode(boolean on){
		isEditMode = on;
	}
	
	@Override
    public int getCount() {   
        return chapterEntries.size();
    }

    @Override
    public ChapterEntry getItem(int position) {
        return chapterEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {    	
		LayoutInflater inflater = context.getLayoutInflater();        
		// Inflated fresh on each call, ignoring convertView, so the check state comes only from
		// idEntries below.
		View rowView = inflater.inflate(R.layout.chapter_item, null);
		TextView tv_name = (TextView) rowView.findViewById(R.id.tv_name);
		TextView tvDescription = (TextView) rowView.findViewById(R.id.tvDescription);
		TextView tv_status = (TextView) rowView.findViewById(R.id.tv_status);
		CheckBox chkSelected = (CheckBox) rowView.findViewById(R.id.chkSelected);
		
		// Runs before the listener is attached, so setting the restored check does not add a
		// duplicate entry.
		for(int i = 0; i < idEntries.size(); i ++){
			if(idEntries.get(i).getId() == chapterEntries.get(position).i){
				chkSelected.setChecked(true);
				break;
			}
		}
		
        try{
        	if(isEditMode){
        		chkSelected.setVisibility(View.VISIBLE);
        	}else{
        		chkSelected.setVisibility(View.GONE);
        	}
        	
        	chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Entries are matched by the chapter's i; unchecking drops only the first
					// match.
					if(isChecked){
						idEntries.add(new IdEntry(chapterEntries.get(position).i, chapterEntries.get(position).chapterIndex));
					} else {
						for(int i = 0; i < idEntries.size(); i ++){
							if(idEntries.get(i).getId() == chapterEntries.get(position).i){								
								idEntries.remove(i);
								
								break;
							}
						}
					}					
				}
			});
        	
        	String name = chapterEntries.get(position).name;
        	
    		tv_name.setText(name);
    		
    		String description = chapterEntries.get(position).s;
    		
    		// A null or empty description hides the field instead of leaving it blank.
    		if(description != null && !description.equals("")){
    			tvDescription.setText(description);
    		}else{
    			tvDescription.setVisibility(View.GONE);
    		}
    		
    		// A new ReadingLogDAO is made for each row drawn. Status 0 shows Reading, 1 shows
    		// Read, and any other value keeps the label as inflated.
    		int status = new ReadingLogDAO(getContext()).getStatusByChapterId(chapterEntries.get(position).i);
    		
        	switch (status) {
			case 0:
				tv_status.setText("Reading");
        		tv_status.setTextColor(Color.rgb(117, 178, 183));
				
				break;
			case 1:
				tv_status.setText("Read");
        		tv_status.setTextColor(Color.rgb(117, 178, 183));
				
				break;

			default:
				break;
			}
        }catch(Exception ex){
        	
        }
        
        // Returned even when the try block failed part way, so the row may show only some of its
        // fields.
        return rowView;
    }
}
