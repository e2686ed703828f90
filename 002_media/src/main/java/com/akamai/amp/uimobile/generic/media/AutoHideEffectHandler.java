/*
 * Schedules a main-looper runnable three seconds after each startAutoHideCountDown, restarting the
 * timer on every call. When it fires, it hides the control bar only if the overlay's state still
 * allows auto-hide at that moment, so turning auto-hide off after scheduling wins. cancelAutoHide
 * drops the pending run.
 */
package com.akamai.amp.uimobile.generic.media;

import android.os.Handler;
import android.os.Looper;

/**
 * Hides the overlay's controls a while after the last interaction, while auto-hide is enabled.
 */
public class AutoHideEffectHandler {
	private static final long AUTO_HIDE_DELAY_MILLIS = 3000;

	private final PlayerControlsOverlay overlay;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable hideControls = new Runnable() {
		@Override
		public void run() {
			if (overlay.getCurrentOverlayState().isAutoHideEnabled()) {
				overlay.manageControlBarVisibility(false);
			}
		}
	};

	public AutoHideEffectHandler(PlayerControlsOverlay overlay) {
		this.overlay = overlay;
	}

	public void startAutoHideCountDown() {
		// Removing first keeps at most one hide pending.
		handler.removeCallbacks(hideControls);
		handler.postDelayed(hideControls, AUTO_HIDE_DELAY_MILLIS);
	}

	public void cancelAutoHide() {
		handler.removeCallbacks(hideControls);
	}
}
