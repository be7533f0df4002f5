/*
 * Exercises chapter downloading from start to finish under Robolectric. BookDetail's chapter
 * dialog queues chapters and starts MangaDownloadService, and the service fetches the pages into
 * folders under external storage. The Downloading, DownloadingChapter and Library screens then
 * show, pause, select and delete what was queued or fetched. The helpers carry this flow: chooser
 * opens the dialog, queue presses a button and returns the service intent, download runs that
 * service until it stops itself, and queued, downloads and folder read back the database rows and
 * files. Catalog and BookDetail are opened through helpers shared with BookDetailTest, and the
 * tests rely on the database and ApplicationParams as shared state.
 */
package com.elraro;

import static com.elraro.BookDetailTest.catalog;
import static com.elraro.BookDetailTest.openDetail;
import static com.elraro.BookDetailTest.rows;
import static com.elraro.BookDetailTest.start;
import static com.elraro.BookDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elraro.data.BookChapterDAO;
import com.elraro.data.ChaperDownloadingDAO;
import com.elraro.data.IDatabaseConnection;
import com.elraro.data.MangaDownloadDAO;
import com.elraro.entry.ChapterDowloadingDb;
import com.elraro.util.ApplicationParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Download, Downloading and Library, and the download rules. */
public class DownloadTest extends AppTestBase {

