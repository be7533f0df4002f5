package com.elraro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The catalog lists. With setFastScrollEnabled(true), ListView's own fast scroller shows the
 * sections of the adapter's SectionIndexer.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
