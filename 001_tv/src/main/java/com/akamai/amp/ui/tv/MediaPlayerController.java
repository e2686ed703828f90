/*
 * Fragment for the TV control bar that keeps its whole state in fields and copies it to the views
 * in a single refresh. Each setter stores its value and then calls refresh, which does nothing
 * while no view exists, so settings made before onCreateView or after onDestroyView are kept and
 * shown once the view is created again. Clicks on any control go through onControlClicked to
 * report, which hands the single listener the current progressMillis and an action. A main-looper
 * handler hides the bar five seconds after tickle; hideControlsOverlay and onDestroyView cancel
 * that pending hide.
 */
package com.akamai.amp.ui.tv;

import android.app.Fragment;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The TV control bar: title, progress with elapsed and total time, and one control for each
 * remote action. Settings made before its view exists are applied once it is created.
 */
public class MediaPlayerController extends Fragment {
  /**
   * Time from the last tickle until autoHide hides the bar.
   */
  private static final long AUTO_HIDE_DELAY_MILLIS = 5000;

  /**
   * Despite the name, the listener receives every action the bar reports, together with the
   * position in milliseconds at that moment.
   */
  public interface OnPlayPauseClickedListener {
    void onActionReceived(int progressMillis, MediaControlBarManager.RemoteControlAction action);
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable autoHide =
      new Runnable() {
        @Override
        public void run() {
          hideControlsOverlay(true);
        }
      };
  private OnPlayPauseClickedListener onPlayPauseClickedListener;

  private String title = "";
  private String subtitle = "";
  private int durationMillis;
  private int progressMillis;
  /**
   * Boxed so that null means never set; until then refresh leaves the layout's own colors in
   * place.
   */
  private Integer backgroundColor;
  private Integer progressBarColor;
  // The manager starts out playing, so the play/pause control starts out offering pause.
  private boolean playing = true;
  /**
   * While true, updateProgressAutomation discards incoming positions.
   */
  private boolean stopUpdateProgress = false;
  private boolean controlsActionEnabled = true;
  private boolean live = false;
  private boolean allowHideTimeStamps = false;
  private boolean hideControlsWhenLive = false;
  private boolean ccEnabled = false;
  private boolean captionsOn = false;
  private boolean previousNextEnabled = false;
  private boolean repeatEnabled = false;
  private boolean pictureInPictureEnabled = false;
  /**
   * tickle sets this to true and hideControlsOverlay sets it to false; refresh turns it into the
   * view's visibility.
   */
  private boolean controlsVisible = true;

  /**
   * Null before onCreateView and after onDestroyView; refresh treats null as "no views to update".
   */
  private View controls;
  private TextView titleView;
  private TextView subtitleView;
  private ProgressBar progressBar;
  private View timeStamps;
  private TextView elapsedView;
  private TextView totalView;
  private View actions;
  private Button playPauseButton;
  private Button rewindButton;
  private Button fastForwardButton;
  private Button captionsButton;
  private Button previousButton;
  private Button nextButton;
  private Button repeatButton;
  private Button pictureInPictureButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    controls = inflater.inflate(R.layout.amp_tv_media_player_controller, container, false);
    titleView = controls.findViewById(R.id.amp_tv_title);
    subtitleView = controls.findViewById(R.id.amp_tv_subtitle);
    progressBar = controls.findViewById(R.id.amp_tv_progress);
    timeStamps = controls.findViewById(R.id.amp_tv_time_stamps);
    elapsedView = controls.findViewById(R.id.amp_tv_elapsed);
    totalView = controls.findViewById(R.id.amp_tv_total);
    actions = controls.findViewById(R.id.amp_tv_actions);
    playPauseButton = controls.findViewById(R.id.amp_tv_play_pause);
    rewindButton = controls.findViewById(R.id.amp_tv_rewind);
    fastForwardButton = controls.findViewById(R.id.amp_tv_fast_forward);
    captionsButton = controls.findViewById(R.id.amp_tv_captions);
    previousButton = controls.findViewById(R.id.amp_tv_previous);
    nextButton = controls.findViewById(R.id.amp_tv_next);
    repeatButton = controls.findViewById(R.id.amp_tv_repeat);
    pictureInPictureButton = controls.findViewById(R.id.amp_tv_picture_in_picture);

