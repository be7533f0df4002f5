package com.elraro.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.elraro.event.OnImageZoomListener;

/**
 * A reader page that zooms by pinch or double tap and pans by drag, through the image matrix.
 * It acts only while the scale type is MATRIX; with any other scale type it is a plain ImageView.
 * Scale 1 is the image fitted inside the view; a new bitmap or a new size returns to it.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix matrix = new Matrix();
	private float saveScale = MIN_SCALE;
	private PointF last = new PointF();
	private Bitmap mBitmap;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private OnImageZoomListener onImageZoomListener;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(saveScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(saveScale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setOnImageZoomListener(OnImageZoomListener listener) {
		this.onImageZoomListener = listener;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
		zoomTo(MIN_SCALE);
	}

	/**
	 * Takes the bitmap off the view and recycles it. Only a bitmap given to setImageBitmap is
	 * recycled, never a resource's.
	 */
	public void cleanBitmap() {
		setImageDrawable(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		zoomTo(MIN_SCALE);
	}

	/**
	 * Zooms about the view's centre; scale is clamped to 1..3.
	 */
	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0)
			return;
		boolean wasZoomed = saveScale > MIN_SCALE;
		scale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));
		if (scale == MIN_SCALE) {
			// fit inside the view and centre
			float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
			matrix.setScale(fit, fit);
		} else {
			matrix.postScale(scale / saveScale, scale / saveScale, focusX, focusY);
		}
		saveScale = scale;
		float[] m = new float[9];
		matrix.getValues(m);
		matrix.postTranslate(fixTrans(m[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * m[Matrix.MSCALE_X]),
				fixTrans(m[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * m[Matrix.MSCALE_Y]));
		setImageMatrix(matrix);
		if (wasZoomed != (saveScale > MIN_SCALE) && onImageZoomListener != null) {
			onImageZoomListener.onImageZoom(saveScale > MIN_SCALE);
		}
	}

	/**
	 * The shift that centres content smaller than the view, or else keeps its edges outside it.
	 */
	private static float fixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize)
			return (viewSize - contentSize) / 2 - trans;
		if (trans > 0)
			return -trans;
		if (trans < viewSize - contentSize)
			return viewSize - contentSize - trans;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX || getDrawable() == null)
			return super.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// While zoomed the drag pans the image instead of scrolling the parent.
		if (saveScale > MIN_SCALE)
			getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// carry on from the finger that stays
				int i = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(i), event.getY(i));
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && saveScale > MIN_SCALE) {
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					zoomTo(saveScale);
				}
				last.set(event.getX(), event.getY());
				break;
		}
		return true;
	}
}
