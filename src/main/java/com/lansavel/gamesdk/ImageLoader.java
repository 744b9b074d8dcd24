/*
 * Shows an optional placeholder, then downloads and decodes the image on a new thread for each
 * call and hands the bitmap to the view through a handler on the main looper.
 */
package com.lansavel.gamesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image off the UI thread and shows it on the UI thread.
 */
public class ImageLoader {

	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final int loader, final ImageView imageView) {
		if (loader != 0) {
			handler.post(new Runnable() {
				public void run() {
					imageView.setImageResource(loader);
				}
			});
		}
		// Each call gets a plain thread of its own, because network reads are not allowed on the
		// main thread.
		new Thread() {
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Failures are only logged, and any placeholder stays shown.
					Log.e("ImageLoader", "DisplayImage " + url, e);
				}
			}
		}.start();
	}
}
