/*
 * Static helper that sends text as a spoken accessibility announcement through the system
 * accessibility manager.
 */
package com.akamai.amp.uimobile.generic.media;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityHelper {

	/**
	 * Sends the text as an accessibility announcement when accessibility is on.
	 */
	public static void announce(String text, Context context, Class<?> source) {
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Returns silently when the service is missing or turned off, so callers need not check
		// first.
		if (manager == null || !manager.isEnabled()) {
			return;
		}
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
		// The source class name and the app's package identify where the announcement comes from.
		event.setClassName(source.getName());
		event.setPackageName(context.getPackageName());
		event.getText().add(text);
		manager.sendAccessibilityEvent(event);
	}
}