	@Before
	public void mounted() {
		// Downloads are written under the external storage directory, which folder() also reads,
		// so storage is reported as mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** BookDetail's chapter dialog, its rows laid out. */
	static Dialog chooser(BookDetail detail) {
		detail.findViewById(R.id.book_detail_download).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Laying out the rows lets the tests reach each one with getChildAt.
		rows((ListView) dialog.findViewById(R.id.lsChapter));
		return dialog;
	}

	static void tick(ListView list, int row) {
		// Clicking the checkbox of a laid-out row toggles its tick.
		list.getChildAt(row).findViewById(R.id.chkSelected).performClick();
	}

	/** Presses the dialog's button and returns the service intent BookDetail fires once queued. */
	static Intent queue(final Activity detail, Dialog dialog, int button) throws Exception {
		dialog.findViewById(button).performClick();
		// The service starts only once queuing has finished, so this polls with peek, which leaves
		// the intent in place, and then takes it.
		waitFor(() -> shadowOf(detail).peekNextStartedService() != null);
		return shadowOf(detail).getNextStartedService();
	}

	/** Runs the service on that intent until it stops itself. */
	static void download(Intent intent) throws Exception {
		assertEquals(MangaDownloadService.class.getName(), intent.getComponent().getClassName());
		// Creates the service and delivers the intent once, with start id 1.
		final ServiceController<MangaDownloadService> service = Robolectric.buildService(MangaDownloadService.class, intent).create()
				.startCommand(0, 1);
		// The service shows that it has finished by stopping itself.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	/** The manga's queued chapters as "id:status:page_index/total_page". */
	static String queued(int mangaId) {
		StringBuilder s = new StringBuilder();
		for (ChapterDowloadingDb c : new ChaperDownloadingDAO().getChapterDownloadingByBookId(mangaId)) {
			// Rows are separated by single spaces. The tests expect status 0 right after queuing,
			// 1 while a chapter is being fetched and 2 once it is fetched, with the final page
			// index one below the page count.
			s.append(s.length() > 0 ? " " : "").append(c.getChapterId() + ":" + c.getStatus() + ":" + c.getDownloadedIndex() + "/" + c.getTotalPage());
		}
		return s.toString();
	}

	static File folder(String path) {
		// Library folder for a manga or chapter path such as "Blade of the
		// Dawn_101/Chapter_0_10101": title_mangaId, then Chapter_index_chapterId.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.elraro/library/" + path);
	}

	/** Ticks row 0, then binds its view to row 1: the box shows row 1's own tick, and one stays selected. */
	static void tickRowThenRecycleIt(Activity screen, ListView list) {
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.chkSelected).performClick();
		// Binding row 1 into row 0's ticked view must not carry the tick over.
		assertFalse(((CheckBox) list.getAdapter().getView(1, row, list).findViewById(R.id.chkSelected)).isChecked());
		assertEquals("1 Selected", text(screen, R.id.tv_selected));
	}

	static int downloads() {
		// Number of mangas in the download table, which the limit test caps at four.
		return new MangaDownloadDAO(RuntimeEnvironment.getApplication()).getTotalRow();
	}

	@Test
	public void chapterDialogQueuesTickedChaptersAndServiceFetchesThem() throws Exception {
		BookDetail detail = openDetail(catalog(), "Blade of the Dawn");
		Dialog dialog = chooser(detail);
		assertEquals("BLADE OF THE DAWN", text(dialog, R.id.title_manga));
		ListView chapters = (ListView) dialog.findViewById(R.id.lsChapter);
		// Rows run newest first, so row 0 is Chapter 3 (10103) and row 2 is Chapter 1 (10101).
		assertEquals("Chapter 3", text(chapters.getChildAt(0), R.id.tv_name));
		// clear drops the ticks
		tick(chapters, 1);
		dialog.findViewById(R.id.btn_clear_selected).performClick();
		rows(chapters);
		assertFalse(((CheckBox) chapters.getChildAt(1).findViewById(R.id.chkSelected)).isChecked());
		// Chapter 3, and Chapter 1 ticked, unticked and ticked again
		tick(chapters, 0);
		tick(chapters, 2);
		// Three clicks on row 2 turn it on, off and on again, so it ends ticked.
		tick(chapters, 2);
		tick(chapters, 2);
		Intent service = queue(detail, dialog, R.id.library_button_done);
		// Both chapters are queued with status 0 and no pages yet, under one manga row.
		assertEquals("10101:0:0/0 10103:0:0/0", queued(101));
		assertEquals(1, downloads());

		download(service);
		// Chapter 1 has 3 pages (index 2/3) and Chapter 3 has 4 (index 3/4), matching the file
		// counts checked below.
		assertEquals("10101:2:2/3 10103:2:3/4", queued(101));
		BookChapterDAO bookChapters = new BookChapterDAO(RuntimeEnvironment.getApplication());
		assertEquals(2, bookChapters.getBookChapterByChapterId(10103).getStatus());
		// Chapter index 2 is the same number as in the folder name Chapter_2_10103.
		assertEquals(2, bookChapters.getBookChapterByChapterId(10103).getChapterIndex());
		// book_chapter has its source_id column, which the download leaves empty
		assertEquals(2, DatabaseUtils.queryNumEntries(IDatabaseConnection.database, "book_chapter", "source_id is null"));
		assertEquals(3, folder("Blade of the Dawn_101/Chapter_0_10101").list().length);
		assertEquals(4, folder("Blade of the Dawn_101/Chapter_2_10103").list().length);
		// Chapter 2 was never ticked, so it has no folder yet.
		assertFalse(folder("Blade of the Dawn_101/Chapter_1_10102").exists());

		// download all adds the rest, each chapter once, and the next start fetches it
		service = queue(detail, chooser(detail), R.id.tvDownloadAll);
		// Only 10102 is added, while 10101 and 10103 stay listed once and still completed.
		assertEquals("10101:2:2/3 10103:2:3/4 10102:0:0/0", queued(101));
		download(service);
		assertEquals("10101:2:2/3 10103:2:3/4 10102:2:1/2", queued(101));
		assertEquals(2, folder("Blade of the Dawn_101/Chapter_1_10102").list().length);
		// Still one manga row: the second queue reused the book's row.
		assertEquals(1, downloads());
	}

	@Test
	public void downloadPastTheLimitAsksToBuy() throws Exception {
		Catalog catalog = catalog();
		String[] names = { "Blade of the Dawn", "Echoes of Aster", "Iron Harbor", "Moonlit Bakery" };
		for (String name : names) {
			BookDetail detail = openDetail(catalog, name);
			queue(detail, chooser(detail), R.id.tvDownloadAll);
		}
		// Four queued mangas reach the limit.
		assertEquals(4, downloads());
		// Moonlit Bakery, manga 102, has two chapters.
		assertEquals("10201:0:0/0 10202:0:0/0", queued(102));

		BookDetail fifth = openDetail(catalog, "Paper Knights");
		// The fifth manga gets the limit dialog instead of a queue.
		chooser(fifth).findViewById(R.id.tvDownloadAll).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(fifth.getString(R.string.message_max_download), text(dialog, R.id.tvMessage));
		assertEquals(4, downloads());
		// Nothing is queued for manga 105 and no manga row is added.
		assertEquals("", queued(105));
		dialog.findViewById(R.id.btnBuyNow).performClick();
		assertEquals(PurchaseActivity.class.getName(), shadowOf(fifth).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadingListsQueueAndChapterProgress() throws Exception {
		Catalog catalog = catalog();
		BookDetail blade = openDetail(catalog, "Blade of the Dawn");
		Intent service = queue(blade, chooser(blade), R.id.tvDownloadAll);
		BookDetail bakery = openDetail(catalog, "Moonlit Bakery");
		queue(bakery, chooser(bakery), R.id.tvDownloadAll);
		// the service part way through Chapter 2
		ChaperDownloadingDAO dao = new ChaperDownloadingDAO();
		// Fakes the service in the middle of a chapter: status 1, 2 pages, page index 0.
		dao.updateStatus(10102, 1);
		dao.updateChapterTotalPages(10102, 2);
		dao.updatePageDownloadedIndex(10102, 0);

		final ActivityController<Downloading> downloading = Robolectric.buildActivity(Downloading.class).setup();
		ListView list = rows((ListView) downloading.get().findViewById(R.id.listDownload));
		// One row per queued manga.
		assertEquals(2, list.getChildCount());
		assertEquals("BLADE OF THE DAWN", text(list.getChildAt(0), R.id.tv_titile));
		assertEquals("Ken Aoki 3", text(list.getChildAt(0), R.id.tv_author) + " " + text(list.getChildAt(0), R.id.tv_total_chapter));
		// paused, a recycled row shows its own manga's tick
		downloading.get().findViewById(R.id.download_button_pause).performClick();
		tickRowThenRecycleIt(downloading.get(), list);
		downloading.get().findViewById(R.id.btn_done).performClick();

		// Opens the chapter list of row 0, Blade of the Dawn.
		list.performItemClick(list.getChildAt(0), 0, 0);
		final ActivityController<DownloadingChapter> chapter = Robolectric.buildActivity(DownloadingChapter.class,
				shadowOf(downloading.get()).getNextStartedActivity()).setup();
		final DownloadingChapter screen = chapter.get();
		// The chapter list is filled after setup, so the test polls until its three rows appear.
		waitFor(() -> ((ListView) screen.findViewById(R.id.listDownload)).getAdapter().getCount() == 3);
		assertEquals("Blade of the Dawn", text(screen, R.id.title_bar));
		ListView chapters = rows((ListView) screen.findViewById(R.id.listDownload));
		assertEquals("Chapter 2", text(chapters.getChildAt(1), R.id.tv_name));
		assertEquals("Downloading", text(chapters.getChildAt(1), R.id.tvStatus));
		// Page index 0 of 2 pages is shown as 50 %.
		assertEquals("50 %", text(chapters.getChildAt(1), R.id.tvPercent));
		// A chapter that has not started shows no status.
		assertEquals("", text(chapters.getChildAt(0), R.id.tvStatus));

		// the screen is paused and resumed; the service runs; the 4 s refresh shows every chapter completed
		chapter.pause().resume();
		download(service);
		// Polls because the screen re-reads the progress only on its timed refresh.
		waitFor(() -> text(rows((ListView) screen.findViewById(R.id.listDownload)).getChildAt(0), R.id.tvStatus).equals("Completed"));
		chapters = rows((ListView) screen.findViewById(R.id.listDownload));
		for (int i = 0; i < 3; i++) {
			assertEquals("Completed", text(chapters.getChildAt(i), R.id.tvStatus));
			assertEquals("100 %", text(chapters.getChildAt(i), R.id.tvPercent));
		}

		// pause, tick, delete: the chapters go and the service restarts
		for (int round = 0; round < 2; round++) {
			// Pause mode shows the checkboxes. Round 0 deletes one chapter, and round 1 deletes
			// the two that are left.
			screen.findViewById(R.id.download_button_pause).performClick();
			chapters = rows((ListView) screen.findViewById(R.id.listDownload));
			for (int i = 0; i <= round; i++) {
				tick(chapters, i);
			}
			assertEquals((round + 1) + " Selected", text(screen, R.id.tv_selected));
			// Clearing lets the peek below see only the start caused by this delete.
			shadowOf(screen).clearStartedServices();
			screen.findViewById(R.id.btn_delete).performClick();
			waitFor(() -> shadowOf(screen).peekNextStartedService() != null);
		}
		// All three chapters of manga 101 are gone from the queue.
		assertEquals("", queued(101));
		chapter.pause().stop().destroy();

		// back on Downloading only the other manga is left; pause, tick and delete it
		downloading.pause().resume();
		list = rows((ListView) downloading.get().findViewById(R.id.listDownload));
		assertEquals(1, list.getChildCount());
		assertEquals("MOONLIT BAKERY", text(list.getChildAt(0), R.id.tv_titile));
		downloading.get().findViewById(R.id.download_button_pause).performClick();
		tick(rows(list), 0);
		downloading.get().findViewById(R.id.btn_delete).performClick();
		// The empty view appears once the last manga is deleted.
		waitFor(() -> downloading.get().findViewById(R.id.noDownloading).getVisibility() == View.VISIBLE);
		assertEquals("", queued(102));
	}

	@Test
	public void libraryDeletesChaptersWithTheFoldersTheDownloadMade() throws Exception {
		final ActivityController<Library> library = Robolectric.buildActivity(Library.class).setup();
		// With no downloads yet, Library opens on its empty view.
		waitFor(() -> library.get().findViewById(R.id.noLibrary).getVisibility() == View.VISIBLE);
		Catalog catalog = catalog();
		BookDetail blade = openDetail(catalog, "Blade of the Dawn");
		Dialog dialog = chooser(blade);
		tick((ListView) dialog.findViewById(R.id.lsChapter), 0);
		tick((ListView) dialog.findViewById(R.id.lsChapter), 2);
		// Chapter 3 and Chapter 1 are ticked, queued and fetched.
		download(queue(blade, dialog, R.id.library_button_done));
		BookDetail bakery = openDetail(catalog, "Moonlit Bakery");
		// a manga without authors is queued and listed all the same
		ApplicationParams.selectedManga.author.clear();
		download(queue(bakery, chooser(bakery), R.id.tvDownloadAll));
		BookChapterDAO bookChapters = new BookChapterDAO(RuntimeEnvironment.getApplication());
		// Both chapters of manga 102 are recorded as downloaded.
		assertEquals(2, bookChapters.getAllChapterDownloadByBookId(102).size());

		// the Library opened empty offers edit again
		library.pause().resume();
		// Resuming reloads the list; the test polls until both mangas are listed.
		waitFor(() -> ((ListView) library.get().findViewById(R.id.listFavorite)).getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, library.get().findViewById(R.id.library_button_edit).getVisibility());
		ListView list = rows((ListView) library.get().findViewById(R.id.listFavorite));
		assertEquals("BLADE OF THE DAWN", text(list.getChildAt(0), R.id.tv_titile));
		// Moonlit Bakery's cleared author list shows as empty text.
		assertEquals("", text(list.getChildAt(1), R.id.tv_author));
		assertEquals("2", text(list.getChildAt(1), R.id.tv_total_chapter));
		// a recycled row shows its own entry's tick
		library.get().findViewById(R.id.library_button_edit).performClick();
		tickRowThenRecycleIt(library.get(), list);
		library.get().findViewById(R.id.library_button_done).performClick();

		// library mode, its load finishing once the screen shows
		list = rows(list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		List<Runnable> load = new ArrayList<Runnable>();
		// AsyncTask work that BookDetail starts during setup is collected instead of run, and the
		// executor is restored right after.
		ShadowPausedAsyncTask.overrideExecutor(load::add);
		final BookDetail detail = Robolectric.buildActivity(BookDetail.class, shadowOf(library.get()).getNextStartedActivity()).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Running the captured load on its own thread after setup makes it finish once the screen
		// is showing.
		Thread worker = new Thread(load.get(0));
		worker.start();
		worker.join();
		waitFor(() -> ((ListView) detail.findViewById(R.id.list_chapter)).getAdapter().getCount() > 0);
		// The detail is read from the stored data of manga 101.
		assertEquals("Blade of the Dawn", detail.mangaResponse.mangaDetail.name);

		// only the downloaded chapters; edit and delete them with their folders
		detail.findViewById(R.id.btn_chapter).performClick();
		ListView chapters = rows((ListView) detail.findViewById(R.id.list_chapter));
		// Only Chapter 3 and Chapter 1, the downloaded ones, are listed.
		assertEquals(2, chapters.getChildCount());
		assertEquals("Chapter 3", text(chapters.getChildAt(0), R.id.tv_name));
		assertEquals("Chapter 1", text(chapters.getChildAt(1), R.id.tv_name));
		// In library mode the download button is hidden and chapter editing is offered.
		assertEquals(View.GONE, detail.findViewById(R.id.book_detail_download).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_detail_edit_chapter).getVisibility());
		// Folders in deletion order: each round deletes row 0, first Chapter 3 (index 2) and then
		// Chapter 1 (index 0).
		String[] folders = { "Blade of the Dawn_101/Chapter_2_10103", "Blade of the Dawn_101/Chapter_0_10101" };
		for (int round = 0; round < 2; round++) {
			assertTrue(folder(folders[round]).exists());
			detail.findViewById(R.id.btn_detail_edit_chapter).performClick();
			assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_detail_delete_chapter).getVisibility());
			tick(chapters = rows((ListView) detail.findViewById(R.id.list_chapter)), 0);
			// the row built again keeps its tick
			assertTrue(((CheckBox) chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.chkSelected)).isChecked());
			detail.findViewById(R.id.btn_detail_delete_chapter).performClick();
			final String gone = folders[round];
			// Each delete removes that chapter's folder.
			waitFor(() -> !folder(gone).exists());
		}
		// No downloaded chapters are left for manga 101.
		assertEquals(0, bookChapters.getAllChapterDownloadByBookId(101).size());
		// the last one gone removes the manga and leaves
		waitFor(() -> detail.isFinishing());
		// Only Moonlit Bakery is left in the download table.
		assertEquals(1, downloads());

		library.pause().resume();
		waitFor(() -> ((ListView) library.get().findViewById(R.id.listFavorite)).getAdapter().getCount() == 1);
		list = rows((ListView) library.get().findViewById(R.id.listFavorite));
		assertEquals("MOONLIT BAKERY", text(list.getChildAt(0), R.id.tv_titile));
		library.get().findViewById(R.id.library_button_edit).performClick();
		tick(rows(list), 0);
		assertEquals("1 Selected", text(library.get(), R.id.tv_selected));
		library.get().findViewById(R.id.library_button_delete).performClick();
		// Deleting the last manga empties the table and brings back the empty view.
		waitFor(() -> library.get().findViewById(R.id.noLibrary).getVisibility() == View.VISIBLE);
		assertEquals(0, downloads());
	}
}
