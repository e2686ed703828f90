/*
 * Runs each example activity under Robolectric and moves the main looper on in one-second steps so
 * playback and timers advance. It then prints what the views hold to standard output and asserts
 * nothing. tv() sends remote keys through the activity's key dispatch, which reaches
 * TvExampleActivity's handlers and so its control bar manager. mobile() presses overlay buttons
 * found by their layout ids.
 */
package com.akamai.amp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.amp.ui.tv.MediaSessionManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each example under Robolectric, the Android host here, acts as a user would for a few
 * steps and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

  private static void watch(int seconds) {
    for (int i = 0; i < seconds; i++) {
      // One second per idle rather than a single long idle, so work that repeats each second runs
      // at every step.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void press(Activity activity, int keyCode) {
    // Both halves of a press are sent because TvExampleActivity passes down and up events to its
    // manager separately.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
  }

  @Test
  public void tv() {
    // setup() runs onCreate, which starts playback before any time is advanced.
    Activity tv = Robolectric.buildActivity(TvExampleActivity.class).setup().get();
    watch(20);
    press(tv, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
    press(tv, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    watch(3);
    // The TV views come from the TV library's R; the mobile test uses the example app's R.
    ProgressBar bar = tv.findViewById(com.akamai.amp.ui.tv.R.id.amp_tv_progress);
    System.out.println("TV example, after 20 s, fast forward and play/pause:");
    System.out.println("  title:      " + text(tv, com.akamai.amp.ui.tv.R.id.amp_tv_title));
    System.out.println("  time:       " + text(tv, com.akamai.amp.ui.tv.R.id.amp_tv_elapsed)
        + " / " + text(tv, com.akamai.amp.ui.tv.R.id.amp_tv_total));
    System.out.println("  progress:   " + bar.getProgress() + " of " + bar.getMax() + " ms");
    System.out.println("  play/pause: " + text(tv, com.akamai.amp.ui.tv.R.id.amp_tv_play_pause));
    // The session is read from MediaSessionManager's static accessor, not from the activity.
    System.out.println("  session:    " + MediaSessionManager.getSession().getPlaybackState());
  }

  @Test
  public void mobile() {
    Activity mobile = Robolectric.buildActivity(MobileExampleActivity.class).setup().get();
    watch(42);
    mobile.findViewById(R.id.play_pause).performClick();
    mobile.findViewById(R.id.skip_to).performClick();
    SeekBar scrubBar = mobile.findViewById(R.id.scrub_bar);
    System.out.println("Mobile example, after 42 s, a tap on play/pause and a skip:");
    System.out.println("  position:    " + text(mobile, R.id.position) + " of "
        + text(mobile, R.id.duration) + ", bar at " + scrubBar.getProgress() + "/" + scrubBar.getMax());
    System.out.println("  play/pause:  " + mobile.findViewById(R.id.play_pause).getContentDescription());
    System.out.println("  volume:      " + mobile.findViewById(R.id.volume).getContentDescription());
    System.out.println("  full screen: " + mobile.findViewById(R.id.full_screen).getContentDescription());
  }
}
