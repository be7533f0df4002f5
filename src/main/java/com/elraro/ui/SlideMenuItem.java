package com.elraro.ui;

import android.graphics.drawable.Drawable;

/**
 * One row of the slide menu, read from an item of R.menu.main.
 */
public class SlideMenuItem {

	private int id;
	private Drawable icon;
	private String label;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
