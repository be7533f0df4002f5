/*
 * Feeds every touch event to a supplied GestureDetector before normal dispatch, so gestures are
 * seen even when a child consumes the touch; setGestureDetector must be called before the first
 * touch.
 */
package com.elraro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ContainFrameLayout extends FrameLayout {

	private GestureDetector mGesture;

	public ContainFrameLayout(Context context) {
		super(context);
	}

	public ContainFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContainFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gd) {
		
		mGesture = gd;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGesture.onTouchEvent(event);
		// Returning true claims the touch stream, so later events of the gesture keep arriving.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
         mGesture.onTouchEvent(ev);
         return super.dispatchTouchEvent(ev);

	}

}
