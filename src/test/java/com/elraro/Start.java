/*
 * Builds and sets up the Catalog activity under Robolectric, waits until the third list's adapter
 * has rows, and prints the title bar with the selected source's name. It then switches the pager
 * through its three tabs and prints one line for each laid-out row of each tab's list, built by
 * rowText.
 */
package com.elraro;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.util.ApplicationParams;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: launches Catalog against the content server's replacement and prints its screen.
 * Run with: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		final Catalog catalog = Robolectric.buildActivity(Catalog.class).setup().get();
		final int[] lists = { R.id.listCatalogAll, R.id.listCatalogRank, R.id.listCatalogNew };
		waitFor(() -> ((ListView) catalog.findViewById(lists[2])).getAdapter().getCount() > 0);
		System.out.println("== " + ((TextView) catalog.findViewById(R.id.title_bar)).getText()
				+ " - source " + ApplicationParams.selectedSource.name + " ==");
		String[] tabs = { "All", "Rank", "New" };
		for (int t = 0; t < 3; t++) {
			((ViewPager) catalog.findViewById(R.id.viewPager)).setCurrentItem(t);
			ListView list = (ListView) catalog.findViewById(lists[t]);
			list.measure(0, 0);
			// ListView creates child views only for the rows that fit its laid-out height, so the
			// 480x4000 box limits how many rows getChildCount sees.
			list.layout(0, 0, 480, 4000);
			System.out.println("-- " + tabs[t] + " --");
			for (int i = 0; i < list.getChildCount(); i++) {
				System.out.println(rowText(list.getChildAt(i), R.id.tv_titile, R.id.tv_author,
						R.id.tv_total_chapter, R.id.tv_published, R.id.tv_date));
			}
		}
	}

	static String rowText(android.view.View row, int... ids) {
		StringBuilder text = new StringBuilder();
		for (int id : ids) {
			TextView view = (TextView) row.findViewById(id);
			if (view != null && view.getVisibility() == android.view.View.VISIBLE && view.getText().length() > 0) {
				// The separator goes only between parts, so a row whose title and author are
				// visible and whose other fields are hidden gives "title | author".
				text.append(text.length() > 0 ? " | " : "").append(view.getText());
			}
		}
		return text.toString();
	}
}
