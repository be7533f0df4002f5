/*
 * Lists chapter downloads, one freshly inflated row per call, each with the chapter name, a
 * percent and progress bar, and a status label. In pause mode (isPause) each row shows a checkbox
 * instead of the bar, and checking one adds an IdEntry with the chapter id to selectedId, which
 * the caller reads and which any row drawn outside pause mode empties. The optional
 * OnItemClickSelected listener hears every check change. updateList swaps the list that getCount,
 * getItem and getView read.
 */
package com.elraro.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elraro.R;
import com.elraro.entry.ChapterDowloadingDb;
import com.elraro.entry.IdEntry;
import com.elraro.event.OnItemClickSelected;

import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadListViewAdapter extends ArrayAdapter<ChapterDowloadingDb>{
	/**
	 * Read only inside getView, so a change shows once the list redraws its rows.
	 */
	public boolean isPause = false;
	private final Activity context;
	private OnItemClickSelected itemClickSelected;
	private List<ChapterDowloadingDb> chapterEntries;
	/**
	 * Public and shared with the caller; holds one IdEntry per checked chapter, matched by chapter
	 * id.
	 */
	public List<IdEntry> selectedId = new ArrayList<IdEntry>();
	
	public ChapterDownloadListViewAdapter(Activity context, List<ChapterDowloadingDb> chapterEntries) {		
		super(context, R.layout.catalog_item, chapterEntries);
		this.context = context;
		this.chapterEntries = chapterEntries;
	}
	
	/**
	 * Only this adapter's reference changes; getCount, getItem and getView read it, while the
	 * ArrayAdapter base keeps the list given to the constructor.
	 */
	public void updateList(List<ChapterDowloadingDb> chapterEntries){
		this.chapterEntries = chapterEntries;
		
		notifyDataSetChanged();
	}
	
	@Override
    public int getCount() {   
        return chapterEntries.size();
    }

    @Override
    public ChapterDowloadingDb getItem(int position) {
        return chapterEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }		
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) { 
    	LayoutInflater inflater = context.getLayoutInflater();        
		final View rowView = inflater.inflate(R.layout.chapter_download_item, null);
		TextView tv_name = (TextView) rowView.findViewById(R.id.tv_name);	
		ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
		TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatus);	
		TextView tvPercent = (TextView) rowView.findViewById(R.id.tvPercent);	
		CheckBox chkSelected = (CheckBox) rowView.findViewById(R.id.chkSelected);
		
		if(chapterEntries != null && chapterEntries.size() > 0){
			tv_name.setText(chapterEntries.get(position).getChapterName());
			
			if(chapterEntries.get(position).getTotalPage() != 0){
				// Counts the page at downloadedIndex as done, so index 4 of 10 pages gives (5 *
				// 100) / 10 = 50. Integer division rounds down; a zero total skips this and leaves
				// the percent and bar as inflated.
				int percent = ((chapterEntries.get(position).getDownloadedIndex() + 1) * 100) / (chapterEntries.get(position).getTotalPage());
				
				tvPercent.setText(percent + " %");
				
				progressBar.setMax(100);
				progressBar.setProgress(percent);
			}
			
			if(isPause){
				chkSelected.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}else{
				progressBar.setVisibility(View.VISIBLE);
				chkSelected.setChecked(isPause);
				// Outside pause mode every selection is dropped, so the restore loop below finds
				// nothing to check.
				selectedId.clear();
				chkSelected.setVisibility(View.GONE);
			}
			
			// Runs before the listener is attached below, so restoring a checked state does not
			// add a second IdEntry.
			for(int i = 0; i < selectedId.size(); i ++){
				if(selectedId.get(i).getId() == chapterEntries.get(position).getChapterId()){
					chkSelected.setChecked(true);
					
					break;
				}
			}
			
			try{
				if(chapterEntries.get(position).getStatus() == 1){
					tvStatus.setText(context.getResources().getString(R.string.downloading));
				}else if (chapterEntries.get(position).getStatus() == 2) {
					tvStatus.setText(context.getResources().getString(R.string.completed));
					progressBar.setProgress(progressBar.getMax());
					this.notifyDataSetChanged();
				}
			}catch(Exception ex){
				
			}
		}
		
		
		// Unchecking removes only the first IdEntry with this chapter id; checking appends one
		// without looking for an existing entry.
		chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IdEntry idEntry = new IdEntry();
				idEntry.setId(chapterEntries.get(position).getChapterId());
				
				if(!isChecked){
					for(int i = 0; i < selectedId.size(); i++){
						if(selectedId.get(i).getId() == idEntry.getId()){
							selectedId.remove(i);
							
							break;
						}
					}
				}else{
					selectedId.add(idEntry);
				}
				
				if(itemClickSelected != null){
					itemClickSelected.onItemClickSelected();
				}
			}
		});
		
		rowView.setTag(chapterEntries.get(position).getChapterId());
        
        return rowView;
    }
    
    public void setOnItemClickSelected(OnItemClickSelected selected){
   	 this.itemClickSelected = selected;
   }
}
