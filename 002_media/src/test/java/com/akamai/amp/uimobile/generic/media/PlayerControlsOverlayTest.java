/*
 * Drives PlayerControlsOverlay under Robolectric against the player inside a VideoPlayerContainer,
 * checking that each managed control acts on the player and that player, ad and cast events bring
 * the controls back in step. setUp builds the view tree, gives each control a generated id and
 * registers it through a manage call. It collects every int the overlay passes to its events
 * listener in clicks, and wires the container callback so prepared resources are played. Each test
 * loads a stream with start, then moves the paused main looper with advance so timed and posted
 * work runs.
 */
package com.akamai.amp.uimobile.generic.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.plugins.VideoBasedPlugin;
import com.akamai.amp.uimobile.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric supplies real Android views and a main looper whose clock only the test moves.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsOverlayTest {
	/**
	 * Platform drawables used as the on and off icons; shows compares buttons against them by
	 * constant state.
	 */
	private static final int CC_ON = android.R.drawable.checkbox_on_background;
	private static final int CC_OFF = android.R.drawable.checkbox_off_background;
	private static final int VOLUME_ON = android.R.drawable.ic_lock_silent_mode_off;
	private static final int VOLUME_OFF = android.R.drawable.ic_lock_silent_mode;

	/**
	 * The listener's values in arrival order; start empties it, so a test's expected list counts
	 * only what the test itself did.
	 */
	private final List<Integer> clicks = new ArrayList<Integer>();
	private Activity activity;
	private VideoPlayerContainer container;
	private VideoPlayerView player;
	private PlayerControlsOverlay overlay;
	private IAdsComponentListener ads;
	private ImageButton playPause, replayTo, skipTo, volume, cc, fullscreen, quality;
	private CuePointSeekBar scrubBar;
	private TextView live, position, duration, remaining;
	private ThumbnailContainer thumbnails;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume so views can be attached and
		// drawn.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new VideoPlayerContainer(activity);
		player = container.getVideoPlayer();
		overlay = new PlayerControlsOverlay(activity, null);
		FrameLayout root = new FrameLayout(activity);
		root.addView(container);
		root.addView(overlay);
		activity.setContentView(root);
		playPause = add(new ImageButton(activity));
		replayTo = add(new ImageButton(activity));
		skipTo = add(new ImageButton(activity));
		volume = add(new ImageButton(activity));
		cc = add(new ImageButton(activity));
		fullscreen = add(new ImageButton(activity));
		quality = add(new ImageButton(activity));
		scrubBar = add(new CuePointSeekBar(activity, null));
		live = add(new TextView(activity));
		position = add(new TextView(activity));
		duration = add(new TextView(activity));
		remaining = add(new TextView(activity));
		thumbnails = add(new ThumbnailContainer(activity, null));

		// Each manage call receives the id that add gave the view, and the view is already a child
		// of the overlay here.
		overlay.managePlayPause(playPause.getId());
		overlay.manageScrubbing(scrubBar.getId(), live.getId());
		overlay.manageCurrentPosition(position.getId());
		overlay.manageVideoDuration(duration.getId());
		overlay.manageTimeRemaining(remaining.getId());
		// A 10-second step: in replayToAndSkipToAreClamped a replay at 5 s lands on 0, not -5.
		overlay.manageReplayToPosition(replayTo.getId(), 10);
		overlay.manageSkipToPosition(skipTo.getId(), 10, R.mipmap.amp_play, R.mipmap.amp_pause);
		overlay.manageVolume(volume.getId(), VOLUME_ON, VOLUME_OFF);
		overlay.manageClosedCaptions(cc.getId(), CC_ON, CC_OFF);
		overlay.manageFullScreen(fullscreen.getId());
		overlay.manageQualityLevels(quality.getId());
		overlay.manageThumbnails(thumbnails.getId());
		overlay.addEventsListener(clicks::add);
		// prepareResource hands its resource only to registered callbacks, so this one is what
		// makes start begin playback.
		container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
			@Override
			public void onVideoPlayerCreated() {
			}

			@Override
			public void onResourceReady(MediaResource mediaResource) {
				player.play(mediaResource);
			}

			@Override
			public void onResourceError(ErrorType errorType, Exception exception) {
			}
		});
		overlay.setVideoPlayerContainer(container);
		// Kept so tests can play the ad SDK's part by calling its methods directly.
		ads = overlay.getAdsComponentListener();
	}

	private <T extends View> T add(T view) {
		// Unique ids keep the manage calls from resolving to some other view with the same id.
		view.setId(View.generateViewId());
		overlay.addView(view);
		return view;
	}

	private void start(int durationSeconds, boolean isLive) {
		// The stream's length and live flag are set before prepareResource, because that call
		// plays the resource synchronously through the callback.
		player.setStream(durationSeconds, isLive);
		container.prepareResource("https://cdn.test/stream.m3u8");
		clicks.clear();
	}

	private void advance(long millis) {
		// Idles in steps of at most one second so work that repeats each second runs at each step;
		// advance(3000) idles 1000 ms three times.
		for (long step = Math.min(millis, 1000); millis > 0; millis -= step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		}
	}

	private boolean shows(ImageButton button, int iconId) {
		// Two drawables loaded from the same resource share a constant state, so this matches the
		// icon without comparing objects.
		return button.getDrawable().getConstantState().equals(activity.getDrawable(iconId).getConstantState());
	}

	private void drag(int progress) {
		// Sends start, progress change and stop to the bar's listener in the order a finger does.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(scrubBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(scrubBar);
		scrubBar.setProgress(progress);
		listener.onStopTrackingTouch(scrubBar);
	}

	private void tap() {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; tapLongPressAndAutoHide sends the matching ACTION_UP itself
		// when it needs one.
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void playPauseTogglesPlayerAndReplaysWhenFinished() {
		start(3, false);
		playPause.performClick();
		assertTrue(player.isPaused());
		assertTrue(shows(playPause, R.mipmap.amp_play));
		assertEquals("Play", playPause.getContentDescription());
		playPause.performClick();
		assertFalse(player.isPaused());
		assertEquals("Pause", playPause.getContentDescription());

		// Three seconds run the 3-second stream to its end, after which the button shows the
		// replay icon and skip is hidden.
		advance(3000);
		assertTrue(player.isFinished());
		assertTrue(shows(playPause, R.mipmap.amp_replay));
		assertEquals(View.INVISIBLE, skipTo.getVisibility());
		// Autoplay is turned off so the next assertion shows that replay plays regardless.
		player.shouldAutoPlay(false);
		playPause.performClick();
		assertFalse("replay forces autoplay", player.isPaused());
		assertEquals(0, player.getCurrentTimelinePosition());
		assertEquals(Arrays.asList(1, 0, 5, 8, 0), clicks);
	}

	@Test
	public void startWithoutAutoplayShowsPausedAndKeepsOverlay() {
		// Autoplay is off before start, so the stream loads paused.
		player.shouldAutoPlay(false);
		start(600, false);
		assertTrue(overlay.getCurrentOverlayState().isPaused());
		assertTrue(shows(playPause, R.mipmap.amp_play));
		tap();
		// Five seconds exceeds the three after which a playing stream's overlay hides, yet it
		// stays visible.
		advance(5000);
		assertEquals("auto-hide is off until playing", View.VISIBLE, overlay.getVisibility());
	}

	@Test
	public void scrubbingSeeksAndShowsThumbnailsWhileDragging() throws InterruptedException {
		List<String> thumbs = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			thumbs.add("t" + i + ".jpg");
		}
		// One thumbnail per 10 seconds; 60 of them cover the 600-second stream.
		player.setThumbnails("file:///thumbs/", 10, thumbs);
		int[] scrubbingEnded = {0};
		overlay.addUIEventListener(() -> scrubbingEnded[0]++);
		start(600, false);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(scrubBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(scrubBar);
		assertEquals(View.VISIBLE, thumbnails.getVisibility());
		// Progress 300 picks index 300 / 10 = 30, so the URL ends in t30.jpg and the label reads
		// 05:00.
		scrubBar.setProgress(300);
		assertEquals("05:00", ((TextView) thumbnails.findViewById(R.id.amp_thumbnail_time)).getText().toString());
		assertEquals("file:///thumbs/t30.jpg", overlay.getCurrentOverlayState().getCurrentThumbnailUrl());
		listener.onStopTrackingTouch(scrubBar);
		assertEquals(View.INVISIBLE, thumbnails.getVisibility());
		assertEquals(300, player.getCurrentTimelinePosition());
		assertEquals("05:00", position.getText().toString());
		assertEquals(1, scrubbingEnded[0]);
		assertEquals(Arrays.asList(2), clicks);

		// The player moves on during this idle, but the bar stays at 300 because the update comes
		// right after the seek.
		advance(1000);
		assertEquals("a time update right after a seek is ignored", 300, scrubBar.getProgress());
		// A real sleep, because idling the looper alone does not end that window; the next idle
		// then brings the bar to 302.
		Thread.sleep(1100);
		advance(1000);
		assertEquals(302, scrubBar.getProgress());
		// Event 22, which PlayerEvents.toString names ATTACHED; afterwards no thumbnail URL is
		// held.
		overlay.onPlayerEvent(22);
		assertNull(overlay.getCurrentOverlayState().getCurrentThumbnailUrl());
	}

	@Test
	public void liveDvrLabelTracksLiveEdgeAndGoesLiveOnClick() {
		start(120, true);
		assertEquals(View.VISIBLE, live.getVisibility());
		assertEquals(Color.WHITE, live.getCurrentTextColor());
		// A live stream starts at its edge, so the bar sits at its full 120.
		assertEquals(120, scrubBar.getProgress());
		assertFalse(skipTo.isEnabled());

		// Moving to 60 puts playback behind the edge: the label turns gray, skip is enabled and
		// remaining reads 120 - 60 = 60 s, shown as 01:00.
		drag(60);
		assertEquals(60, player.getCurrentTimelinePosition());
		assertEquals(Color.GRAY, live.getCurrentTextColor());
		assertTrue(skipTo.isEnabled());
		assertEquals("01:00", remaining.getText().toString());
		// Pressing the label returns to the edge at 120.
		live.performClick();
		assertEquals(120, player.getCurrentTimelinePosition());
		assertEquals(Color.WHITE, live.getCurrentTextColor());
		assertEquals(120, scrubBar.getProgress());
	}

	@Test
	public void cuePointsAreMarkedOnScrubBar() {
		overlay.setCuePoints(Arrays.asList(new AdsInfo(1, 1, 30, 150), new AdsInfo(1, 1, 30, 300)));
		start(600, false);
		scrubBar.setPadding(0, 0, 0, 0);
		// With no padding and a 600-pixel width for 600 seconds, one pixel stands for one second,
		// so cue times 150 and 300 become mark centres 150 and 300.
		scrubBar.layout(0, 0, 600, 20);
		List<Float> marks = new ArrayList<Float>();
		// This Canvas only records the centre of each rectangle that onDraw draws.
		scrubBar.onDraw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				marks.add((left + right) / 2);
			}
		});
		assertEquals(Arrays.asList(150F, 300F), marks);
	}

	@Test
	public void labelsShowPositionDurationAndRemaining() {
		start(4000, false);
		// 4000 s is one hour and 400 s, which is 6 minutes 40, so the label reads 1:06:40.
		assertEquals("1:06:40", duration.getText().toString());
		assertEquals(View.VISIBLE, position.getVisibility());
		assertEquals(View.GONE, remaining.getVisibility());
		advance(75000);
		assertEquals("01:15", position.getText().toString());
		// After the pause, two more seconds leave the bar at 75.
		player.pause();
		advance(2000);
		assertEquals("a paused player does not move the bar", 75, scrubBar.getProgress());
	}

	@Test
	public void replayToAndSkipToAreClamped() {
		start(600, false);
		advance(5000);
		replayTo.performClick();
		assertEquals(0, player.getCurrentTimelinePosition());
		skipTo.performClick();
		assertEquals(10, player.getCurrentTimelinePosition());
		// Registering again with a 1000-second step lets a press run past the end, where it stops
		// at the duration of 600.
		overlay.manageSkipToPosition(skipTo.getId(), 1000);
		skipTo.performClick();
		assertEquals(600, player.getCurrentTimelinePosition());
	}

	@Test
	public void volumeButtonAndSystemVolumeMuteAndUnmute() {
		start(600, false);
		// Robolectric's music stream volume starts at 0, and the overlay starts muted to match.
		assertTrue("a system volume of 0 starts muted", shows(volume, VOLUME_OFF));
		volume.performClick();
		assertFalse(player.isMuted());
		assertEquals("Mute", volume.getContentDescription());
		volume.performClick();
		assertTrue(player.isMuted());
		assertTrue(shows(volume, VOLUME_OFF));
		assertEquals("Unmute", volume.getContentDescription());

		// After event 22 (ATTACHED) a volume broadcast reaches the overlay; idle() delivers it,
		// and volume 5 unmutes.
		overlay.onPlayerEvent(22);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isMuted());
		// After event 21 (DETACHED) the broadcast for volume 0 no longer arrives, so the player
		// stays unmuted.
		overlay.onPlayerEvent(21);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("unregistered receiver", player.isMuted());
		assertEquals(Arrays.asList(6, 7, 6), clicks);
	}

	@Test
	public void qualityPickerSwitchesPlayerLevel() {
		player.setQualityLevels(Arrays.asList("360p", "720p"));
		start(600, false);
		quality.performClick();
		assertTrue(overlay.isQualityPickerShowing());
		// Item 1 is the second entry, 720p, which becomes quality level 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, player.getQualityLevel());
		assertFalse(overlay.isQualityPickerShowing());
	}

	@Test
	public void captionsToggleAndProgrammaticStateYieldsToPress() {
		start(600, false);
		overlay.setCCButtonState(true);
		assertTrue(shows(cc, CC_ON));
		cc.performClick();
		assertTrue(shows(cc, CC_OFF));
		// After the user has pressed the button, a programmatic true no longer turns captions on.
		overlay.setCCButtonState(true);
		assertFalse(overlay.getCurrentOverlayState().isCCOn());
		assertEquals(Arrays.asList(5), clicks);
	}

	@Test
	public void fullScreenButtonToggles() {
		// Needs no start: each press flips the icon and content description and sends the same
		// listener value.
		fullscreen.performClick();
		assertTrue(shows(fullscreen, R.mipmap.amp_non_fullscreen_btn));
		assertEquals("Exit full screen", fullscreen.getContentDescription());
		fullscreen.performClick();
		assertTrue(shows(fullscreen, R.mipmap.amp_fullscreen_btn));
		assertEquals(Arrays.asList(3, 3), clicks);
	}

	@Test
	public void tapLongPressAndAutoHide() {
		start(600, false);
		// Once playing, the overlay starts hidden until a tap.
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		tap();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		advance(3000);
		assertEquals(View.INVISIBLE, overlay.getVisibility());

		// With long press on, a tap shows nothing until the touch has been held one second.
		overlay.enableLongPress(true);
		tap();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		long now = SystemClock.uptimeMillis();
		// Releasing before a second has passed cancels the pending show.
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		advance(1000);
		assertEquals("released before the timeout", View.INVISIBLE, overlay.getVisibility());
		tap();
		advance(1000);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// A tap on the visible overlay hides it.
		tap();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	@Test
	public void adsHideOverlayAndAnnounceAndPluginTakesPlayPause() {
		AccessibilityManager accessibility = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Enabling accessibility makes the shadow record the announcements the overlay sends.
		shadowOf(accessibility).setEnabled(true);
		start(600, false);
		// With one preroll reported, a tap does not show the overlay before the ad has played.
		ads.onAdsLoaded(new AdsCount(1));
		tap();
		assertEquals("waiting for the preroll", View.INVISIBLE, overlay.getVisibility());

		ads.onAdsStarted(new AdsInfo(1, 2, 30, 0));
		ads.onPauseContentRequested();
		assertEquals(View.INVISIBLE, playPause.getVisibility());
		tap();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		boolean[] plugin = {true, true};
		// The plugin reports itself as active and playing, so play/pause acts on it and the
		// content player is left alone.
		overlay.setVideoAdsPlayerView(new VideoBasedPlugin() {
			public boolean isPluginActive() { return plugin[0]; }
			public boolean isPluginPlaying() { return plugin[1]; }
			public void pausePluginContent() { plugin[1] = false; }
			public void resumePluginContent() { plugin[1] = true; }
		});
		playPause.performClick();
		assertFalse(plugin[1]);
		assertFalse("content untouched", player.isPaused());
		assertTrue(shows(playPause, R.mipmap.amp_play));

		ads.onAdsEnded();
		ads.onAdBreakEnded();
		assertEquals(View.VISIBLE, playPause.getVisibility());
		tap();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		List<String> announced = new ArrayList<String>();
		for (AccessibilityEvent event : shadowOf(accessibility).getSentAccessibilityEvents()) {
			if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
				announced.add(event.getText().get(0).toString());
			}
		}
		// The text is built from the AdsInfo's position 1 and break total 2.
		assertEquals(Arrays.asList("Ad 1 of 2 started", "Ad 1 of 2 ended"), announced);
	}

	@Test
	public void castInitShowsPlayButtonAndSelectedDeviceSkipsLocalPlayer() {
		View castButton = new View(activity);
		overlay.setChromecastButton(castButton);
		start(600, false);
		// Cast init shows the overlay and the cast button, hides the scrub bar and shows a play
		// icon.
		overlay.getCastEventsListener().onCastAppInit();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.INVISIBLE, scrubBar.getVisibility());
		assertEquals(View.VISIBLE, castButton.getVisibility());
		assertTrue(shows(playPause, R.mipmap.amp_play));

		// After a device is chosen, the button shows pause, one press sends one listener value and
		// the local player is left unpaused.
		overlay.onDeviceSelected();
		assertTrue(shows(playPause, R.mipmap.amp_pause));
		playPause.performClick();
		assertFalse(player.isPaused());
		assertEquals(Arrays.asList(1), clicks);
	}

	@Test
	public void playerEventsKeepControlsInStep() {
		start(600, false);
		// The overlay follows pause and resume from the player's own events, with no button
		// pressed.
		player.pause();
		assertTrue(overlay.getCurrentOverlayState().isPaused());
		assertTrue(shows(playPause, R.mipmap.amp_play));
		player.resumeAndRequestAudioFocus();
		assertFalse(overlay.getCurrentOverlayState().isPaused());
		assertTrue(shows(playPause, R.mipmap.amp_pause));
		// Event 14, named LOADING, disables scrubbing; 29 and 30 hide and show the play button, as
		// their names in PlayerEvents.toString say.
		overlay.onPlayerEvent(14);
		assertFalse(scrubBar.isEnabled());
		overlay.onPlayerEvent(29);
		assertEquals(View.INVISIBLE, playPause.getVisibility());
		overlay.onPlayerEvent(30);
		assertEquals(View.VISIBLE, playPause.getVisibility());
	}
}
