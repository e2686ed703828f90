package com.akamai.amp.uimobile.generic.media;

import android.widget.ImageButton;

import java.util.Locale;

public class PlayerControlUtils {

	/**
	 * Shows the drawable on the button; a button that no manage call set is skipped.
	 */
	public static void changeButtonIcon(ImageButton button, int iconId) {
		if (button == null) {
			return;
		}
		button.setImageResource(iconId);
	}

	/**
	 * Formats seconds as a clock time: 75 gives "01:15" and 3725 gives "1:02:05".
	 */
	public static String getStringFromSeconds(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int remainingSeconds = seconds % 60;
		if (hours > 0) {
			// Locale.US keeps the digits ASCII whatever the device locale. The hour field is not
			// zero-padded.
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, remainingSeconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, remainingSeconds);
	}
}
