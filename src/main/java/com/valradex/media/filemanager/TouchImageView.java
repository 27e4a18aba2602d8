/*
 * Shows its drawable through its own matrix and keeps the zoom in scale, measured against a
 * centred fit. fitImage rebuilds that fit and resets scale to 1 whenever the drawable or the view
 * size changes. A pinch multiplies scale about its focus point within 1 to MAX_SCALE, and a
 * one-finger move pans while zoomed. Each change ends in fixTranslation. canScrollHorizontally
 * tells a parent pager whether the zoomed image can still move in that direction.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// Pinch to zoom, drag to pan a zoomed image; a tap goes to the OnClickListener
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private Matrix matrix = new Matrix();
	private float scale = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX is needed for setImageMatrix to place the image.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so scale stays within 1 to MAX_SCALE: at scale 3 a factor of 2
				// becomes 4/3 and lands on 4; at scale 1.2 a factor of 0.5 becomes 1/1.2 and lands
				// on 1.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits once the view has a real size; before layout its width and height are 0.
		fitImage();
	}

	// Unzoomed: the whole image centred in the view
	private void fitImage() {
		if (getDrawable() == null) return;
		scale = 1f;
		matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	private RectF getImageRect() {
		RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	// Centres the image where it is smaller than the view, else keeps its edges at the view's edges
	private void fixTranslation() {
		RectF rect = getImageRect();
		float dx = 0, dy = 0;
		// Example: a view 1080 wide and an image 540 wide with left 100 give dx 170, which puts
		// left at 270.
		if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
		else if (rect.left > 0) dx = -rect.left;
		else if (rect.right < getWidth()) dx = getWidth() - rect.right;
		if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
		else if (rect.top > 0) dy = -rect.top;
		else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	// CustomViewPager (ViewPager.canScroll) asks this before turning the page
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (scale <= 1f) return false;
		RectF rect = getImageRect();
		// The one-pixel slack keeps rounding from holding the page once an edge is reached; a
		// negative direction asks about the left edge.
		return direction < 0 ? rect.left < -1f : rect.right > getWidth() + 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed before the drawable check, so a tap still clicks when there is no image.
		gestureDetector.onTouchEvent(event);
		if (getDrawable() == null) return true;
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// a pinch: keep the pager from taking the gesture
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When one of two pointers lifts, the one that stays becomes the pan origin, so
				// the image doesn't jump.
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
			case MotionEvent.ACTION_MOVE:
				if (scale > 1f && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					fixTranslation();
				}
				// Updated even while pinching, so the first pan step after a pinch starts from
				// where the finger is now.
				lastX = event.getX();
				lastY = event.getY();
				break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
