package com.elraro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import billing.StoreBilling;
import contentserver.ContentServer;

import com.elraro.data.IDatabaseConnection;
import com.elraro.util.ApplicationParams;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the content server's replacement once and points the app's server setting at it before
 * DefUrl is loaded; gives every test a fresh database, fresh statics and an unpaid store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final ContentServer server = ContentServer.start(0);

	static {
		System.setProperty("elraro.server", server.getBaseUrl());
	}

	@Before
	public void freshState() {
		IDatabaseConnection.dbHelper = null;
		IDatabaseConnection.database = null;
		ApplicationParams.selectedSource = null;
		ApplicationParams.selectedCatalog = null;
		ApplicationParams.selectedManga = null;
		ApplicationParams.categoryTab1Entries = null;
		ApplicationParams.categoryTab2Entries = null;
		ApplicationParams.categoryTab3Entries = null;
		ApplicationParams.genresFilter.clear();
		ApplicationParams.selectedCatalogStatus = 0;
		ApplicationParams.maxDownloadItem = 4;
		ApplicationParams.totalFavoriteItem = 3;
		ApplicationParams.totalRecentItem = 3;
		ApplicationParams.maxFilterItemSelected = 5;
		ApplicationParams.defaultSource = "Elraro English";
		ReaderViewPager.isRightToLeft = false;
		ReaderViewPager.isTopDown = false;
		MainActivity.menuItemSelected = 0;
		StoreBilling.setPaid(false);
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// not ready yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
