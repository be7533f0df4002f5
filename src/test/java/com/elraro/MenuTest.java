/*
 * Opens each menu screen in turn and checks the slide menu that its logo toggles. Each check
 * covers the menu and its overlay showing and hiding, the highlight on the current screen's row,
 * and a row tap starting the next screen. SCREENS ties a screen to its row by index, so its order
 * must match the menu. menuRows runs pending main-looper work and lays the list out before rows
 * are read. A second test closes the menu with an overlay touch and taps a row on a screen brought
 * back to the front.
 */
package com.elraro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The slide menu that the logo of each menu screen opens and closes.
 */
public class MenuTest extends AppTestBase {

	/** The menu screens, in the order of their menu rows. */
	@SuppressWarnings("unchecked")
	static final Class<? extends MainActivity>[] SCREENS = new Class[] { Catalog.class, Favorite.class, Library.class, Recent.class,
			Downloading.class, Setting.class, PurchaseActivity.class };

	/** The menu's rows as laid out on the screen. */
	static ListView menuRows(MainActivity screen) {
		// Pending posts on the main looper run first, so the menu's rows are in place before
		// layout.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) screen.findViewById(R.id.listMenu);
		rows.measure(0, 0);
		// A 4000-pixel height is tall enough for all seven rows to be created as children.
		rows.layout(0, 0, 480, 4000);
		return rows;
	}

	static int color(View row) {
		// The cast fails if a row's background is not a plain colour drawable.
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void logoTogglesMenuAndRowOpensScreen() throws Exception {
		for (int s = 0; s < SCREENS.length; s++) {
			final MainActivity screen = Robolectric.buildActivity(SCREENS[s]).setup().get();
			// Catalog's list fills in asynchronously, so the test waits for it before touching the
			// menu.
			if (screen instanceof Catalog) {
				waitFor(() -> ((ListView) screen.findViewById(R.id.listCatalogNew)).getAdapter().getCount() > 0);
			}
			View menu = screen.findViewById(R.id.mainMenu);
			View overlay = screen.findViewById(R.id.contentOverlay);
			View logo = screen.findViewById(R.id.logo);
			// The hover colour is read from the same drawable the rows use, so highlighted rows
			// compare equal by colour.
			int hover = ((ColorDrawable) screen.getResources().getDrawable(R.drawable.menu_cell_hover)).getColor();
			logo.performClick();
			assertEquals(View.VISIBLE, menu.getVisibility());
			assertEquals(View.VISIBLE, overlay.getVisibility());
			ListView rows = menuRows(screen);
			// Seven rows, one per entry in SCREENS.
			assertEquals(7, rows.getChildCount());
			for (int r = 0; r < 7; r++) {
				// every row shows while unpaid; only the current screen's row is highlighted
				assertEquals(View.VISIBLE, rows.getChildAt(r).getVisibility());
				assertEquals(SCREENS[s].getSimpleName() + " row " + r, r == s, color(rows.getChildAt(r)) == hover);
			}
			logo.performClick();
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(View.GONE, overlay.getVisibility());

			// a tap on the next screen's row opens it and closes the menu
			logo.performClick();
			rows = menuRows(screen);
			// The last screen wraps round to the first: for s = 6, target = (6 + 1) % 7 = 0, which
			// is Catalog.
			int target = (s + 1) % SCREENS.length;
			rows.performItemClick(rows.getChildAt(target), target, 0);
			// The row tap starts the target screen, checked by class name on the recorded intent.
			assertEquals(SCREENS[target].getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(View.GONE, overlay.getVisibility());
		}
	}

	@Test
	public void overlayTouchClosesMenuAndRowTapClosesScreenBroughtToFront() throws Exception {
		// Library is set up and paused, then Recent is set up and paused, before Library is
		// resumed.
		ActivityController<Library> library = Robolectric.buildActivity(Library.class).setup();
		library.pause();
		ActivityController<Recent> recent = Robolectric.buildActivity(Recent.class).setup();
		recent.pause();
		// Recent's menu brings Library back to the front
		Library screen = library.resume().get();
		View menu = screen.findViewById(R.id.mainMenu);
		screen.findViewById(R.id.logo).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		long now = SystemClock.uptimeMillis();
		View overlay = screen.findViewById(R.id.contentOverlay);
		// ACTION_DOWN alone leaves the menu open; only the following ACTION_UP closes it.
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, menu.getVisibility());
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.GONE, overlay.getVisibility());

		screen.findViewById(R.id.logo).performClick();
		ListView rows = menuRows(screen);
		// Row 4 is Downloading, by SCREENS order.
		rows.performItemClick(rows.getChildAt(4), 4, 0);
		assertEquals(Downloading.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, menu.getVisibility());
	}
}
