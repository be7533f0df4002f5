/*
 * Checks the Setting and PurchaseActivity screens and the paid flag they share with Catalog. The
 * paid answer comes from StoreBilling.setPaid and is saved as HAS_USER_PAID in shared preferences.
 * Catalog and PurchaseActivity both read it, and the static limits in ApplicationParams follow it.
 * The helpers seed tables directly through IDatabaseConnection.database. startCatalog waits for
 * both the catalog list and the saved answer before a test goes on. favoriteAndDownloadGoThrough
 * tells a save from a purchase request by counting rows before and after the taps.
 */
package com.elraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import billing.StoreBilling;

import com.elraro.data.IDatabaseConnection;
import com.elraro.util.ApplicationParams;
import com.elraro.util.Def;
import com.elraro.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Settings and Purchase, then the rule that unpaid keeps the limits and paid lifts them.
 */
public class SettingPurchaseTest extends AppTestBase {

	/**
	 * These are the seven tables that reset must leave empty.
	 */
	static final String[] TABLES = { "book_chapter", "book_favorite", "chapter_downloading", "manga_download",
			"manga_downloading", "manga_recent", "reading_log" };

	static SQLiteDatabase db() {
		// The shared connection is opened before the static database field is read.
		IDatabaseConnection.createDBInstance(RuntimeEnvironment.getApplication());
		return IDatabaseConnection.database;
	}

	/** Adds rows to a table, every column but _id set to 1. */
	static void addRows(String table, int count) {
		ContentValues row = new ContentValues();
		Cursor c = db().rawQuery("pragma table_info(" + table + ")", null);
		while (c.moveToNext()) {
			if (!c.getString(1).equals("_id")) {
				row.put(c.getString(1), 1);
			}
		}
		c.close();
		for (int i = 0; i < count; i++) {
			db().insertOrThrow(table, null, row);
		}
	}

