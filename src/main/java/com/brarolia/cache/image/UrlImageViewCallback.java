package com.brarolia.cache.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Told on the main thread when UrlImageViewHelper has loaded an image.
 */
public interface UrlImageViewCallback {
	/**
	 * @param imageView the view the image was loaded for, null when loaded for no view
	 * @param loadedDrawable the image, null when it could not be loaded
	 * @param url the image's URL
	 * @param loadedFromCache whether the image came from a cache rather than the network
	 */
	void onLoaded(ImageView imageView, Drawable loadedDrawable, String url, boolean loadedFromCache);
}
