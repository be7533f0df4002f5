/*
 * Drives the real Catalog, BookDetail and Favorite screens under Robolectric against the content
 * server started by AppTestBase, checking what a user would see. The helpers chain: catalog()
 * waits for the All list, openDetail clicks a row by name and passes the recorded intent to start,
 * which builds BookDetail and waits for its chapter list and title. The favorite tests rely on
 * AppTestBase clearing the database and setting totalFavoriteItem to 3 before each test, so counts
 * start at 0 and a fourth heart reaches the limit.
 */
package com.elraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.data.BookFavoriteDAO;
import com.elraro.data.ReadingLogDAO;
import com.elraro.entry.CatalogEntry;
import com.elraro.entry.ReadingLogDb;
import com.elraro.util.ApplicationParams;
import com.elraro.util.DefUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Book detail and favorites, and the favorite limit. */
public class BookDetailTest extends AppTestBase {

	/** Catalog, once its All list is filled. */
	static Catalog catalog() throws Exception {
		// setup() runs the activity through create, start and resume; the list fills afterwards,
		// so waitFor idles the main looper until rows appear.
		final Catalog catalog = Robolectric.buildActivity(Catalog.class).setup().get();
		waitFor(() -> ((ListView) catalog.findViewById(R.id.listCatalogAll)).getAdapter().getCount() > 0);
		return catalog;
	}

	/** Clicks the manga's row on Catalog's All tab and starts the BookDetail it asks for, loaded. */
	static BookDetail openDetail(Catalog catalog, String name) throws Exception {
		ListView all = (ListView) catalog.findViewById(R.id.listCatalogAll);
		int position = 0;
		// Scans by display name n; the name has to be in the list.
		while (!((CatalogEntry) all.getAdapter().getItem(position)).n.equals(name)) {
			position++;
		}
		// With a null view this still calls the item-click listener; Robolectric records the
		// started intent instead of launching it, so getNextStartedActivity returns it.
		all.performItemClick(null, position, 0);
		return start(shadowOf(catalog).getNextStartedActivity());
	}

	/** Starts BookDetail from the intent another screen fired and waits for both tabs. */
	static BookDetail start(Intent intent) throws Exception {
		// Checks that the click was aimed at BookDetail before building it.
		assertEquals(BookDetail.class.getName(), intent.getComponent().getClassName());
		final BookDetail detail = Robolectric.buildActivity(BookDetail.class, intent).setup().get();
		waitFor(() -> ((ListView) detail.findViewById(R.id.list_chapter)).getAdapter().getCount() > 0
				&& text(detail, R.id.tv_titile).length() > 0);
		return detail;
	}

	/**
	 * Three overloads because View, Activity and Dialog each have their own findViewById with no
	 * common type.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The list laid out, so that its rows exist. */
	static ListView rows(ListView list) {
		// Idling first lets posted adapter updates land; the tall layout then makes a child view
		// for every row, since a ListView only builds the rows that fit.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list;
	}

	static int heart(BookDetail detail) {
		// The resource the heart drawable was created from, so it can be compared with R.drawable
		// constants.
		return shadowOf(((ImageView) detail.findViewById(R.id.img_link_favorite)).getDrawable()).getCreatedFromResId();
	}

	static int favorites() {
		// Counts from the database, not the screen.
		return new BookFavoriteDAO(RuntimeEnvironment.getApplication()).getCountFavorites();
	}

