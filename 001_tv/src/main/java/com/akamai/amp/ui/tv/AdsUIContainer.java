/*
 * Overlay that is hidden until an ad starts, then shows the ad's position in its break and a
 * countdown of seconds left. adStarted only fills in the labels and seeds secondsLeft; the
 * countdown runs only after resetCountDown posts the tick runnable on the main looper.
 * stopCountdown and adEnded cancel the tick, and the tick and direct updateTimer calls both
 * decrement the same secondsLeft.
 */
package com.akamai.amp.ui.tv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.akamai.amp.ads.AdsInfo;

/** Shown over the video while an ad plays: which ad of the break it is and the seconds left. */
public class AdsUIContainer extends FrameLayout
    implements MediaControlBarManager.StopCountDownProgress {
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * After each tick this reposts itself 1000 ms later while secondsLeft is above zero, so it stops
   * by itself at zero; from 10 it runs ten times.
   */
  private final Runnable countDown =
      new Runnable() {
        @Override
        public void run() {
          updateTimer();
          if (secondsLeft > 0) {
            handler.postDelayed(this, 1000);
          }
        }
      };
  private final TextView adLabel;
  private final TextView countdownLabel;
  private int secondsLeft;

  public AdsUIContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.amp_tv_ads_ui, this, true);
    adLabel = findViewById(R.id.amp_tv_ad_label);
    countdownLabel = findViewById(R.id.amp_tv_ad_countdown);
    // Stays hidden until adStarted, and adEnded hides it again.
    setVisibility(GONE);
  }

  public void adStarted(AdsInfo ad) {
    // Nothing is counted down yet; the owner must call resetCountDown, or the label stays at the
    // full duration.
    secondsLeft = ad.duration;
    adLabel.setText(
        getContext().getString(R.string.amp_tv_ad_label, ad.positionInAdBreak, ad.adBreakTotal));
    showSecondsLeft();
    setVisibility(VISIBLE);
  }

  public void adEnded() {
    stopCountdown();
    setVisibility(GONE);
  }

  /** (Re)starts counting the seconds left down, one a second. */
  public void resetCountDown() {
    // Removing the pending tick first keeps at most one queued, so calling this twice restarts the
    // second rather than doubling the rate.
    handler.removeCallbacks(countDown);
    handler.postDelayed(countDown, 1000);
  }

  @Override
  public void stopCountdown() {
    handler.removeCallbacks(countDown);
  }

  /** Counts one second. */
  public void updateTimer() {
    // The guard keeps the label at 0 rather than negative when a tick or a direct call comes after
    // the end.
    if (secondsLeft > 0) {
      secondsLeft--;
    }
    showSecondsLeft();
  }

  private void showSecondsLeft() {
    countdownLabel.setText(getContext().getString(R.string.amp_tv_ad_countdown, secondsLeft));
  }
}