    // One listener serves all eight controls, and onControlClicked tells them apart by comparing
    // view identity.
    View.OnClickListener onControlClicked =
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onControlClicked(view);
          }
        };
    for (View control :
        new View[] {
          playPauseButton, rewindButton, fastForwardButton, captionsButton, previousButton,
          nextButton, repeatButton, pictureInPictureButton
        }) {
      control.setOnClickListener(onControlClicked);
    }
    // Applies every setting made before the view existed.
    refresh();
    return controls;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cancelling the hide keeps a pending autoHide from flipping controlsVisible while no view is
    // shown.
    handler.removeCallbacks(autoHide);
    // From here on refresh returns early until the next onCreateView.
    controls = null;
  }

  private void onControlClicked(View control) {
    if (control == playPauseButton) {
      // Each press flips playing, and togglePlayback then reports PLAY or PAUSE to match.
      togglePlayback(!playing);
    } else if (control == rewindButton) {
      toggleRewind();
    } else if (control == fastForwardButton) {
      toggleFastForward();
    } else if (control == captionsButton) {
      // The caption state flips locally first, so the label already matches when CAPTION_ON or
      // CAPTION_OFF is reported.
      captionsOn = !captionsOn;
      refresh();
      report(
          captionsOn
              ? MediaControlBarManager.RemoteControlAction.CAPTION_ON
              : MediaControlBarManager.RemoteControlAction.CAPTION_OFF);
    } else if (control == previousButton) {
      report(MediaControlBarManager.RemoteControlAction.SKIP_PREVIOUS);
    } else if (control == nextButton) {
      report(MediaControlBarManager.RemoteControlAction.SKIP_NEXT);
    } else if (control == repeatButton) {
      report(MediaControlBarManager.RemoteControlAction.REPEAT);
    } else if (control == pictureInPictureButton) {
      report(MediaControlBarManager.RemoteControlAction.PICTURE_IN_PICTURE);
    }
  }

  private void report(MediaControlBarManager.RemoteControlAction action) {
    // With no listener set, the action is dropped, but any local state change made before the call
    // still stands.
    if (onPlayPauseClickedListener != null) {
      onPlayPauseClickedListener.onActionReceived(progressMillis, action);
    }
  }

  public void setOnPlayPauseClickedListener(OnPlayPauseClickedListener listener) {
    this.onPlayPauseClickedListener = listener;
  }

  /** Shows the new state on the play/pause control and reports PLAY (true) or PAUSE (false). */
  public void togglePlayback(boolean play) {
    // The label is refreshed before the report, so the bar already shows the new state when the
    // listener runs.
    playing = play;
    refresh();
    report(
        play
            ? MediaControlBarManager.RemoteControlAction.PLAY
            : MediaControlBarManager.RemoteControlAction.PAUSE);
  }

  public void toggleRewind() {
    // Rewind and fast forward keep no local state and only report; any seek is left to the
    // listener.
    report(MediaControlBarManager.RemoteControlAction.REWIND);
  }

  public void toggleFastForward() {
    report(MediaControlBarManager.RemoteControlAction.FAST_FORWARD);
  }

  public void updateProgressAutomation(int millis) {
    // Positions that arrive while frozen are dropped, not queued, so the bar jumps straight to the
    // first position that arrives after unfreezing: frozen at 5000 during an ad, it moves next to
    // 9000.
    if (stopUpdateProgress) {
      return;
    }
    progressMillis = millis;
    refresh();
  }

  public void setStopUpdateProgress(boolean stop) {
    stopUpdateProgress = stop;
  }

  public void setupControlsPresenter(
      int durationSeconds, String title, String subtitle, int backgroundColor, int progressBarColor) {
    // Converted to milliseconds to match progressMillis and the bar's max, so 600 s becomes
    // 600000; values above 2147483 seconds overflow int.
    this.durationMillis = durationSeconds * 1000;
    this.title = title;
    this.subtitle = subtitle;
    this.backgroundColor = backgroundColor;
    this.progressBarColor = progressBarColor;
    refresh();
  }

  /** Enables or disables the seek controls. */
  public void setControlsActionEnabled(boolean enabled) {
    controlsActionEnabled = enabled;
    refresh();
  }

  public void setLive(boolean live) {
    this.live = live;
    refresh();
  }

  public void setAllowHideTimeStamps(boolean allow) {
    allowHideTimeStamps = allow;
    refresh();
  }

  public void hideControlsWhenLive() {
    // One-way: nothing in this class sets the flag back to false.
    hideControlsWhenLive = true;
    refresh();
  }

  public void setCCEnabled(boolean enabled, boolean captionsOn) {
    ccEnabled = enabled;
    this.captionsOn = captionsOn;
    refresh();
  }

  public void setPreviousNextEnabled(boolean enabled) {
    previousNextEnabled = enabled;
    refresh();
  }

  public void setRepeatEnabled(boolean enabled) {
    repeatEnabled = enabled;
    refresh();
  }

  public void setPictureInPictureEnabled(boolean enabled) {
    pictureInPictureEnabled = enabled;
    refresh();
  }

  /** Shows the controls and hides them again after a delay. */
  public void tickle() {
    // Shows the bar at once and restarts the 5 s timer, so each call extends how long it stays
    // visible.
    controlsVisible = true;
    refresh();
    handler.removeCallbacks(autoHide);
    handler.postDelayed(autoHide, AUTO_HIDE_DELAY_MILLIS);
  }

  public void startAutoHide() {
    tickle();
  }

  public void hideControlsOverlay(boolean animate) {
    // Cancels any pending hide as well, so a later tickle starts a fresh full delay.
    handler.removeCallbacks(autoHide);
    controlsVisible = false;
    refresh();
  }

  private void refresh() {
    if (controls == null) {
      return;
    }
    // INVISIBLE rather than GONE keeps the bar's space in the layout while it is hidden.
    controls.setVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
    if (backgroundColor != null) {
      controls.setBackgroundColor(backgroundColor);
    }
    if (progressBarColor != null) {
      progressBar.setProgressTintList(ColorStateList.valueOf(progressBarColor));
    }
    titleView.setText(title);
    subtitleView.setText(subtitle);
    progressBar.setMax(durationMillis);
    progressBar.setProgress(progressMillis);
    elapsedView.setText(formatTime(progressMillis));
    totalView.setText(formatTime(durationMillis));
    // The time stamps are hidden only when the stream is live and hiding is allowed; either one
    // alone leaves them shown.
    timeStamps.setVisibility(live && allowHideTimeStamps ? View.GONE : View.VISIBLE);
    // Once hideControlsWhenLive has been called, the whole action row is removed whether or not
    // the stream is live.
    actions.setVisibility(hideControlsWhenLive ? View.GONE : View.VISIBLE);
    // The label names what a press will do, so it reads Pause while playing.
    playPauseButton.setText(playing ? R.string.amp_tv_pause : R.string.amp_tv_play);
    // Only the two seek controls follow controlsActionEnabled; every other control stays enabled.
    rewindButton.setEnabled(controlsActionEnabled);
    fastForwardButton.setEnabled(controlsActionEnabled);
    captionsButton.setVisibility(ccEnabled ? View.VISIBLE : View.GONE);
    captionsButton.setText(captionsOn ? R.string.amp_tv_captions_on : R.string.amp_tv_captions_off);
    previousButton.setVisibility(previousNextEnabled ? View.VISIBLE : View.GONE);
    nextButton.setVisibility(previousNextEnabled ? View.VISIBLE : View.GONE);
    repeatButton.setVisibility(repeatEnabled ? View.VISIBLE : View.GONE);
    pictureInPictureButton.setVisibility(pictureInPictureEnabled ? View.VISIBLE : View.GONE);
  }

  private static String formatTime(int millis) {
    // Truncates to whole seconds, and adds an hour field only from 3600 s up: 4000 ms gives
    // "0:04", 599999 ms gives "9:59", and 3725000 ms gives "1:02:05".
    int seconds = millis / 1000;
    if (seconds >= 3600) {
      return String.format(
          Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
    return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
  }
}
