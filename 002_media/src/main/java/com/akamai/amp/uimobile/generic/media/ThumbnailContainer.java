/*
 * Shows a thumbnail image and a time label inside a frame, and inflateThumbnailContainer must run
 * first because every update and clear method uses the views it looks up. updateThumbnailImage
 * shows a cached bitmap at once. Otherwise it downloads and decodes the image on one background
 * thread, caches it, and posts it back to the main thread. There it is shown only if its URL is
 * still the one last requested. requestedUrl is the state shared between the request and the
 * posted result, which lets clearThumbnailImage cancel the display of loads still in flight.
 */
package com.akamai.amp.uimobile.generic.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.akamai.amp.uimobile.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the thumbnail and time of the scrub bar's target; images are loaded off the main thread
 * into a memory cache.
 */
public class ThumbnailContainer extends FrameLayout {
	private static final String TAG = ThumbnailContainer.class.getSimpleName();

	/**
	 * A concurrent map, because the loader thread writes it while updateThumbnailImage reads it.
	 * Entries are keyed by the full URL and stay until clearMemory.
	 */
	private final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<String, Bitmap>();
	/**
	 * One worker thread, so downloads run one at a time in the order asked, and a slow one delays
	 * those queued after it.
	 */
	private final ExecutorService loader = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the main looper so that the decoded bitmap is set on the thread that owns the
	 * views.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ImageView thumbnailImage;
	private TextView targetTime;
	/**
	 * The last URL asked for, or null after a clear; the posted runnable compares its own URL
	 * against it.
	 */
	private String requestedUrl;

	public ThumbnailContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Attaches the layout to this frame; before this call, thumbnailImage and targetTime are null.
	 */
	public void inflateThumbnailContainer() {
		LayoutInflater.from(getContext()).inflate(R.layout.amp_thumbnail_container, this, true);
		thumbnailImage = findViewById(R.id.amp_thumbnail_image);
		targetTime = findViewById(R.id.amp_thumbnail_time);
	}

	public void updateTargetTime(String time) {
		targetTime.setText(time);
	}

	public void updateThumbnailImage(final String url) {
		// Recorded before the cache check, so a hit still makes any earlier pending load lose the
		// comparison later on.
		requestedUrl = url;
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			thumbnailImage.setImageBitmap(cached);
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				// Try-with-resources closes the stream on every path, and a malformed URL is an
				// IOException too, so it ends in the log line below.
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					// decodeStream gives null for data it cannot decode; then nothing is cached or
					// shown.
					if (bitmap == null) {
						return;
					}
					// Cached even when the result arrives too late to be shown, so a later request
					// for the same URL is served from memory.
					memoryCache.put(url, bitmap);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// A later request or a clear wins over a load that finishes late.
							if (url.equals(requestedUrl)) {
								thumbnailImage.setImageBitmap(bitmap);
							}
						}
					});
				} catch (IOException e) {
					// On failure the view keeps whatever image it already had.
					Log.e(TAG, "Thumbnail not loaded: " + url);
				}
			}
		});
	}

	public void clearThumbnailImage() {
		// With this null, url.equals(requestedUrl) is false for every load still running, so none
		// of them replaces the cleared image.
		requestedUrl = null;
		thumbnailImage.setImageDrawable(null);
	}

	/**
	 * Empties the cache only; the bitmap on screen stays.
	 */
	public void clearMemory() {
		memoryCache.clear();
	}
}
