/*
 * Lists source entries, some of which are section headers. Each row is inflated fresh from
 * source_item or from source_header_item depending on isSection. Headers show their name
 * upper-cased. Ordinary rows show the name as it is and get a check mark when their id equals the
 * id of ApplicationParams.selectedSource.
 */
package com.elraro.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraro.R;
import com.elraro.entry.SourceEntry;
import com.elraro.util.ApplicationParams;

import java.util.List;

public class SourceListViewAdapter extends ArrayAdapter<SourceEntry> {
    private final Activity context;
    private final List<SourceEntry> sourceEntries;

    public SourceListViewAdapter(Activity context, List<SourceEntry> sourceEntries) {
        super(context, R.layout.source_item, sourceEntries);
        this.context = context;
        this.sourceEntries = sourceEntries;
    }

    @Override
    public int getCount() {
        return sourceEntries.size();
    }

    @Override
    public SourceEntry getItem(int position) {
        return sourceEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        TextView tv_name;
        // Stays null for header rows, which keeps the check-mark branch below from running on
        // them.
        ImageView imgSelected = null;
        if (!sourceEntries.get(position).isSection) {
            rowView = context.getLayoutInflater().inflate(R.layout.source_item, null);
            tv_name = (TextView) rowView.findViewById(R.id.tv_name);
            imgSelected = (ImageView) rowView.findViewById(R.id.imgSelected);
        } else {
            rowView = context.getLayoutInflater().inflate(R.layout.source_header_item, null);
            tv_name = (TextView) rowView.findViewById(R.id.tv_name);
        }
        tv_name.setText(!sourceEntries.get(position).isSection ? sourceEntries.get(position).name : sourceEntries.get(position).name.toUpperCase());

        // Rows are never recycled, so a row that is not the selected source gets no image and no
        // check mark can carry over from another position.
        if (ApplicationParams.selectedSource != null && imgSelected != null
                && !sourceEntries.get(position).isSection && ApplicationParams.selectedSource.id == sourceEntries.get(position).id)
            imgSelected.setImageResource(R.drawable.check);

        return rowView;
    }
}
