/*
 * Keeps one Matrix as the whole transform of the picture. onSizeChanged resets it to the fitted
 * scale, the scale detector scales it around the fingers' focus, and single-finger moves translate
 * it. Every change ends in keepInView, which corrects the position and hands the matrix to the
 * view. The zoom field tracks the scale relative to the fit, so 1 means fitted.
 */
package com.norlavik.ptchsmartapp;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture first fits the view, then zooms with two fingers (up to setMaxZoom
 * times the fitted size, never below it) and pans with one, never leaving an empty edge.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float maxZoom = 3f;
	private float zoom = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so zoom stays within 1..maxZoom. At zoom 2.5 with maxZoom 3, a
				// factor of 1.5 becomes min(1.2, 1.5) = 1.2, giving zoom 3. At zoom 1.2, a factor
				// of 0.5 becomes max(0.83, 0.5), giving zoom 1.
				float factor = Math.max(1f / zoom, Math.min(maxZoom / zoom, detector.getScaleFactor()));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	public void setMaxZoom(float max) {
		maxZoom = max;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float fit = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
		matrix.setScale(fit, fit);
		zoom = 1f;
		keepInView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			keepInView();
		}
		// Updated on every event, DOWN included, so the first move pans from where the finger
		// landed and not from the last gesture.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/** Centres the picture where it is smaller than the view, else keeps its edges outside the view's. */
	private void keepInView() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, float size) {
		// In a view 100 wide, a picture spanning 10..70 fits and moves by 10 to 20..80. One
		// spanning 30..230 moves by -30, and one spanning -150..50 moves by 50 to -100..100.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
