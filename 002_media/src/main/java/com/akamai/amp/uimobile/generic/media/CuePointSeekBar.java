/*
 * Seek bar that draws a yellow full-height mark over the normal bar for each cue point, at the cue
 * time's share of max across the padded track. setCuePoints replaces the list and redraws it. Cue
 * times must use the same units as the bar's max.
 */
package com.akamai.amp.uimobile.generic.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.akamai.amp.ads.AdsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar that marks where each ad break stands in the content.
 */
public class CuePointSeekBar extends SeekBar {
	/**
	 * Each mark is 6 px wide, centred on its position.
	 */
	private static final float MARK_HALF_WIDTH = 3F;

	private final Paint cuePointPaint = new Paint();
	private List<AdsInfo> cuePoints = new ArrayList<AdsInfo>();

	public CuePointSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		cuePointPaint.setColor(Color.YELLOW);
	}

	public void setCuePoints(List<AdsInfo> cuePoints) {
		this.cuePoints = cuePoints;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skipping when max is zero or less keeps the division below from dividing by zero.
		if (getMax() <= 0) {
			return;
		}
		int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		for (AdsInfo cuePoint : cuePoints) {
			// The float cast avoids integer truncation; with left padding 10, a 200 px track, max
			// 600 and cue 150, x = 10 + 200 * 150 / 600 = 60, so the mark spans 57 to 63.
			float x = getPaddingLeft() + trackWidth * (float) cuePoint.cueTime / getMax();
			canvas.drawRect(x - MARK_HALF_WIDTH, 0, x + MARK_HALF_WIDTH, getHeight(), cuePointPaint);
		}
	}
}
