/*
 * Drives the Catalog activity under Robolectric and checks its three tabs (All, Rank, New),
 * search, refresh, the status and genre filters, offline starts, the choice of source and the
 * cache clean-up. Each test starts Catalog with start or buildActivity and then polls with
 * waitLoaded or waitFor, because the lists are filled only after setup returns. A load counts as
 * done only when Catalog.fragments is a new list whose three ListViews all have adapters. State is
 * shared through static ApplicationParams fields and through cache files written with FileUtil, so
 * several tests seed those files with cacheLists or pad before starting Catalog and read them back
 * afterwards.
 */
package com.elraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elraro.data.MangaDownloadDAO;
import com.elraro.entry.CatalogEntry;
import com.elraro.entry.MangaDownloadDb;
import com.elraro.ui.CatalogListViewAdapter;
import com.elraro.util.ApplicationParams;
import com.elraro.util.DefUrl;
import com.elraro.util.FileUtil;
import com.elraro.util.StringMatcher;
import com.elraro.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Start, tabs and search, refresh, cache clean-up and their rules. */
public class CatalogTest extends AppTestBase {

	/**
	 * Maps a tab index to the id of that tab's ListView: 0 is All, 1 is Rank and 2 is New, and
	 * list() looks the id up by the same index.
	 */
	static final int[] LISTS = { R.id.listCatalogAll, R.id.listCatalogRank, R.id.listCatalogNew };
	/**
	 * Every entry of the default source in alphabetical order, which is also the order of tab 0;
	 * status and refresh checks compare each tab's sorted names against it.
	 */
	static final List<String> ALL = Arrays.asList("Blade of the Dawn", "Echoes of Aster", "Iron Harbor",
			"Moonlit Bakery", "Paper Knights", "Quiet Valley");

