package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

public class TransportationInfoTest extends AppTest {

	private static float scale(TouchImageView map) {
		return matrix(map)[Matrix.MSCALE_X];
	}

	private static float[] matrix(TouchImageView map) {
		float[] values = new float[9];
		map.getImageMatrix().getValues(values);
		return values;
	}

	/** Two fingers about the middle of the view, their gap going from one width to another. */
	private static void pinch(TouchImageView map, float from, float to) {
		float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		for (int step = 0; step <= 10; step++) {
			float half = (from + (to - from) * step / 10f) / 2;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = cx - half;
			at[0].y = cy;
			at[1].x = cx + half;
			at[1].y = cy;
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			if (step == 0) {
				map.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
			}
			map.onTouchEvent(MotionEvent.obtain(down, down + step * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void theMapFitsTheScreenAndZoomsUpToFourTimes() {
		TransportationInfoActivity screen = open(TransportationInfoActivity.class, new Intent());
		TouchImageView map = (TouchImageView) screen.findViewById(R.id.trans_map);
		assertTrue(map.getWidth() > 0);
		assertEquals(R.drawable.ptchcarmap, org.robolectric.Shadows.shadowOf(map.getDrawable()).getCreatedFromResId());
		float fit = scale(map);
		assertEquals(Math.min(map.getWidth() / 320f, map.getHeight() / 240f), fit, 0.01f);

		pinch(map, 200, 400);
		assertTrue(scale(map) > fit * 1.5f);
		pinch(map, 200, 2000);
		assertEquals(fit * 4, scale(map), 0.01f);

		long now = SystemClock.uptimeMillis();
		map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		map.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 10, 0));
		float x = matrix(map)[Matrix.MTRANS_X];
		map.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 40, 10, 0));
		assertEquals(x - 20, matrix(map)[Matrix.MTRANS_X], 0.01f);
		map.onTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, 100000, 10, 0));
		assertEquals(0, matrix(map)[Matrix.MTRANS_X], 0.01f);
		pinch(map, 2000, 200);
		assertEquals(fit, scale(map), 0.01f);
	}
}
