package com.elraro.ui;

public interface SlideMenuInterface {
    /**
     * Receives the id of the clicked slide menu item.
     */
    public static interface OnSlideMenuItemClickListener {
        public void onSlideMenuItemClick(int itemId);
    }
	
}
