package com.elraro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraro.ui.MainMenu;

/**
 * Base screen: the header bar fields and the slide menu that the logo opens and closes.
 * Subclasses assign the fields after setContentView; those that hide them leave these null.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	public static int menuItemSelected = 0;
	/** The visible screen, whose menu MainMenu closes after a click. */
	public static MainActivity mInstane;

	ImageView logo;
	TextView tvTitleBar;
	ImageView btn_narrow;
	MainMenu mainMenu;
	RelativeLayout boxBody;
	RelativeLayout contentViewOverlay;
	ImageButton btnSearch;
	ImageButton btnMore;
	ImageButton btnEdit;
	ImageButton btnPauseStart;

	boolean isMenuOpened = false;

	View.OnClickListener menuMeowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isMenuOpened) {
				closeMenu();
			} else {
				openMenu();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstane = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mInstane = this;
	}

	private void openMenu() {
		if (mainMenu == null || boxBody == null) {
			return;
		}
		mainMenu.showMenu();
		mainMenu.setVisibility(View.VISIBLE);
		boxBody.setTranslationX(mainMenu.getLayoutParams().width);
		if (contentViewOverlay != null) {
			contentViewOverlay.setVisibility(View.VISIBLE);
		}
		isMenuOpened = true;
	}

	public void closeMenu() {
		if (mainMenu == null || boxBody == null) {
			return;
		}
		mainMenu.setVisibility(View.GONE);
		boxBody.setTranslationX(0);
		if (contentViewOverlay != null) {
			contentViewOverlay.setVisibility(View.GONE);
		}
		isMenuOpened = false;
	}

	/**
	 * A touch on the overlay, which covers the content only while the menu is open, closes the menu.
	 */
	void bindContentViewOverlayOnTouchWhenMenuOpened() {
		contentViewOverlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					closeMenu();
				}
				return true;
			}
		});
	}

	/** Subclasses handle their own ids; the logo of a menu screen goes through menuMeowClick. */
	@Override
	public void onClick(View v) {
	}
}
