/*
 * Robolectric tests that drive MediaControlBarManager with a real MediaPlayerController fragment,
 * an AdsUIContainer, and a VideoPlayerView that counts its live-edge seeks. Assertions read the
 * controller's views, the list of actions sent to the remote listener, the player's state and the
 * MediaSessionManager singleton. setUp rebuilds this wiring and resets the static jump sizes to 15
 * s before each test; start loads a stream of a given length, and advance moves the main looper
 * one second at a time so the per-second countdowns and updates run.
 */
package com.akamai.amp.ui.tv;

import static com.akamai.amp.ui.tv.MediaControlBarManager.RemoteControlAction.CAPTION_ON;
import static com.akamai.amp.ui.tv.MediaControlBarManager.RemoteControlAction.PAUSE;
import static com.akamai.amp.ui.tv.MediaControlBarManager.RemoteControlAction.PLAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaControlBarManagerTest {
  private static final int PLAY_PAUSE = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
  private static final int FF = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
  private static final int REW = KeyEvent.KEYCODE_MEDIA_REWIND;

  /**
   * The manager's remote listener is remoteActions::add, so this records each reported action in
   * order.
   */
  private final List<MediaControlBarManager.RemoteControlAction> remoteActions = new ArrayList<>();
  /**
   * Incremented by the overriding seekToLive below.
   */
  private int liveSeeks;
  private Activity activity;
  private MediaPlayerController controller;
  private VideoPlayerView player;
  private AdsUIContainer adsUI;
  private MediaControlBarManager manager;
  private IAdsComponentListener ads;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    controller = new MediaPlayerController();
    // commitNow creates the fragment's view before the manager is built and before tests look up
    // controls by id.
    activity.getFragmentManager().beginTransaction().add(android.R.id.content, controller).commitNow();
    player =
        new VideoPlayerView(activity) {
          @Override
          public void seekToLive() {
            liveSeeks++;
            super.seekToLive();
          }
        };
    adsUI = new AdsUIContainer(activity, null);
    activity.addContentView(adsUI, new ViewGroup.LayoutParams(-2, -2));
    // The jump sizes are static, so they are reset here; the seek test sets fast forward to 1000
    // s.
    MediaControlBarManager.setFastForwardJumpSeconds(15);
    MediaControlBarManager.setRewindJumpSeconds(15);
    manager = new MediaControlBarManager(activity, remoteActions::add, controller);
    manager.setTitle("Sintel");
    manager.setVideoPlayerView(player);
    manager.setAdsUIContainer(adsUI);
    ads = manager.getAdsComponentListener();
  }

  private void start(int durationSeconds, boolean live) {
    player.setStream(durationSeconds, live);
    player.play(new MediaResource("https://cdn.test/stream.m3u8"));
  }

  private void advance(int seconds) {
    for (int i = 0; i < seconds; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
  }

  private View view(int id) {
    return activity.findViewById(id);
  }

  private String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  private ProgressBar bar() {
    return (ProgressBar) view(R.id.amp_tv_progress);
  }

  @Test
  public void playPauseKeyTogglesPlayerThroughControlBar() {
    assertTrue(manager.onKeyDown(PLAY_PAUSE));
    // Before a stream is ready the key is consumed but nothing is reported.
    assertTrue("no toggle before the stream is ready", remoteActions.isEmpty());

    start(600, false);
    // The manager starts out playing, so the first press pauses.
    assertTrue(manager.onKeyDown(PLAY_PAUSE));
    assertTrue(player.isPaused());
    assertEquals("Play", text(R.id.amp_tv_play_pause));
    // The direct call must behave like the key and resume playback.
    manager.handleRemoteControlActions(PLAY_PAUSE);
    assertFalse(player.isPaused());
    assertEquals("Pause", text(R.id.amp_tv_play_pause));
    assertEquals(Arrays.asList(PAUSE, PLAY), remoteActions);
  }

  @Test
  public void seekKeysJumpAndClampAtBothEnds() {
    start(600, false);
    advance(20);
    assertTrue(manager.onKeyDown(FF));
    // After 20 s of playback, a 15 s jump lands at 35 s, and the bar shows the same position in
    // ms.
    assertEquals(35, player.getCurrentTimelinePosition());
    assertEquals(35000, bar().getProgress());
    // From 35 s, three 15 s rewinds go to 20, then 5, then clamp at 0.
    for (int i = 0; i < 3; i++) {
      manager.onKeyDown(REW);
    }
    assertEquals(0, player.getCurrentTimelinePosition());

    // 1000 s becomes 1000000 ms, and a jump from 0 clamps at the 600 s end.
    MediaControlBarManager.setFastForwardJumpSeconds(1000);
    assertEquals(1000000, MediaControlBarManager.getFastForwardJumpMillis());
    manager.onKeyDown(FF);
    assertEquals(600, player.getCurrentTimelinePosition());
    assertEquals(600000, bar().getProgress());
  }

  @Test
  public void dvrLiveStartsAtLiveEdgeAndFastForwardToEndGoesLive() {
    start(120, true);
    // A live DVR stream must start with one seek to the live edge, with the bar at the end of the
    // 120 s window.
    assertEquals(1, liveSeeks);
    assertEquals("Live", text(R.id.amp_tv_subtitle));
    assertEquals(120000, bar().getProgress());

    manager.onKeyDown(REW);
    // 120 - 15 = 105; fast forward then reaches the 120 s end, which must count as a second live
    // seek.
    assertEquals(105, player.getCurrentTimelinePosition());
    manager.onKeyDown(FF);
    assertEquals(2, liveSeeks);
    assertEquals(120, player.getCurrentTimelinePosition());
  }

  @Test
  public void scrubKeyUpEndsScrubbingAndOtherKeysShowControls() {
    // A one-element array lets the lambda increment the count.
    int[] scrubbingEnded = {0};
    manager.addUIEventListener(() -> scrubbingEnded[0]++);
    manager.setShowControlsAtStart(false);
    assertEquals(View.INVISIBLE, view(R.id.amp_tv_controls).getVisibility());

    // Seek key-ups are not consumed, and each one fires the scrubbing-ended event.
    assertFalse(manager.onKeyUp(FF));
    assertFalse(manager.onKeyUp(REW));
    assertEquals(2, scrubbingEnded[0]);
    assertTrue(manager.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER));
    assertEquals(View.VISIBLE, view(R.id.amp_tv_controls).getVisibility());
    // Five seconds matches the controller's auto-hide delay.
    advance(5);
    assertEquals(View.INVISIBLE, view(R.id.amp_tv_controls).getVisibility());
  }

  @Test
  public void gateBlocksPrerollAdsAndHiddenLiveControlsButNotCaptions() {
    start(600, false);
    // Once an ads listener is registered, keys are blocked until ads load: key-down returns false
    // and key-up is consumed.
    ads.onListenerRegistered();
    assertFalse(manager.onKeyDown(PLAY_PAUSE));
    assertTrue("a blocked key-up is consumed", manager.onKeyUp(PLAY_PAUSE));
    // Zero ads loaded opens the gate, and this press reports PAUSE.
    ads.onAdsLoaded(new AdsCount(0));
    assertTrue(manager.onKeyDown(PLAY_PAUSE));

    // With this set, a playing ad blocks keys until it ends; the press after the end reports PLAY.
    manager.disableRemoteControlOnAds();
    ads.onAdsStarted(new AdsInfo(1, 1, 10, 0));
    assertFalse(manager.onKeyDown(PLAY_PAUSE));
    ads.onAdsEnded();
    assertTrue(manager.onKeyDown(PLAY_PAUSE));

    // An ad error after a new registration must not block, but hideControlsWhenLive blocks
    // play/pause even on this non-live stream, while the captions click is still reported.
    ads.onListenerRegistered();
    ads.onAdsError("no fill");
    manager.hideControlsWhenLive();
    assertFalse(manager.onKeyDown(PLAY_PAUSE));
    manager.CCActionEnabled(true, false);
    view(R.id.amp_tv_captions).performClick();
    assertEquals(Arrays.asList(PAUSE, PLAY, CAPTION_ON), remoteActions);
  }

  @Test
  public void controlBarActionsReachRemoteListenerAndMediaSession() {
    start(600, false);
    // After 30 s, pausing must publish a session position of 30000 ms.
    advance(30);
    view(R.id.amp_tv_play_pause).performClick();
    assertEquals(Arrays.asList(PAUSE), remoteActions);
    assertTrue(player.isPaused());
    MediaSessionManager session = MediaSessionManager.getSession();
    assertTrue(session.isSessionActive());
    assertEquals(30000, session.getPlaybackState().getPosition());
    assertEquals("Sintel", session.getMetadata().getString(MediaMetadata.METADATA_KEY_TITLE));
  }

  @Test
  public void timeUpdatesMoveBarAndEndOfPlaybackEndsSession() {
    start(4, false);
    assertEquals("Sintel", text(R.id.amp_tv_title));
    assertEquals(4000, bar().getMax());
    assertEquals("0:04", text(R.id.amp_tv_total));
    // Two seconds into the 4 s stream, the bar reads 2000 and the elapsed label reads "0:02".
    advance(2);
    assertEquals(2000, bar().getProgress());
    assertEquals("0:02", text(R.id.amp_tv_elapsed));

    // Reaching the end must deactivate the session with state STOPPED; a later key press is
    // consumed but reports nothing.
    advance(2);
    MediaSessionManager session = MediaSessionManager.getSession();
    assertFalse(session.isSessionActive());
    assertEquals(PlaybackState.STATE_STOPPED, session.getPlaybackState().getState());
    assertTrue("a new session starts idle", manager.onKeyDown(PLAY_PAUSE));
    assertTrue(remoteActions.isEmpty());
  }

  @Test
  public void foregroundResyncsPlayPauseWithPlayer() {
    start(600, false);
    // The player is paused without the bar's knowledge; event 18 must bring the label to Play, so
    // the next key resumes and reports PLAY after the earlier PAUSE.
    player.pause();
    manager.getPlayerEventsListener().onPlayerEvent(18);
    assertEquals("Play", text(R.id.amp_tv_play_pause));
    manager.onKeyDown(PLAY_PAUSE);
    assertFalse(player.isPaused());
    assertEquals(Arrays.asList(PAUSE, PLAY), remoteActions);
  }

  @Test
  public void adsShowContainerAndFreezeProgressAndSeekControls() {
    start(600, false);
    advance(5);
    // The ad is expected to show as "Ad 1 of 2" and to count down from 30 s.
    ads.onAdsStarted(new AdsInfo(1, 2, 30, 0));
    assertEquals(View.VISIBLE, adsUI.getVisibility());
    assertEquals("Ad 1 of 2", text(R.id.amp_tv_ad_label));
    assertFalse(view(R.id.amp_tv_fast_forward).isEnabled());
    advance(3);
    // Three seconds into the ad, the bar stays frozen at 5000 and the countdown reads 27; fast
    // forward must not seek, leaving the player at 5 + 3 = 8 s.
    assertEquals(5000, bar().getProgress());
    assertEquals("27 s left", text(R.id.amp_tv_ad_countdown));
    manager.onKeyDown(FF);
    assertEquals("no seek during ads", 8, player.getCurrentTimelinePosition());

    ads.onAdsEnded();
    assertEquals(View.GONE, adsUI.getVisibility());
    assertTrue(view(R.id.amp_tv_fast_forward).isEnabled());
    // One more second, and the bar jumps to the player's 9 s, not to 6.
    advance(1);
    assertEquals(9000, bar().getProgress());
  }

  @Test
  public void liveAdCountdownStopsOnPauseAndRestartsOnResume() {
    // On a live stream the 10 s ad reads 8 after 2 s, holds at 8 through 3 paused seconds, and
    // reads 7 one second after resuming.
    start(0, true);
    ads.onAdsStarted(new AdsInfo(1, 1, 10, 0));
    advance(2);
    assertEquals("8 s left", text(R.id.amp_tv_ad_countdown));
    ads.onAdsPaused();
    advance(3);
    assertEquals("8 s left", text(R.id.amp_tv_ad_countdown));
    ads.onAdsResumed();
    advance(1);
    assertEquals("7 s left", text(R.id.amp_tv_ad_countdown));
    // Player event 16 must stop the countdown again, so it stays at 7.
    manager.getPlayerEventsListener().onPlayerEvent(16);
    advance(2);
    assertEquals("7 s left", text(R.id.amp_tv_ad_countdown));
  }

  @Test
  public void hideAndShowControlsToggleFragment() {
    manager.hideControls();
    // Idling runs the fragment transaction before isHidden is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(controller.isHidden());
    manager.showControls();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(controller.isHidden());
  }

  @Test
  public void configurationReachesControlBar() {
    // Settings made before the stream starts must still reach the bar once it plays live; the time
    // stamps are gone because the stream is live and hiding is allowed.
    manager.CCActionEnabled(true, true);
    manager.selectOtherVideoEnabled(true);
    manager.repeatEnabled(true);
    manager.pictureInPictureEnabled(true);
    manager.allowHideTimeStamps(true);
    manager.setPlayerControllerBackgroundColor(Color.RED);
    manager.setPlayerControllerProgressBarColor(Color.GREEN);
    start(120, true);

    assertEquals("CC on", text(R.id.amp_tv_captions));
    for (int id : new int[] {R.id.amp_tv_previous, R.id.amp_tv_next, R.id.amp_tv_repeat,
        R.id.amp_tv_picture_in_picture}) {
      assertEquals(View.VISIBLE, view(id).getVisibility());
    }
    assertEquals(View.GONE, view(R.id.amp_tv_time_stamps).getVisibility());
    assertEquals(Color.RED, ((ColorDrawable) view(R.id.amp_tv_controls).getBackground()).getColor());
    assertEquals(Color.GREEN, bar().getProgressTintList().getDefaultColor());
  }
}
