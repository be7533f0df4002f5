/*
 * A LinearLayout that inflates main_menu into itself and fills its listMenu with entries read from
 * the R.menu.main resource. parseXml walks that XML with a pull parser and builds a SlideMenuItem
 * from the android:id, android:icon and android:title of each item tag. showMenu binds the list to
 * a MainMenuAdapter and listens for clicks. A click stores the position in
 * MainActivity.menuItemSelected, starts the activity matched to the item's id, and closes the menu
 * through MainActivity.mInstane. Only the constructor that takes an AttributeSet calls showMenu,
 * so with the other one the list stays empty until showMenu is called.
 */
package com.elraro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elraro.Catalog;
import com.elraro.Downloading;
import com.elraro.Favorite;
import com.elraro.Library;
import com.elraro.MainActivity;
import com.elraro.PurchaseActivity;
import com.elraro.R;
import com.elraro.Recent;
import com.elraro.Setting;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class MainMenu extends LinearLayout implements AdapterView.OnItemClickListener {
	/**
	 * Stays null here and is passed to MainMenuAdapter as it is.
	 */
	private Typeface font = null;
	private Context act;
	View view;
	private ListView listMenu;
	private List<SlideMenuItem> menuItems;

	public MainMenu(Context context) {
		super(context);
		act = context;
		LayoutInflater li = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try{
			// If inflation throws, view stays null and the lookup in showMenu fails inside its own
			// catch.
			view = li.inflate(R.layout.main_menu, this, true);
		}catch(Exception ex){
			
		}
		
	}

	public MainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = context;
		LayoutInflater li = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try{
			view = li.inflate(R.layout.main_menu, this, true);
		}catch(Exception ex){
			
		}
		showMenu();
	}

	public void showMenu() {

		try {
			parseXml(R.menu.main);
			listMenu = (ListView) view.findViewById(R.id.listMenu);
			MainMenuAdapter adapter = new MainMenuAdapter(act, menuItems, font);
			listMenu.setAdapter(adapter);
			listMenu.setOnItemClickListener(this);
		} catch (Exception e) {

		}
	}

	private void parseXml(int menu) {

		// Each call replaces menuItems with a new list, and a menu id of 0 leaves it empty.
		menuItems = new ArrayList<SlideMenuItem>();
		if (menu != 0) {
			XmlResourceParser xpp = null;
			try {
				Resources res = act.getResources();
				xpp = res.getXml(menu);
				// Reads the first event, then loops over events until END_DOCUMENT.
				xpp.next();
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("item")) {
							String textId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
							String iconId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
							String resId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
							SlideMenuItem item = new SlideMenuItem();
							// Reference attributes read as '@' followed by the numeric id, so
							// removing '@' gives the id. An item with no id throws here, which
							// ends the parse but keeps the items already added.
							item.setId(Integer.valueOf(resId.replace("@", "")));
							if (iconId != null)
								item.setIcon(act.getResources().getDrawable(Integer.valueOf(iconId.replace("@", ""))));
							item.setLabel(resourceIdToString(textId));
							menuItems.add(item);
						}
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (xpp != null)
					xpp.close();
			}
		}
	}

	/**
	 * A title without '@' is used as literal text.
	 */
	private String resourceIdToString(String id) {
		if (id.contains("@")) {
			String s = id.replace("@", "");
			return act.getResources().getString(Integer.valueOf(s));
		} else {
			return id;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		Intent i = null;

		// position indexes menuItems, the same list the adapter was built from, so rows and items
		// line up.
		MainActivity.menuItemSelected = position;
		// An id with no matching case starts nothing, but the menu still closes.
		switch (menuItems.get(position).getId()) {
			case R.id.menu_catalog:
				i = new Intent(act, Catalog.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				act.startActivity(i);
				break;
			case R.id.menu_favorite:
				i = new Intent(act, Favorite.class);
				act.startActivity(i);
				break;
			case R.id.menu_library:
				i = new Intent(act, Library.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				act.startActivity(i);
				break;
			case R.id.menu_recent:
				i = new Intent(act, Recent.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				act.startActivity(i);

				break;
			case R.id.menu_downloading:
				i = new Intent(act, Downloading.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				act.startActivity(i);
				break;
			case R.id.menu_setting:
				i = new Intent(act, Setting.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				act.startActivity(i);
				break;
			case R.id.menu_purchase:
			i = new Intent(act, PurchaseActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			act.startActivity(i);
			break;
		}

		// Runs after every click, whichever activity was started.
		MainActivity.mInstane.closeMenu();
	}

}