	static long rows(String table) {
		return DatabaseUtils.queryNumEntries(db(), table);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE);
	}

	/** Starts Catalog and waits until its lists are loaded and its purchase check has answered. */
	static ActivityController<Catalog> startCatalog() throws Exception {
		// Waits on contains, not the value, so both a paid and an unpaid answer end the wait.
		ActivityController<Catalog> controller = Robolectric.buildActivity(Catalog.class).setup();
		final Catalog catalog = controller.get();
		waitFor(() -> ((ListView) catalog.findViewById(R.id.listCatalogNew)).getAdapter().getCount() > 0
				&& prefs().contains("HAS_USER_PAID"));
		return controller;
	}

	static String toast(int id) {
		// Returns the string for a resource id, compared with the latest toast text.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void settingsShowStorageAndSendRateAboutReset() throws Exception {
		File cached = new File(Util.getCacheDir(), "cached.bin");
		RandomAccessFile file = new RandomAccessFile(cached, "rw");
		// 3 × 512 × 1024 = 1,572,864 bytes, which is 1.5 × 1024 × 1024 and shows as "1.50 MB".
		file.setLength(3 * 512 * 1024);
		file.close();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals("1.50 MB", ((TextView) setting.findViewById(R.id.tvLocalSize)).getText().toString());

		setting.findViewById(R.id.boxSendFeedBack).performClick();
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Feedback starts a chooser that wraps a mail-type ACTION_SEND.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		setting.findViewById(R.id.boxGotoAppReview).performClick();
		Intent market = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.elraro"), market.getData());
		// no store on the phone
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		setting.findViewById(R.id.boxGotoAppReview).performClick();
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertEquals(toast(R.string.couldnt_launch_market), ShadowToast.getTextOfLatestToast());

		setting.findViewById(R.id.boxAboutUs).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// reset: every table emptied, caches deleted, the running Catalog replaced by a fresh one
		Catalog oldCatalog = startCatalog().get();
		for (String table : TABLES) {
			addRows(table, 2);
		}
		File internal = new File(setting.getCacheDir(), "cached.bin");
		internal.createNewFile();
		// The assertions follow the click directly, so the emptying and deleting finish within it.
		setting.findViewById(R.id.boxResetApp).performClick();
		for (String table : TABLES) {
			assertEquals(table, 0, rows(table));
		}
		assertFalse(cached.exists());
		assertFalse(internal.exists());
		assertTrue(oldCatalog.isFinishing());
		assertTrue(setting.isFinishing());
		Intent restart = shadowOf(setting).getNextStartedActivity();
		assertEquals(Catalog.class.getName(), restart.getComponent().getClassName());
		final Catalog fresh = Robolectric.buildActivity(Catalog.class, restart).setup().get();
		// The new Catalog loads six entries into its All list.
		waitFor(() -> ((ListView) fresh.findViewById(R.id.listCatalogAll)).getAdapter().getCount() == 6);
	}

	@Test
	public void unpaidStoreKeepsAdsAndLimits() throws Exception {
		Catalog catalog = startCatalog().get();
		// The default passed is true, so false means the unpaid answer was actually saved.
		assertFalse(prefs().getBoolean("HAS_USER_PAID", true));
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.adView).getVisibility());

		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		// Buying with no market toasts couldnt_launch_market. Restoring finds no purchase, and the
		// screen stays open.
		purchase.findViewById(R.id.btnBuyVersion).performClick();
		assertEquals(toast(R.string.couldnt_launch_market), ShadowToast.getTextOfLatestToast());
		purchase.findViewById(R.id.btnRestoreVersion).performClick();
		assertEquals(toast(R.string.message_no_purchase), ShadowToast.getTextOfLatestToast());
		assertFalse(purchase.isFinishing());
		assertFalse(prefs().getBoolean("HAS_USER_PAID", true));
		// The unpaid limits are 4 downloads, 3 favorites and 3 recents.
		assertEquals(4, ApplicationParams.maxDownloadItem);
		assertEquals(3, ApplicationParams.totalFavoriteItem);
		assertEquals(3, ApplicationParams.totalRecentItem);
	}

	@Test
	public void paidStoreHidesAdsAndPurchaseRowAndLiftsLimits() throws Exception {
		// bought earlier: Catalog's own check at start finds it and hides the ad
		StoreBilling.setPaid(true);
		final Catalog first = startCatalog().get();
		// The ad can hide after the saved answer is in, so the test waits for it.
		waitFor(() -> first.findViewById(R.id.adView).getVisibility() == View.GONE);
		assertTrue(prefs().getBoolean("HAS_USER_PAID", false));
		first.findViewById(R.id.logo).performClick();
		ListView rows = MenuTest.menuRows(first);
		// Row 5 (Setting) stays and row 6 (PurchaseActivity) is hidden.
		assertEquals(View.VISIBLE, rows.getChildAt(5).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(6).getVisibility());
		// Paid lifts each limit to Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, ApplicationParams.maxDownloadItem);
		assertEquals(Integer.MAX_VALUE, ApplicationParams.totalFavoriteItem);
		assertEquals(Integer.MAX_VALUE, ApplicationParams.totalRecentItem);
	}

	@Test
	public void buyingLiftsTheLimitsThatHeldWhileUnpaid() throws Exception {
		// The seeded rows sit exactly at the unpaid limits, so the next favorite and download are
		// both refused.
		addRows("book_favorite", 3);
		addRows("manga_download", 4);
		ActivityController<Catalog> catalog = startCatalog();
		assertFalse(favoriteAndDownloadGoThrough(catalog.get(), 0));

		// Catalog is paused while the purchase succeeds, so its resume has to apply the new
		// answer.
		catalog.pause();
		StoreBilling.setPaid(true);
		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		purchase.findViewById(R.id.btnBuyVersion).performClick();
		// A successful buy closes PurchaseActivity and saves the paid flag.
		assertTrue(purchase.isFinishing());
		assertTrue(prefs().getBoolean("HAS_USER_PAID", false));
		catalog.resume();
		assertEquals(View.GONE, catalog.get().findViewById(R.id.adView).getVisibility());
		assertTrue(favoriteAndDownloadGoThrough(catalog.get(), 1));

		// a later start keeps them lifted from the saved answer
		ApplicationParams.maxDownloadItem = 4;
		// The statics are put back to the unpaid values, so a pass below means the new Catalog
		// lifted them again.
		ApplicationParams.totalFavoriteItem = 3;
		ApplicationParams.totalRecentItem = 3;
		assertTrue(favoriteAndDownloadGoThrough(startCatalog().get(), 2));
	}

	/**
	 * Opens a row of Catalog in BookDetail, taps the heart and downloads all chapters; true
	 * when both were saved, false when both showed the purchase request instead.
	 */
	static boolean favoriteAndDownloadGoThrough(Catalog catalog, int row) throws Exception {
		// Row counts are taken first, and a save is exactly one more row.
		long favorites = rows("book_favorite");
		long downloads = rows("manga_download");
		ListView list = (ListView) catalog.findViewById(R.id.listCatalogAll);
		list.performItemClick(list.getChildAt(row), row, 0);
		Intent detail = shadowOf(catalog).getNextStartedActivity();
		final BookDetail book = Robolectric.buildActivity(BookDetail.class, detail).setup().get();
		waitFor(() -> book.findViewById(R.id.img_link_favorite) != null);
		// The latest dialog is kept, so a refused favorite shows up as a new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		book.findViewById(R.id.img_link_favorite).performClick();
		boolean favoriteSaved = rows("book_favorite") == favorites + 1;
		// the purchase request shows instead of a save
		assertEquals(favoriteSaved, ShadowDialog.getLatestDialog() == before);
		if (!favoriteSaved) {
			// The refusal is the purchase request, which has a btnBuyNow. It is dismissed so the
			// download step sees its own dialog.
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnBuyNow) != null);
			ShadowDialog.getLatestDialog().dismiss();
		}
		book.findViewById(R.id.book_detail_download).performClick();
		// The download menu is a dialog, and tvDownloadAll asks for every chapter.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDownloadAll).performClick();
		boolean downloadSaved = rows("manga_download") == downloads + 1;
		if (downloadSaved) {
			// After a saved download, the download dialog closes, possibly later, so the test
			// waits.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} else {
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnBuyNow) != null);
			ShadowDialog.getLatestDialog().dismiss();
		}
		// A favorite and a download must both go through or both be refused.
		assertEquals(favoriteSaved, downloadSaved);
		return favoriteSaved;
	}
}
