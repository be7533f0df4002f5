/*
 * Seeds recent rows by opening and closing the reader with ReaderTest's helpers, then drives the
 * Recent screen. It checks the listed titles and read date, resuming a manga and opening its
 * detail from a row's popup, search, and deleting ticked rows. It also checks the empty notice and
 * the list coming back after another read. The list reloads asynchronously, so each step waits on
 * the rows before reading them. The database and the static selectedManga and selectedCatalog in
 * ApplicationParams are shared with the reader and the detail screens.
 */
package com.elraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.data.IDatabaseConnection;
import com.elraro.data.MangaRecentDAO;
import com.elraro.util.ApplicationParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;

/** Recent lists, searches, resumes, opens the detail and deletes. */
public class RecentTest extends AppTestBase {

	/**
	 * getChildAt reads laid-out rows, so callers wait for the child count first.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Taps the row and then a button of the popup it opens. */
	static void popup(ListView list, int row, int button) {
		// The row tap opens a popup, and the button is found in the application's latest popup
		// window.
		list.getChildAt(row).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void recentListsResumesAndDeletes() throws Exception {
		ReaderTest.selectManga(101);
		// Manga 101 is closed at chapter index 1, page index 1, and manga 105 at chapter index 3,
		// page index 2. Each closed reader leaves a recent row.
		ReaderTest.read(1, 1).pause().stop().destroy();
		ReaderTest.selectManga(105);
		ReaderTest.read(3, 2).pause().stop().destroy();
		MangaRecentDAO dao = new MangaRecentDAO(RuntimeEnvironment.getApplication());
		// Manga 105's row gets status 1, and the count query confirms exactly one such row.
		dao.updateStatus(105, 1);
		assertEquals(1, DatabaseUtils.queryNumEntries(IDatabaseConnection.database, "manga_recent", "book_id = 105 and status = 1"));

		ActivityController<Recent> controller = Robolectric.buildActivity(Recent.class).setup();
		final Recent recent = controller.get();
		final ListView list = (ListView) recent.findViewById(R.id.listRecent);
		waitFor(() -> list.getChildCount() == 2);
		// Titles are shown upper-cased.
		assertEquals("BLADE OF THE DAWN", text(list, 0, R.id.tv_titile));
		assertEquals("PAPER KNIGHTS", text(list, 1, R.id.tv_titile));
		// The date is formatted with the pattern "MMMM dd yyyy HH:mm" in the default locale, from
		// the stored read date.
		assertEquals(new SimpleDateFormat("MMMM dd yyyy HH:mm").format(dao.getMangaRecentByBookId(105).getReadDate()),
				text(list, 1, R.id.tvReadDate));

		// the popup's reader resumes at the row's chapter and page
		popup(list, 1, R.id.btnViewReader);
		Intent intent = shadowOf(recent).getNextStartedActivity();
		assertEquals(105, ApplicationParams.selectedManga.id);
		controller.pause();
		ActivityController<ReaderViewPager> reader = Robolectric.buildActivity(ReaderViewPager.class, intent).setup();
		// Chapter index 3 of manga 105 is chapter 10504. Page index 2 is shown as page 3 and is
		// pager item 2.
		ReaderTest.waitShown(10504, 3);
		assertEquals(2, ReaderViewPager.pager.getCurrentItem());
		reader.pause().stop().destroy();
		// resume reloads the list into a new adapter; the search below must filter that one
		final Object shown = list.getAdapter();
		controller.resume();
		// Comparing by identity makes sure the adapter seen is the one built after resume.
		waitFor(() -> list.getAdapter() != shown && list.getChildCount() == 2);
		// and its detail
		popup(list, 0, R.id.btnViewDetail);
		intent = shadowOf(recent).getNextStartedActivity();
		assertEquals(BookDetail.class.getName(), intent.getComponent().getClassName());
		// The detail is opened with IsRecent set, and selectedCatalog points at row 0's manga,
		// 101.
		assertTrue(intent.getBooleanExtra("IsRecent", false));
		assertEquals(101, ApplicationParams.selectedCatalog.i);

		// search narrows the list; the row ticked in it is the one deleted
		recent.findViewById(R.id.catalog_button_search).performClick();
		((EditText) recent.findViewById(R.id.inputSearch)).setText("Paper");
		// "Paper" leaves only Paper Knights.
		waitFor(() -> list.getChildCount() == 1 && "PAPER KNIGHTS".equals(text(list, 0, R.id.tv_titile)));
		recent.findViewById(R.id.library_button_edit).performClick();
		// Edit mode reveals the row checkboxes, and the test waits until they show.
		waitFor(() -> list.getChildAt(0).findViewById(R.id.chkSelected).getVisibility() == View.VISIBLE);
		list.getChildAt(0).findViewById(R.id.chkSelected).performClick();
		assertEquals("1 Selected", ((TextView) recent.findViewById(R.id.tv_selected)).getText().toString());
		recent.findViewById(R.id.library_button_delete).performClick();
		waitFor(() -> list.getChildCount() == 1 && "BLADE OF THE DAWN".equals(text(list, 0, R.id.tv_titile)));
		// Only the ticked, filtered row is deleted; manga 101's row stays in the database.
		assertNull(dao.getMangaRecentByBookId(105));
		assertNotNull(dao.getMangaRecentByBookId(101));

		// the last row gone, the empty notice shows
		recent.findViewById(R.id.library_button_edit).performClick();
		waitFor(() -> list.getChildAt(0).findViewById(R.id.chkSelected).getVisibility() == View.VISIBLE);
		list.getChildAt(0).findViewById(R.id.chkSelected).performClick();
		recent.findViewById(R.id.library_button_delete).performClick();
		// Deleting the last row shows the noRecent view and leaves the table empty.
		waitFor(() -> recent.findViewById(R.id.noRecent).getVisibility() == View.VISIBLE);
		assertEquals(0, dao.getTotalRow());

		// a read while away brings back the list, with edit and search
		ReaderTest.selectManga(101);
		ReaderTest.read(1, 1).pause().stop().destroy();
		// Pausing and resuming makes Recent read the new row.
		controller.pause().resume();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(View.VISIBLE, recent.findViewById(R.id.library_button_edit).getVisibility());
		assertEquals(View.VISIBLE, recent.findViewById(R.id.catalog_button_search).getVisibility());
	}
}
