package com.elraro.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The reader's pager. While deactivated (a page is zoomed) it takes no touch, so the zoomed image
 * gets the pan instead of a swipe. setCurrentItem still works.
 */
public class ReaderPager extends ViewPager {

	private boolean isActive = true;

	public ReaderPager(Context context) {
		super(context);
	}

	public ReaderPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void activate() {
		isActive = true;
	}

	public void deactivate() {
		isActive = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isActive) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isActive) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
