/*
 * Single callback that receives the index of the newly selected tab.
 */
package com.elraro.ui;

public interface OnTabChangedListener {
    void onTabChanged(int selectedTab);
}
