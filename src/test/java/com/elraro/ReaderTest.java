package com.elraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.data.BookChapterDAO;
import com.elraro.data.MangaRecentDAO;
import com.elraro.data.ReadingLogDAO;
import com.elraro.entry.CatalogEntry;
import com.elraro.entry.DownloadResEntry;
import com.elraro.entry.MangaResponse;
import com.elraro.entry.RecentMangaDb;
import com.elraro.entry.SourceEntry;
import com.elraro.ui.imageview.TouchImageView;
import com.elraro.util.ApplicationParams;
import com.elraro.util.DefUrl;
import com.elraro.util.ReadingPageDownloadChapterAsync;
import com.elraro.util.Util;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reading, and the rules it rests on. */
public class ReaderTest extends AppTestBase {

	/** Loads a manga's detail from the server into selectedManga, as BookDetail does. */
	static void selectManga(int mangaId) throws Exception {
		InputStream in = new URL(DefUrl.URL_BOOK_DETAIL_GET + mangaId + ".json").openStream();
		ApplicationParams.selectedManga = new Gson().fromJson(new InputStreamReader(in), MangaResponse.class).mangaDetail;
		in.close();
	}

	/** Starts the reader as Recent does and waits for the page shown. */
	static ActivityController<ReaderViewPager> read(int chapterIndex, int page) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderViewPager.class);
		intent.putExtra("ChapterIndex", chapterIndex);
		intent.putExtra("PageRecentIndex", page);
		intent.putExtra("TotalChapter", ApplicationParams.selectedManga.chapters.size());
		ActivityController<ReaderViewPager> reader = Robolectric.buildActivity(ReaderViewPager.class, intent).setup();
		waitShown(ApplicationParams.selectedManga.chapters.get(chapterIndex).i, page + 1);
		return reader;
	}

	/** The colour of a page image on the server (each page is one colour). */
	static int colour(int chapterId, int page) throws Exception {
		InputStream in = new URL(DefUrl.SERVER + "/img/page/" + chapterId + "_" + page + ".png").openStream();
		int c = BitmapFactory.decodeStream(in).getPixel(0, 0);
		in.close();
		return c;
	}

	/** The image on the pager's current page, or on the list's first row. */
	static TouchImageView shownImage() {
		View row = null;
		if (ReaderViewPager.pager.getVisibility() == View.VISIBLE) {
			for (int k = 0; k < ReaderViewPager.pager.getChildCount(); k++) {
				if (Integer.valueOf(ReaderViewPager.pager.getCurrentItem()).equals(ReaderViewPager.pager.getChildAt(k).getTag()))
					row = ReaderViewPager.pager.getChildAt(k);
			}
		} else {
			// the top-down list sits beside the pager in frame_image
			ViewGroup frame = (ViewGroup) ReaderViewPager.pager.getParent();
			row = ((ViewGroup) frame.getChildAt(1)).getChildAt(0);
		}
		return (TouchImageView) row.findViewById(R.id.img_reader);
	}

	static void waitShown(int chapterId, int page) throws Exception {
		final int expected = colour(chapterId, page);
		waitFor(() -> colourOf(shownImage()) == expected);
	}

	static int colourOf(TouchImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** The manga's recent row as "chapter/page", null when there is none. */
	static String recent(int mangaId) {
		RecentMangaDb r = new MangaRecentDAO(RuntimeEnvironment.getApplication()).getMangaRecentByBookId(mangaId);
		return r == null ? null : r.getChapterRecentId() + "/" + r.getPageRecentIndex();
	}

	static int log(int chapterId) {
		return new ReadingLogDAO(RuntimeEnvironment.getApplication()).getStatusByChapterId(chapterId);
	}

	@Test
	public void chapterRowOpensTheReader() throws Exception {
		ApplicationParams.selectedSource = new SourceEntry();
		CatalogEntry catalog = new CatalogEntry();
		catalog.i = 101;
		catalog.n = "Blade of the Dawn";
		ApplicationParams.selectedCatalog = catalog;
		ActivityController<BookDetail> detail = Robolectric.buildActivity(BookDetail.class).setup();
		// the chapter list is in tab 2, which exists only once the detail has loaded
		final BookDetail screen = detail.get();
		waitFor(() -> ((ListView) screen.findViewById(R.id.list_chapter)).getAdapter().getCount() == 3);
		final ListView chapters = (ListView) screen.findViewById(R.id.list_chapter);
		// Newest first: the last row is chapter 1 (10101, 3 pages).
		chapters.performItemClick(null, 2, 0);
		detail.pause();
		ActivityController<ReaderViewPager> reader = Robolectric.buildActivity(ReaderViewPager.class,
				shadowOf(detail.get()).getNextStartedActivity()).setup();
		ReaderViewPager r = reader.get();
		waitShown(10101, 1);
		assertEquals("10101/0", recent(101));
		assertEquals(0, log(10101));

		// a swipe keeps the page it shows, not the one the pager builds beside it
		for (int k = 0; k < 4; k++)
			ReaderViewPager.pager.onTouchEvent(MotionEvent.obtain(0, 20 * k, k == 0 ? MotionEvent.ACTION_DOWN
					: k == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 300 - 80 * k, 100, 0));
		// the scroll ends, as the next frames would end it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ReaderViewPager.pager.computeScroll();
		ReaderViewPager.pager.computeScroll();
		waitShown(10101, 2);
		assertEquals("10101/1", recent(101));
		r.findViewById(R.id.btn_prev_page).performClick();
		waitShown(10101, 1);

		// forward and back
		r.findViewById(R.id.btn_next_page).performClick();
		waitShown(10101, 2);
		r.findViewById(R.id.btn_next_page).performClick();
		waitShown(10101, 3);
		r.findViewById(R.id.btn_prev_page).performClick();
		r.findViewById(R.id.btn_prev_page).performClick();
		waitShown(10101, 1);

		// zoomed, the pager takes no touch
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		shownImage().zoomTo(2f);
		assertFalse(ReaderViewPager.pager.onTouchEvent(down));
		shownImage().zoomTo(1f);
		assertTrue(ReaderViewPager.pager.onTouchEvent(down));

		// top-down: the pages in order in a list in the pager's place
		shadowOf(r).clickMenuItem(R.id.menu_read_top_down);
		waitShown(10101, 1);
		assertEquals(View.GONE, ReaderViewPager.pager.getVisibility());
		ViewGroup list = (ViewGroup) ((ViewGroup) ReaderViewPager.pager.getParent()).getChildAt(1);
		for (int p = 1; p <= 3; p++)
			assertEquals(colour(10101, p), colourOf((TouchImageView) list.getChildAt(p - 1).findViewById(R.id.img_reader)));
		// the rows built below the first keep it as the page read
		assertEquals("10101/0", recent(101));
		// right to left: page 1 is the pager's last item and "next" moves left
		shadowOf(r).clickMenuItem(R.id.menu_read_right);
		waitShown(10101, 1);
		assertEquals(2, ReaderViewPager.pager.getCurrentItem());
		r.findViewById(R.id.btn_next_page).performClick();
		waitShown(10101, 2);
		assertEquals(1, ReaderViewPager.pager.getCurrentItem());
		shadowOf(r).clickMenuItem(R.id.menu_read_left);
		waitShown(10101, 2);
		assertEquals(1, ReaderViewPager.pager.getCurrentItem());

		// next and previous chapter, within TotalChapter
		r.findViewById(R.id.btn_next_chapter).performClick();
		waitShown(10102, 1);
		r.findViewById(R.id.btn_next_chapter).performClick();
		waitShown(10103, 1);
		r.findViewById(R.id.btn_next_chapter).performClick();
		waitShown(10103, 1);
		r.findViewById(R.id.btn_back_chapter).performClick();
		waitShown(10102, 1);
		r.findViewById(R.id.btn_next_page).performClick();
		waitShown(10102, 2);
		reader.pause().stop().destroy();
		assertEquals("10102/1", recent(101));

		// back on BookDetail the chapters are marked
		detail.resume();
		waitFor(() -> "Read".equals(status(chapters, 2)));
		assertEquals("Read", status(chapters, 1));
		assertEquals("Reading", status(chapters, 0));
	}

	static String status(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_status)).getText().toString();
	}

	@Test
	public void pagesComeFromTheDownloadedChapterElseFromTheServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		selectManga(101);
		DownloadResEntry entry = new DownloadResEntry();
		entry.setMangaId(101);
		entry.setSourceId(0);
		entry.setChapterId(10101);
		entry.setChapterName("Chapter 1");
		entry.setMangaName("Blade of the Dawn");
		entry.setChapterIndex(0);
		// the database opens here first, not at once on the download's thread and this one
		final BookChapterDAO bookChapterDAO = new BookChapterDAO(RuntimeEnvironment.getApplication());
		ReadingPageDownloadChapterAsync.startDownload(RuntimeEnvironment.getApplication(), entry);
		waitFor(() -> bookChapterDAO.getBookChapterByChapterId(10101).getStatus() == 2);
		File book = Util.getBookCacheDir("/Blade of the Dawn_101/Chapter_0_10101");
		assertEquals(3, book.list().length);

		ActivityController<ReaderViewPager> reader = read(0, 0);
		reader.get().findViewById(R.id.btn_next_page).performClick();
		reader.get().findViewById(R.id.btn_next_page).performClick();
		waitShown(10101, 3);
		// nothing of the downloaded chapter was fetched again
		assertEquals(3, pageFiles(10101).size());
		for (File f : pageFiles(10101))
			assertEquals(book, f.getParentFile());

		reader.get().findViewById(R.id.btn_next_chapter).performClick();
		waitShown(10102, 1);
		assertFalse(pageFiles(10102).isEmpty());
		assertFalse(pageFiles(10102).get(0).getParentFile().equals(Util.getBookCacheDir("/Blade of the Dawn_101/Chapter_1_10102")));
	}

	/** Every page file of a chapter on the device. */
	static List<File> pageFiles(int chapterId) {
		List<File> found = new ArrayList<File>();
		collect(Environment.getExternalStorageDirectory(), chapterId + "_", found);
		collect(RuntimeEnvironment.getApplication().getCacheDir(), chapterId + "_", found);
		return found;
	}

	static void collect(File dir, String prefix, List<File> found) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				collect(f, prefix, found);
			else if (f.getName().startsWith(prefix))
				found.add(f);
		}
	}

	@Test
	public void recentKeepsTheMangaReadLatestUpToTheLimit() throws Exception {
		for (int mangaId : new int[] { 101, 102, 103, 101, 104 }) {
			selectManga(mangaId);
			read(0, 0).pause().stop().destroy();
		}
		// 102 was read longest ago and gave way
		assertEquals(3, new MangaRecentDAO(RuntimeEnvironment.getApplication()).getTotalRow());
		assertNull(recent(102));
		assertEquals("10101/0", recent(101));
		assertEquals("10301/0", recent(103));
		assertEquals("10401/0", recent(104));
	}

	@Test
	public void chapterIsReadingUntilItsLastPageIsShown() throws Exception {
		// 102: chapter 10201 has 2 pages, 10202 has 3
		selectManga(102);
		ActivityController<ReaderViewPager> reader = read(0, 0);
		ReaderViewPager r = reader.get();
		assertEquals(0, log(10201));
		shadowOf(r).clickMenuItem(R.id.menu_read_right);
		r.findViewById(R.id.btn_next_page).performClick();
		waitShown(10201, 2);
		assertEquals(1, log(10201));
		r.findViewById(R.id.btn_next_chapter).performClick();
		waitShown(10202, 1);
		assertEquals(0, log(10202));
		reader.pause().stop().destroy();
		// opening it again keeps it Read
		read(0, 0);
		assertEquals(1, log(10201));
	}
}
