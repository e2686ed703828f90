/*
 * Stacks the player container under the controls overlay, gives the overlay the example controls
 * layout and registers each control in it by id. It then wires playback and loads a 596-second
 * stream with three quality levels. The stream's settings are made before prepareResource, because
 * that call reaches play synchronously through the registered callback.
 */
package com.akamai.amp.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.uimobile.generic.media.PlayerControlsOverlay;

import java.util.Arrays;

/** The mobile app's part: the controls overlay over the player, every control managed. */
public class MobileExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		final VideoPlayerContainer container = new VideoPlayerContainer(this);
		PlayerControlsOverlay overlay = new PlayerControlsOverlay(this, null);
		// The container is added first, so the overlay is drawn above the player.
		root.addView(container);
		root.addView(overlay);
		setContentView(root);

		// The layout is set before the manage calls, which name ids from the example controls
		// layout.
		overlay.setControlsLayout(R.layout.example_mobile_controls);
		overlay.managePlayPause(R.id.play_pause);
		// One ad cue point at 300 s, shown as a mark on the scrub bar.
		overlay.setCuePoints(Arrays.asList(new AdsInfo(1, 1, 30, 300)));
		overlay.manageScrubbing(R.id.scrub_bar, R.id.live);
		overlay.manageCurrentPosition(R.id.position);
		overlay.manageVideoDuration(R.id.duration);
		overlay.manageTimeRemaining(R.id.remaining);
		overlay.manageReplayToPosition(R.id.replay_to, 10);
		// A 30-second skip step with the two icons the call takes.
		overlay.manageSkipToPosition(R.id.skip_to, 30, android.R.drawable.ic_media_ff, android.R.drawable.ic_media_next);
		overlay.manageVolume(R.id.volume, android.R.drawable.ic_lock_silent_mode_off, android.R.drawable.ic_lock_silent_mode);
		overlay.manageClosedCaptions(R.id.captions, android.R.drawable.checkbox_on_background, android.R.drawable.checkbox_off_background);
		overlay.manageFullScreen(R.id.full_screen);
		overlay.manageQualityLevels(R.id.quality);
		overlay.manageThumbnails(R.id.thumbnails);

		// The container passes a prepared resource only to its callbacks, so this one is what
		// starts playback.
		container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
			@Override
			public void onVideoPlayerCreated() {
			}

			@Override
			public void onResourceReady(MediaResource mediaResource) {
				container.getVideoPlayer().play(mediaResource);
			}

			@Override
			public void onResourceError(ErrorType errorType, Exception exception) {
			}
		});
		// The overlay is tied to the container before the stream is loaded, so it is in place when
		// playback begins.
		overlay.setVideoPlayerContainer(container);
		VideoPlayerView player = container.getVideoPlayer();
		player.setStream(596, false);
		player.setQualityLevels(Arrays.asList("360p", "720p", "1080p"));
		// The stream is set as not live, so the bar covers 0 to 596 s.
		container.prepareResource("https://media.test/big-buck-bunny/master.m3u8");
	}
}
