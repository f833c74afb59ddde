/*
 * Downloads one image per call on a new thread, decodes it into a BitmapDrawable and posts the
 * result to the main looper, where the callback runs. The worker and the main thread share only
 * the final drawable, which the posted Runnable carries across. A failed connection, a failed read
 * or data that cannot be decoded all end as a null drawable.
 */
package com.brarolia.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from HTTP URLs on a worker thread and hands them to a callback on the main thread.
 */
public final class UrlImageViewHelper {
	private static final String TAG = "UrlImageViewHelper";

	private UrlImageViewHelper() {
	}

	/**
	 * Downloads the image at url for no view. The callback gets a null drawable when the download
	 * or the decoding fails. Nothing is cached, so loadedFromCache is always false.
	 */
	public static void loadUrlDrawable(final Context context, final String url, final UrlImageViewCallback callback) {
		// Made on the calling thread but bound to the main looper, so the post below reaches the
		// main thread whichever thread called.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						InputStream in = conn.getInputStream();
						// decodeStream returns null for bytes it cannot decode, which leaves
						// drawable null without any exception.
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						if (bitmap != null) {
							drawable = new BitmapDrawable(context.getResources(), bitmap);
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					Log.w(TAG, "Cannot load " + url, e);
				}
				// A final copy is needed so that the anonymous Runnable can capture the result.
				final Drawable loaded = drawable;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoaded(null, loaded, url, false);
					}
				});
			}
		}, TAG).start();
	}
}