	@Test
	public void catalogRowOpensDetailWithBothTabs() throws Exception {
		// Seeds the log before opening: 10101 Read (status 1), 10102 Reading (status 0); the
		// expected marks below tie these to Chapter 1 and Chapter 2, and leave Chapter 3 blank.
		ReadingLogDAO log = new ReadingLogDAO(RuntimeEnvironment.getApplication());
		ReadingLogDb read = new ReadingLogDb();
		read.setBookId(101);
		read.setChapterId(10101);
		read.setStatus(1);
		log.createReadingLog(read);
		ReadingLogDb reading = new ReadingLogDb();
		reading.setBookId(101);
		reading.setChapterId(10102);
		reading.setStatus(0);
		log.createReadingLog(reading);

		final BookDetail detail = openDetail(catalog(), "Blade of the Dawn");
		assertEquals("Blade of the Dawn", text(detail, R.id.title_bar));
		assertEquals("Blade of the Dawn", text(detail, R.id.tv_titile));
		assertEquals("Ken Aoki", text(detail, R.id.label_author));
		assertEquals("3", text(detail, R.id.tv_total_chapter));
		assertEquals("3", text(detail, R.id.tv_rank_number));
		assertEquals("On Going", text(detail, R.id.tv_status));
		assertEquals("Action, Adventure, Fantasy", text(detail, R.id.tv_category));
		assertEquals("A young smith forges a sword that wakes at sunrise.", text(detail, R.id.tv_description));
		// The thumbnail is set later, so this waits until a BitmapDrawable is in place.
		waitFor(() -> ((ImageView) detail.findViewById(R.id.img_bookdetail_thumb)).getDrawable() instanceof BitmapDrawable);

		detail.findViewById(R.id.img_link_website).performClick();
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The website link opens the manga's JSON address on the server in a browser intent.
		assertEquals(DefUrl.SERVER + "/manga/101.json", browser.getDataString());

		// tab 2: newest first, with the reading log's marks
		detail.findViewById(R.id.btn_chapter).performClick();
		ListView chapters = rows((ListView) detail.findViewById(R.id.list_chapter));
		// Three children, since rows() laid out every row.
		assertEquals(3, chapters.getChildCount());
		String[] names = { "Chapter 3", "Chapter 2", "Chapter 1" };
		String[] marks = { "", "Reading", "Read" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(chapters.getChildAt(i), R.id.tv_name));
			assertEquals(marks[i], text(chapters.getChildAt(i), R.id.tv_status));
		}