	@Test
	public void startShowsTheThreeListsOfTheDefaultSource() throws Exception {
		Catalog catalog = start();
		// With nothing saved yet, source 0 is expected as the chosen source.
		assertEquals(0, ApplicationParams.selectedSource.id);
		assertEquals(ALL, names(catalog, 0));
		assertEquals(Arrays.asList("Blade of the Dawn", "Paper Knights", "Moonlit Bakery", "Quiet Valley",
				"Iron Harbor", "Echoes of Aster"), names(catalog, 1));
		assertEquals(Arrays.asList("Blade of the Dawn", "Paper Knights", "Iron Harbor", "Moonlit Bakery",
				"Echoes of Aster", "Quiet Valley"), names(catalog, 2));
		ListView all = list(catalog, 0);
		// Position 2 of All is Iron Harbor, the third name of ALL. Its title is shown upper-cased,
		// and on All its date stays hidden while its lock shows.
		View row = all.getAdapter().getView(2, null, all);
		assertEquals("IRON HARBOR", text(row, R.id.tv_titile));
		assertEquals("Tom Reyes", text(row, R.id.tv_author));
		assertEquals("3", text(row, R.id.tv_total_chapter));
		assertEquals("Elraro English", text(row, R.id.tv_published));
		assertFalse(row.findViewById(R.id.tv_date).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgLock).getVisibility());
		ListView news = list(catalog, 2);
		// a recycled row keeps neither the lock nor the date of Iron Harbor on New
		row = all.getAdapter().getView(0, news.getAdapter().getView(2, null, news), all);
		assertEquals("BLADE OF THE DAWN", text(row, R.id.tv_titile));
		assertEquals(View.GONE, row.findViewById(R.id.imgLock).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_date).getVisibility());
		// Every row of New, unlike All, shows a relative time ending in "ago"; the failure message
		// is the text that was shown.
		for (int i = 0; i < 6; i++) {
			row = news.getAdapter().getView(i, null, news);
			assertTrue(text(row, R.id.tv_date), text(row, R.id.tv_date).matches(".+ ago"));
		}
		// Moonlit Bakery was modified at "2025-11-02 12:15", a 24-hour time: a quarter past noon
		row = news.getAdapter().getView(names(catalog, 2).indexOf("Moonlit Bakery"), null, news);
		long shown = 0;
		// Adds up the day, hour and minute parts of the shown text in minutes, so "1 day 3 hours"
		// gives 1440 + 180 = 1620.
		Matcher part = Pattern.compile("(\\d+) (day|hour|minute)").matcher(text(row, R.id.tv_date));
		while (part.find()) {
			shown += Long.parseLong(part.group(1)) * (part.group(2).equals("day") ? 1440 : part.group(2).equals("hour") ? 60 : 1);
		}
		// Minutes elapsed since that time, parsed in the default time zone; a tolerance of one
		// minute allows for a minute boundary passed between rendering the row and this reading.
		long since = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2025-11-02 12:15").getTime()) / 60000;
		assertTrue(text(row, R.id.tv_date) + " for " + since + " minutes", Math.abs(since - shown) <= 1);
		// the lists and the chosen source are cached
		assertTrue(FileUtil.readDataFromFileSDcard(catalog, DefUrl.FILE_CACHE_CATALOG_GET_UPDATE + 0).contains("Quiet Valley"));
		assertTrue(FileUtil.readDataFromFileSDcard(catalog, DefUrl.FILE_CACHE_SELECTED_SOURCE).contains("Elraro English"));
	}

	@Test
	public void noNetworkOffersWirelessSettingsAndAFailedDownloadToasts() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default network is marked inactive before Catalog is created, so its start finds no
		// connection and shows the internet-required dialog.
		shadowOf(cm).setDefaultNetworkActive(false);
		Catalog catalog = Robolectric.buildActivity(Catalog.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_internet_require), shadowOf(dialog).getMessage().toString());
		// The positive button starts the wireless settings screen; idling the main looper first
		// runs the work the click posted.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(catalog).getNextStartedActivity().getAction());
		// Even offline, the tabs are still built and filled.
		waitLoaded(catalog, null);
		// once more offline with the lists cached: shown from the cache, so a resume loads nothing more
		cacheLists("{\"n\":\"Cached\"}");
		catalog = Robolectric.buildActivity(Catalog.class).setup().get();
		waitLoaded(catalog, null);
		// The flag is read with a default of true, so this passes only if Catalog stored false
		// after loading from the cache.
		assertFalse(catalog.sharedPreferences.getBoolean("LostConnect", true));

		// network back, but a saved source that the server no longer serves: its lists answer 404
		shadowOf(cm).setDefaultNetworkActive(true);
		// Overwrites the saved source with id 4, for which the list downloads fail.
		FileUtil.writeStringToSDCard(app, DefUrl.FILE_CACHE_SELECTED_SOURCE, "{\"id\":4,\"name\":\"Gone\"}");
		ShadowToast.reset();
		final Catalog failed = Robolectric.buildActivity(Catalog.class).setup().get();
		waitFor(() -> app.getString(R.string.message_cannot_connect_internet).equals(ShadowToast.getTextOfLatestToast()));
		// The tabs are never built: fragments is still null after the failure toast.
		assertNull(failed.fragments);
		// no tabs yet, and Filter returns a change: the reload fails the same way
		IntentForResult toFilter = openFilter(failed);
		ShadowToast.reset();
		// Result code 2 makes Catalog load again, and the reload fails with the same toast.
		shadowOf(failed).receiveResult(toFilter.intent, 2, null);
		waitFor(() -> app.getString(R.string.message_cannot_connect_internet).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(failed.fragments);
	}

	@Test
	public void tabsSwipesAndSearch() throws Exception {
		final Catalog catalog = start();
		ViewPager pager = (ViewPager) catalog.findViewById(R.id.viewPager);
		catalog.findViewById(R.id.btn_new).performClick();
		assertEquals(2, pager.getCurrentItem());
		// The selected tab's button is 2 less than defaultTabHight; the others keep the full
		// height, as checked after going back to tab 0.
		assertEquals(catalog.defaultTabHight - 2, catalog.btnNew.getLayoutParams().height);
		catalog.findViewById(R.id.btn_rank).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Changing the page directly, as a swipe would, moves the highlight too.
		pager.setCurrentItem(0);
		assertEquals(catalog.defaultTabHight - 2, catalog.btnAll.getLayoutParams().height);
		assertEquals(catalog.defaultTabHight, catalog.btnRank.getLayoutParams().height);

		catalog.findViewById(R.id.catalog_button_search).performClick();
		assertEquals(View.VISIBLE, catalog.inputSearch.getVisibility());
		catalog.inputSearch.setText("Ken Aoki");
		// The filtered list arrives after setText returns, hence the polling. Hiding the search
		// box again restores all six names.
		waitFor(() -> names(catalog, 0).equals(Arrays.asList("Blade of the Dawn", "Paper Knights")));
		catalog.findViewById(R.id.catalog_button_search).performClick();
		assertEquals(View.GONE, catalog.inputSearch.getVisibility());
		waitFor(() -> names(catalog, 0).equals(ALL));

		// the adapter's own filter: a cancelled pass leaves the list as it is, and any case matches
		CatalogListViewAdapter adapter = (CatalogListViewAdapter) list(catalog, 0).getAdapter();
		adapter.setCancelFilter(true);
		adapter.getFilter().filter("iron");
		assertEquals(ALL, names(catalog, 0));
		adapter.setCancelFilter(false);
		// Upper- and lower-case letters in the query still match "Iron Harbor".
		adapter.getFilter().filter("IRON harbor");
		assertEquals(Arrays.asList("Iron Harbor"), names(catalog, 0));
	}

	@Test
	public void refreshDownloadsTheListsAgain() throws Exception {
		Catalog catalog = start();
		// cached lists big enough to pass the cache check, but stale
		cacheLists("{\"i\":9,\"n\":\"Stale\",\"a\":[{\"n\":\"X\"}]}");
		List<Fragment> old = catalog.fragments;
		// The more button opens a popup; its Refresh button closes the popup and starts a reload.
		catalog.findViewById(R.id.catalog_button_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btnRefresh).performClick();
		assertFalse(popup.isShowing());
		// Passing the old fragments makes the wait last until new tabs replace them.
		waitLoaded(catalog, old);
		assertTabsHold(catalog, ALL.toArray(new String[0]));
		// The fresh download overwrote the stale cache file.
		assertFalse(FileUtil.readDataFromFileSDcard(catalog, DefUrl.FILE_CACHE_CATALOG_GET_ALL + 0).contains("Stale"));
		// one search watcher per tab, also after New rebuilds its list on an activity result
		catalog.fragments.get(2).onActivityResult(1, Activity.RESULT_OK, null);
		// Three watchers after the rebuild shows that New's new list did not add a fourth.
		assertEquals(3, shadowOf(catalog.inputSearch).getWatchers().size());
	}

	@Test
	public void stringMatcherFindsAnySubstring() {
		assertTrue(StringMatcher.match("paper", "per"));
		// An empty pattern counts as a match.
		assertTrue(StringMatcher.match("paper", ""));
	}

	@Test
	public void cleanUpAt100MbKeepsOnlyDownloadedBooks() throws Exception {
		// A 99 MB file in the cache directory keeps the cache below the clean-up limit.
		RandomAccessFile big = new RandomAccessFile(new File(Util.getCacheDir(), "big"), "rw");
		big.setLength(99L * 1024 * 1024);
		// Book cache folders are named title_id. Manga 101 gets a row in the download table below;
		// manga 102 has none.
		File kept = Util.getBookCacheDir("/Blade of the Dawn_101");
		new File(kept, "Chapter_0_10101").mkdirs();
		File stale = Util.getBookCacheDir("/Moonlit Bakery_102");
		new File(stale, "Chapter_0_10201").mkdirs();
		MangaDownloadDb download = new MangaDownloadDb();
		download.setManagaId(101);
		download.setManagaDetail("{}");
		// Recording manga 101 as downloaded is what keeps its folder during the clean-up.
		new MangaDownloadDAO(RuntimeEnvironment.getApplication()).createMangaDownload(download);

		// under 100 MB nothing is removed
		Catalog catalog = start();
		// join waits for Catalog's background offline-data check to end before the folders are
		// inspected.
		catalog.threadCheckDataOffline.join();
		assertTrue(stale.exists());

		// At exactly 100 MB the limit is reached; the file is closed before the next start.
		big.setLength(100L * 1024 * 1024);
		big.close();
		catalog = start();
		catalog.threadCheckDataOffline.join();
		waitFor(() -> !stale.exists());
		// Only the folder of the manga missing from the download table goes, and the downloaded
		// manga keeps its chapter.
		assertTrue(new File(kept, "Chapter_0_10101").exists());
	}

	@Test
	public void statusFilterKeepsOnlyThatStatusInEveryTab() throws Exception {
		Catalog catalog = start();
		// Each pick changes every tab, not only All: all three tabs hold the same names once
		// sorted.
		pickStatus(catalog, R.id.menu_item_complete);
		assertTabsHold(catalog, "Echoes of Aster", "Moonlit Bakery", "Quiet Valley");
		pickStatus(catalog, R.id.menu_item_ongoing);
		assertTabsHold(catalog, "Blade of the Dawn", "Iron Harbor", "Paper Knights");
		pickStatus(catalog, R.id.menu_item_all);
		assertTabsHold(catalog, ALL.toArray(new String[0]));
	}

	@Test
	public void genreFilterListsEachMatchOnceAndDropsEntriesWithoutGenres() throws Exception {
		// Both carries genres 1 and 2, Other genre 3, None no g field at all, and Second genre 2.
		cacheLists("{\"n\":\"Both\",\"g\":[{\"i\":1},{\"i\":2}]}", "{\"n\":\"Other\",\"g\":[{\"i\":3}]}",
				"{\"n\":\"None\"}", "{\"n\":\"Second\",\"g\":[{\"i\":2}]}");
		Catalog catalog = start();
		// Unfiltered, all four entries show in cache order.
		assertEquals(Arrays.asList("Both", "Other", "None", "Second"), names(catalog, 0));

		// what GenresActivity leaves when Action and Adventure are ticked; Filter then returns 2
		ApplicationParams.genresFilter.addAll(ApplicationParams.selectedSource.categories.subList(0, 2));
		IntentForResult toFilter = openFilter(catalog);
		List<Fragment> old = catalog.fragments;
		shadowOf(catalog).receiveResult(toFilter.intent, 2, null);
		waitLoaded(catalog, old);
		// Both matches more than one ticked genre and is still listed once; None, with no genres,
		// is dropped.
		assertTabsHold(catalog, "Both", "Second");
	}

	@Test
	public void cacheCheckThresholds() throws Exception {
		Catalog catalog = start();
		// One case per row, giving the sizes of the All, Rank and New files in that order. Case 0
		// has 10000, 10000 and 1000 bytes, and each later case has one file a byte short, so the
		// check is expected to pass only for case 0.
		int[][] sizes = { { 10000, 10000, 1000 }, { 9999, 10000, 1000 }, { 10000, 9999, 1000 }, { 10000, 10000, 999 } };
		String[] files = { DefUrl.FILE_CACHE_CATALOG_GET_ALL, DefUrl.FILE_CACHE_CATALOG_GET_RANK,
				DefUrl.FILE_CACHE_CATALOG_GET_UPDATE };
		for (int c = 0; c < sizes.length; c++) {
			for (int f = 0; f < 3; f++) {
				// File names end with the source id passed to checkExistsFileCache, here 7, so
				// this test leaves source 0's cache alone.
				FileUtil.writeStringToSDCard(catalog, files[f] + 7, pad("", sizes[c][f]));
			}
			assertEquals("case " + c, c == 0, catalog.checkExistsFileCache("7"));
		}
	}

	@Test
	public void sourceChoiceByNameFallbackAndSavedFile() throws Exception {
		// A default source given by this name is expected to select source 1.
		ApplicationParams.defaultSource = "MANGA shelf";
		start();
		assertEquals(1, ApplicationParams.selectedSource.id);

		// Empties the saved-source file that the previous start wrote, so the default name decides
		// again; an unknown name falls back to source 0.
		FileUtil.writeStringToSDCard(RuntimeEnvironment.getApplication(), DefUrl.FILE_CACHE_SELECTED_SOURCE, "");
		ApplicationParams.defaultSource = "No such source";
		start();
		assertEquals(0, ApplicationParams.selectedSource.id);

		// the saved source wins over the default
		FileUtil.writeStringToSDCard(RuntimeEnvironment.getApplication(), DefUrl.FILE_CACHE_SELECTED_SOURCE,
				"{\"id\":3,\"name\":\"Elraro Espanol\"}");
		// a fresh process: no lists kept in memory
		ApplicationParams.categoryTab1Entries = null;
		ApplicationParams.categoryTab2Entries = null;
		ApplicationParams.categoryTab3Entries = null;
		Catalog catalog = start();
		assertEquals(3, ApplicationParams.selectedSource.id);
		// Source 3's own All list, loaded because nothing was kept in memory.
		assertEquals(Arrays.asList("Cocina de Barrio", "El Faro Perdido", "Sombras del Sur"), names(catalog, 0));
	}

	/** Opens Filter, picks a status in its popup, goes back and hands the result to Catalog. */
	static void pickStatus(Catalog catalog, int radio) throws Exception {
		IntentForResult toFilter = openFilter(catalog);
		// Filter is built from the intent Catalog started. Its status button opens a popup that
		// holds the radio buttons.
		Filter filter = Robolectric.buildActivity(Filter.class, toFilter.intent).setup().get();
		filter.findViewById(R.id.btn_fillter_status).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(radio).performClick();
		// Back finishes Filter and sets the result code that is then handed to Catalog.
		filter.onBackPressed();
		List<Fragment> old = catalog.fragments;
		shadowOf(catalog).receiveResult(toFilter.intent, shadowOf(filter).getResultCode(), null);
		waitLoaded(catalog, old);
	}

	/** The more popup's Filter; returns the intent Catalog started for a result. */
	static IntentForResult openFilter(Catalog catalog) {
		catalog.findViewById(R.id.catalog_button_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnFilter).performClick();
		// Robolectric's getNextStartedActivityForResult removes the intent it returns, so each
		// call sees the next start in order.
		IntentForResult toFilter = shadowOf(catalog).getNextStartedActivityForResult();
		assertEquals(Filter.class.getName(), toFilter.intent.getComponent().getClassName());
		return toFilter;
	}

	static Catalog start() throws Exception {
		Catalog catalog = Robolectric.buildActivity(Catalog.class).setup().get();
		// Passing null as old means any fragments that get built count.
		waitLoaded(catalog, null);
		return catalog;
	}

	/** Waits until a load has rebuilt the tabs (new fragments, each list with its adapter). */
	static void waitLoaded(final Catalog catalog, final List<Fragment> old) throws Exception {
		// The fragments are compared by identity with old, the list from before the load, so a
		// reload that keeps that list goes on waiting.
		waitFor(() -> catalog.fragments != null && catalog.fragments != old && list(catalog, 0).getAdapter() != null
				&& list(catalog, 1).getAdapter() != null && list(catalog, 2).getAdapter() != null);
	}

	static ListView list(Catalog catalog, int tab) {
		// The tab's fragment must already have its view, so call this only after waitLoaded.
		return (ListView) catalog.fragments.get(tab).getView().findViewById(LISTS[tab]);
	}

	static List<String> names(Catalog catalog, int tab) {
		List<String> names = new ArrayList<String>();
		ListView list = list(catalog, tab);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The field n of each CatalogEntry holds the entry name.
			names.add(((CatalogEntry) list.getAdapter().getItem(i)).n);
		}
		return names;
	}

	/** Each tab lists exactly these names, in its own order. */
	static void assertTabsHold(Catalog catalog, String... expected) {
		for (int t = 0; t < 3; t++) {
			List<String> names = names(catalog, t);
			// Sorting makes each tab's own order irrelevant, so expected must be given in
			// alphabetical order.
			Collections.sort(names);
			assertEquals(Arrays.asList(expected), names);
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The text padded with spaces to size bytes. */
	static String pad(String text, int size) {
		// Left-justifies text to size characters, which for ASCII is size bytes. Text longer than
		// size is not cut.
		return String.format("%-" + size + "s", text);
	}

	/** Caches source 0's three lists with these entries, each file just big enough for the cache check. */
	static void cacheLists(String... entries) {
		// All and Rank get the same list, while New wraps it as {"update":...}.
		String list = "{\"mangas\":[" + String.join(",", entries) + "]}";
		Context app = RuntimeEnvironment.getApplication();
		// The sizes 10000, 10000 and 1000 are the smallest that pass checkExistsFileCache, as
		// cacheCheckThresholds shows.
		FileUtil.writeStringToSDCard(app, DefUrl.FILE_CACHE_CATALOG_GET_ALL + 0, pad(list, 10000));
		FileUtil.writeStringToSDCard(app, DefUrl.FILE_CACHE_CATALOG_GET_RANK + 0, pad(list, 10000));
		FileUtil.writeStringToSDCard(app, DefUrl.FILE_CACHE_CATALOG_GET_UPDATE + 0, pad("{\"update\":" + list + "}", 1000));
	}
}
