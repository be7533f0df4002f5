/*
 * Classifies a fling into one of four directions using fixed thresholds and forwards it to an
 * optional OnSwipeListener, given in the constructor or set later; with no listener nothing is
 * reported.
 */
package com.elraro;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener{

	/**
	 * Compared against raw MotionEvent coordinates, so these are pixels, not density-scaled
	 * values.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;

	private static final int SWIPE_MAX_OFF_PATH = 250;

	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	OnSwipeListener listener;
	public void setOnSwipeListener(OnSwipeListener listener) {
		this.listener = listener;
	}
	
	public CustomGestureDetector() {
	}
	
	public CustomGestureDetector(OnSwipeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
	            // A fling that drifts more than 250 px vertically produces no callback.
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;

	            // right to left swipe
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	             if(listener != null){
	            	 listener.onSwipeRight();
	             }
	             
	            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	if(listener != null){
	            		listener.onSwipeLeft();
	            	}
	            }

	            // A fling inside both path limits can fire one horizontal and one vertical
	            // callback; horizontal travel over 250 skips the vertical test.
	            if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
	                return false;

	            // bottom to top swipe
	            if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	             if(listener != null){
	            	 listener.onSwipeUp();
	             }
	            }  else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	             if(listener != null){
	            	 listener.onSwipeDown();
	             }
	            }

	        // SimpleOnGestureListener's default returns false, so every path here returns false.
	        return super.onFling(e1, e2, velocityX, velocityY);
	}
	

	public interface OnSwipeListener{
		public void onSwipeUp();
		public void onSwipeLeft();
		public void onSwipeDown();
		public void onSwipeRight();
	}
}
