/*
 * Drives the filter screen from Catalog and checks what Catalog reloads afterwards. The test
 * builds each child screen (Source, GenresActivity) itself from the intent that Filter asked to
 * start. It then hands the child's result back with receiveResult, so a child must finish before
 * its parent is given the result. Result code 2 is the change signal that each hop passes on,
 * ending with Catalog's reload. The choices live in static ApplicationParams fields that the
 * screens and the test both read and set: selectedSource, genresFilter, maxFilterItemSelected and
 * selectedCatalogStatus.
 */
package com.elraro;

import static com.elraro.CatalogTest.names;
import static com.elraro.CatalogTest.openFilter;
import static com.elraro.CatalogTest.start;
import static com.elraro.CatalogTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elraro.util.ApplicationParams;
import com.elraro.util.DefUrl;
import com.elraro.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Filter with its Source, Genres and Status, Reset, and Catalog's reload. */
public class FilterTest extends AppTestBase {

	@Test
	public void sourceGenresAndStatusNarrowCatalog() throws Exception {
		Catalog catalog = start();
		// openFilter gives back the request Catalog made. Its intent builds Filter, and the same
		// intent later keys the result that goes back to Catalog.
		IntentForResult toFilter = openFilter(catalog);
		Filter filter = Robolectric.buildActivity(Filter.class, toFilter.intent).setup().get();
		assertEquals("Elraro English", text(filter, R.id.tv_source_selected));

		// Source: headers per language, a tick on the selected source; a tap picks Manga Shelf
		filter.findViewById(R.id.btn_fillter_source).performClick();
		// Robolectric records this start but does not run it, so Source is built here from the
		// recorded intent.
		Intent toSource = shadowOf(filter).getNextStartedActivityForResult().intent;
		Source source = Robolectric.buildActivity(Source.class, toSource).setup().get();
		ListView sources = (ListView) source.findViewById(R.id.listSource);
		// Language headers sit among the sources, so the adapter counts five rows: two headers and
		// three sources.
		String[] rows = { "ENGLISH", "Elraro English", "Manga Shelf", "SPANISH", "Elraro Espanol" };
		assertEquals(rows.length, sources.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			// Passing a null convertView inflates a fresh row for each position, with no layout
			// needed.
			View row = sources.getAdapter().getView(i, null, sources);
			assertEquals(rows[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
			ImageView tick = (ImageView) row.findViewById(R.id.imgSelected);
			// Only position 1 carries a tick drawable. Header rows may have no ImageView, hence
			// the null check. The row text is the failure message, so a failure names the row.
			assertEquals(rows[i], i == 1, tick != null && tick.getDrawable() != null);
		}
		sources.performItemClick(null, 2, 0);
		assertTrue(source.isFinishing());
		// Source closes itself and sets code 2, which the test passes on to Filter unchanged.
		assertEquals(2, shadowOf(source).getResultCode());
		// The pick is held in the static selectedSource (id 1) and also written to the
		// selected-source cache file.
		assertEquals(1, ApplicationParams.selectedSource.id);
		assertTrue(FileUtil.readDataFromFileSDcard(source, DefUrl.FILE_CACHE_SELECTED_SOURCE).contains("Manga Shelf"));
		// Results are not delivered between activities that were built separately, so Source's
		// code is handed to Filter under the original request intent.
		shadowOf(filter).receiveResult(toSource, 2, null);
		assertEquals("Manga Shelf", text(filter, R.id.tv_source_selected));

		// Genres: at most maxFilterItemSelected ticks, a toast past it, clear all
		ApplicationParams.maxFilterItemSelected = 2;
		filter.findViewById(R.id.btn_fillter_genres).performClick();
		Intent toGenres = shadowOf(filter).getNextStartedActivityForResult().intent;
		GenresActivity genres = Robolectric.buildActivity(GenresActivity.class, toGenres).setup().get();
		ListView list = (ListView) genres.findViewById(R.id.listGenres);
		// tick lays the list out before each click. Positions 1 and 3 go through, and position 2,
		// tried third, stays unchecked.
		tick(list, 1); // Horror
		tick(list, 3); // Slice of Life
		CheckBox mystery = tick(list, 2);
		assertFalse(mystery.isChecked());
		// The toast is the message resource with the cap appended, here 2.
		assertEquals(genres.getString(R.string.message_max_selected_items) + 2, ShadowToast.getTextOfLatestToast());
		// Clearing empties genresFilter. The two genres are then ticked again, so Filter receives
		// a non-empty choice.
		genres.findViewById(R.id.btnCleanFilter).performClick();
		assertTrue(ApplicationParams.genresFilter.isEmpty());
		assertEquals(genres.getString(R.string.message_reset_filter_genres), ShadowToast.getTextOfLatestToast());
		tick(list, 1);
		tick(list, 3);
		// Leaving with back, not a button, still returns code 2 here.
		genres.onBackPressed();
		assertEquals(2, shadowOf(genres).getResultCode());
		shadowOf(filter).receiveResult(toGenres, 2, null);
		// The chosen genres are joined with ", ".
		assertEquals("Horror, Slice of Life", text(filter, R.id.tvGenresSelected));

		// Status: On Going
		filter.findViewById(R.id.btn_fillter_status).performClick();
		// The status picker is a PopupWindow, read as the latest popup the application shadow
		// recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.menu_item_ongoing).performClick();
		assertFalse(popup.isShowing());
		assertEquals("On Going", text(filter, R.id.tvStatus));

		// back with changes: Catalog reloads Manga Shelf's lists, narrowed by genres and status
		filter.onBackPressed();
		assertEquals(2, shadowOf(filter).getResultCode());
		// This is a snapshot of Catalog's fragments before the reload, handed to waitLoaded.
		List<Fragment> old = catalog.fragments;
		shadowOf(catalog).receiveResult(toFilter.intent, 2, null);
		waitLoaded(catalog, old);
		// Of Manga Shelf's titles, only this one passes both the genre and the status choice.
		CatalogTest.assertTabsHold(catalog, "Night Archive");
	}

	@Test
	public void resetRestoresTheDefaultSourceForCatalog() throws Exception {
		Catalog catalog = start();
		// back without a change: no result 2
		IntentForResult toFilter = openFilter(catalog);
		Filter filter = Robolectric.buildActivity(Filter.class, toFilter.intent).setup().get();
		filter.onBackPressed();
		// Without a change, Filter does not return code 2, so Catalog would not reload.
		assertNotEquals(2, shadowOf(filter).getResultCode());

		// Manga Shelf chosen and loaded
		toFilter = openFilter(catalog);
		filter = Robolectric.buildActivity(Filter.class, toFilter.intent).setup().get();
		filter.findViewById(R.id.btn_fillter_source).performClick();
		Intent toSource = shadowOf(filter).getNextStartedActivityForResult().intent;
		Source source = Robolectric.buildActivity(Source.class, toSource).setup().get();
		((ListView) source.findViewById(R.id.listSource)).performItemClick(null, 2, 0);
		// The codes the screens actually set are passed on here, not a fixed 2, so the real path
		// is exercised.
		shadowOf(filter).receiveResult(toSource, shadowOf(source).getResultCode(), null);
		filter.onBackPressed();
		List<Fragment> old = catalog.fragments;
		shadowOf(catalog).receiveResult(toFilter.intent, shadowOf(filter).getResultCode(), null);
		waitLoaded(catalog, old);
		assertEquals(Arrays.asList("Lantern Street", "Night Archive", "Red Signal"), names(catalog, 0));

		// Reset alone is a change: Catalog goes back to the default source
		toFilter = openFilter(catalog);
		filter = Robolectric.buildActivity(Filter.class, toFilter.intent).setup().get();
		// Reset puts the source back to the default and both genres and status back to "All".
		filter.findViewById(R.id.btnRefresh).performClick();
		assertEquals("Elraro English", text(filter, R.id.tv_source_selected));
		assertEquals("All", text(filter, R.id.tvGenresSelected));
		assertEquals("All", text(filter, R.id.tvStatus));
		filter.onBackPressed();
		assertEquals(2, shadowOf(filter).getResultCode());
		old = catalog.fragments;
		shadowOf(catalog).receiveResult(toFilter.intent, 2, null);
		waitLoaded(catalog, old);
		assertEquals(0, ApplicationParams.selectedSource.id);
		assertEquals(CatalogTest.ALL, names(catalog, 0));

		// Reset with the source list cache empty: genres and status reset, the source stays
		FileUtil.writeStringToSDCard(filter, DefUrl.FILE_CACHE_SOURCES, "");
		// A non-zero status makes the reset to "All" visible.
		ApplicationParams.selectedCatalogStatus = 1;
		// Built without an intent, unlike the runs started from Catalog.
		filter = Robolectric.buildActivity(Filter.class).setup().get();
		filter.findViewById(R.id.btnRefresh).performClick();
		assertEquals("Elraro English", text(filter, R.id.tv_source_selected));
		assertEquals("All", text(filter, R.id.tvStatus));
		filter.onBackPressed();
		assertEquals(2, shadowOf(filter).getResultCode());

		// Genres with no source selected: an empty list, clear, logo and back just close it
		ApplicationParams.selectedSource = null;
		GenresActivity genres = Robolectric.buildActivity(GenresActivity.class).setup().get();
		genres.findViewById(R.id.btnCleanFilter).performClick();
		genres.findViewById(R.id.logo).performClick();
		genres.onBackPressed();
		assertTrue(genres.isFinishing());
	}

	/** Lays the list out and clicks the row's box; returns the box. */
	static CheckBox tick(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		CheckBox box = (CheckBox) list.getChildAt(position).findViewById(R.id.chkSelectedGenres);
		box.performClick();
		return box;
	}

	/**
	 * Reads a TextView's text by view id; the cast fails if the id names another view type.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
