/*
 * Makes new bitmaps from a bitmap or from a view: a centred round crop, a view rendered at its own
 * measured size, or a rotated copy.
 */
package com.brarolia.shb.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

	/**
	 * Cuts the largest centred circle out of bitmap.
	 */
	public static Bitmap cutRoundBitmap(Bitmap bitmap) {
		// E.g. a 300x200 bitmap gives size 200, left 50 and top 0, so the middle 200x200 square is
		// used.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first with the plain paint. SRC_IN then keeps the bitmap only where
		// the circle is and leaves the corners transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Draws a view (also one not attached to a window) into a bitmap of its own size.
	 */
	public static Bitmap viewToBitmap(View view) {
		// UNSPECIFIED lets the view choose its own size; a view that measures 0 wide or 0 high
		// makes createBitmap throw.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Rotates bitmap clockwise by degrees.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		// Positive degrees turn clockwise. For angles that are not multiples of 90, the output
		// grows to hold the turned corners.
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
