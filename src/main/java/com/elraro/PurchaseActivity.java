/*
 * Offers two ways to unlock the paid version, each reported back by a toast when it fails. Buying
 * calls StoreBilling.purchase and, on true, runs RestoreVersion.restoreVersion to record the
 * purchase and lift the item limits before the screen closes. Restoring only asks the store
 * through restoreVersion. The header and slide menu are wired the same way as on the other menu
 * screens.
 */
package com.elraro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import billing.StoreBilling;

import com.elraro.ui.MainMenu;

public class PurchaseActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
		logo = (ImageView) findViewById(R.id.logo);
		// The logo toggles the slide menu through menuMeowClick, not through this class's onClick.
		logo.setOnClickListener(menuMeowClick);
		mainMenu = (MainMenu) findViewById(R.id.mainMenu);
		boxBody = (RelativeLayout) findViewById(R.id.boxBody);
		contentViewOverlay = (RelativeLayout) findViewById(R.id.contentOverlay);
		// Must come after contentViewOverlay is assigned, since the binding sets a listener on
		// that field.
		bindContentViewOverlayOnTouchWhenMenuOpened();
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
		tvTitleBar.setText(R.string.menu_purchase);

		((Button) findViewById(R.id.btnBuyVersion)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false return leaves the stored purchase flags untouched; only the market
				// message is shown.
				if (StoreBilling.purchase()) {
					RestoreVersion.restoreVersion(PurchaseActivity.this);
					finish();
				} else {
					Toast.makeText(PurchaseActivity.this, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
				}
			}
		});
		((Button) findViewById(R.id.btnRestoreVersion)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false return still writes HAS_USER_PAID as false, but the item limits are left
				// as they were.
				if (RestoreVersion.restoreVersion(PurchaseActivity.this)) {
					finish();
				} else {
					Toast.makeText(PurchaseActivity.this, R.string.message_no_purchase, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the shared menu that this screen is current; Setting uses 5.
		menuItemSelected = 6;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Returning to this screen later shows it with the menu shut and the body back at offset
		// 0.
		closeMenu();
	}
}