		// a Completed manga shows its status
		assertEquals("Completed", text(openDetail(catalog(), "Moonlit Bakery"), R.id.tv_status));
		// a manga without genres shows none
		ApplicationParams.selectedManga.genre.clear();
		// Relies on BookDetail started with IsRecent showing ApplicationParams.selectedManga as
		// already held, so the cleared genre list gives an empty category.
		BookDetail bare = start(new Intent(detail, BookDetail.class).putExtra("IsRecent", true));
		assertEquals("", text(bare, R.id.tv_category));
	}

	@Test
	public void heartAndFavoriteScreen() throws Exception {
		// The controller is kept so the same screen can be paused and resumed later.
		ActivityController<Favorite> screen = Robolectric.buildActivity(Favorite.class).setup();
		final Favorite favorite = screen.get();
		waitFor(() -> favorite.findViewById(R.id.noFavorite).getVisibility() == View.VISIBLE);
		Catalog catalog = catalog();
		BookDetail blade = openDetail(catalog, "Blade of the Dawn");
		blade.findViewById(R.id.img_link_favorite).performClick();
		assertEquals(R.drawable.on_favorite, heart(blade));
		// One click adds the favorite and lights the heart; the next click removes it with a
		// toast.
		assertEquals(1, favorites());
		blade.findViewById(R.id.img_link_favorite).performClick();
		assertEquals(R.drawable.link_favorite, heart(blade));
		assertEquals(blade.getString(R.string.message_unfavorite_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, favorites());
		// Favors Blade again and two more, reaching the limit of 3.
		blade.findViewById(R.id.img_link_favorite).performClick();
		openDetail(catalog, "Moonlit Bakery").findViewById(R.id.img_link_favorite).performClick();
		openDetail(catalog, "Iron Harbor").findViewById(R.id.img_link_favorite).performClick();
		assertEquals(3, favorites());

		// the Favorite opened empty offers edit and search again
		screen.pause().resume();
		// Resuming reloads the list, which now has the three favorites.
		waitFor(() -> ((ListView) favorite.findViewById(R.id.listFavorite)).getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, favorite.findViewById(R.id.library_button_edit).getVisibility());
		assertEquals(View.VISIBLE, favorite.findViewById(R.id.catalog_button_search).getVisibility());
		ListView list = rows((ListView) favorite.findViewById(R.id.listFavorite));
		// Favorite rows show titles in upper case.
		assertEquals("BLADE OF THE DAWN", text(list.getChildAt(0), R.id.tv_titile));
		assertEquals("Ken Aoki", text(list.getChildAt(0), R.id.tv_author));
		assertEquals("3", text(list.getChildAt(0), R.id.tv_total_chapter));

		// search narrows the list; cancel restores it
		favorite.findViewById(R.id.catalog_button_search).performClick();
		((EditText) favorite.findViewById(R.id.inputSearch)).setText("moon");
		// Typing filters at once: "moon" matches only Moonlit Bakery, regardless of case.
		assertEquals(1, list.getAdapter().getCount());
		((EditText) favorite.findViewById(R.id.inputSearch)).setText("");
		// A second click on search closes it and brings back all 3 rows.
		favorite.findViewById(R.id.catalog_button_search).performClick();
		assertEquals(3, list.getAdapter().getCount());

		// edit, tick, delete; then a row can still be ticked
		for (int round = 0; round < 2; round++) {
			// Two rounds: each enters edit mode, ticks the first row and deletes it, so the second
			// round shows that edit and ticking still work after a delete.
			favorite.findViewById(R.id.library_button_edit).performClick();
			list = rows((ListView) favorite.findViewById(R.id.listFavorite));
			list.getChildAt(0).findViewById(R.id.chkSelected).performClick();
			assertEquals("1 Selected", text(favorite, R.id.tv_selected));
			assertEquals(View.VISIBLE, favorite.findViewById(R.id.library_button_delete).getVisibility());
			favorite.findViewById(R.id.library_button_delete).performClick();
			// Round 0 leaves 2 favorites, round 1 leaves 1.
			final int left = 2 - round;
			waitFor(() -> ((ListView) favorite.findViewById(R.id.listFavorite)).getAdapter().getCount() == left);
			assertEquals(left, favorites());
		}

		// a row opens the manga's detail
		list = rows((ListView) favorite.findViewById(R.id.listFavorite));
		String name = text(list.getChildAt(0), R.id.tv_titile);
		list.performItemClick(list.getChildAt(0), 0, 0);
		BookDetail detail = start(shadowOf(favorite).getNextStartedActivity());
		// The row's title is in upper case, so the detail title is upper-cased before comparing.
		assertEquals(name, text(detail, R.id.tv_titile).toUpperCase());
		// The manga is still a favorite, so its detail opens with the heart lit.
		assertEquals(R.drawable.on_favorite, heart(detail));
	}

	@Test
	public void heartPastTheFavoriteLimitAsksToBuy() throws Exception {
		Catalog catalog = catalog();
		String[] names = { "Blade of the Dawn", "Moonlit Bakery", "Iron Harbor" };
		for (String name : names) {
			openDetail(catalog, name).findViewById(R.id.img_link_favorite).performClick();
		}
		assertEquals(3, favorites());
		// With 3 favorites and, from AppTestBase, an unpaid store, a fourth heart shows the limit
		// dialog instead of adding.
		BookDetail fourth = openDetail(catalog, "Paper Knights");
		fourth.findViewById(R.id.img_link_favorite).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(fourth.getString(R.string.message_max_favorite), text(dialog, R.id.tvMessage));
		// Nothing was added and the heart stays off.
		assertEquals(3, favorites());
		assertEquals(R.drawable.link_favorite, heart(fourth));
		// Buy now leads to PurchaseActivity.
		dialog.findViewById(R.id.btnBuyNow).performClick();
		assertEquals(PurchaseActivity.class.getName(), shadowOf(fourth).getNextStartedActivity().getComponent().getClassName());
	}
}
