/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.media.elements.MediaResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the player's renderer: it decodes nothing. Its caller sets the stream as plain
 * values; while playing, the position moves on once a second. Positions are in seconds, and the
 * timeline of a live stream is its DVR window, whose end is the live edge.
 */
public class VideoPlayerView extends View {
  private final List<IPlayerEventsListener> listeners = new CopyOnWriteArrayList<>();
  private final List<OnTouchListener> touchListeners = new CopyOnWriteArrayList<>();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable tick = this::tick;

  private String streamUrl;
  private int duration;
  private boolean live;
  private String thumbnailsBasePath;
  private int thumbnailsInterval = 1;
  private List<String> thumbnails = new ArrayList<>();
  private List<String> qualityLevels = new ArrayList<>();
  private int qualityLevel = -1;
  private boolean audioOnly = false;

  private int position;
  private boolean paused = true;
  private boolean muted;
  private boolean autoPlay = true;
  private boolean finished;

  public VideoPlayerView(Context context) {
    super(context);
    setOnTouchListener(
        (view, event) -> {
          for (OnTouchListener listener : touchListeners) {
            listener.onTouch(view, event);
          }
          return !touchListeners.isEmpty();
        });
  }

  /** Sets the stream: its length in seconds, or for a live stream its DVR window (0 for none). */
  public void setStream(int durationSeconds, boolean live) {
    this.duration = durationSeconds;
    this.live = live;
  }

  public void setThumbnails(String basePath, int intervalSeconds, List<String> relativePaths) {
    thumbnailsBasePath = basePath;
    thumbnailsInterval = intervalSeconds;
    thumbnails = relativePaths;
  }

  public void setQualityLevels(List<String> levels) {
    qualityLevels = levels;
  }

  /** Starts the resource: at the live edge for live streams, paused unless autoplay is on. */
  public void play(MediaResource resource) {
    streamUrl = resource.getUrl();
    finished = false;
    position = live ? duration : 0;
    paused = !autoPlay;
    handler.removeCallbacks(tick);
    fireEvent(3);
    if (!paused) {
      handler.postDelayed(tick, 1000);
    }
  }

  private void tick() {
    position = live ? Math.min(position + 1, duration) : position + 1;
    fireEvent(0);
    if (!live && position >= duration) {
      finished = true;
      paused = true;
      fireEvent(2);
    } else {
      handler.postDelayed(tick, 1000);
    }
  }

  private void fireEvent(int eventType) {
    for (IPlayerEventsListener listener : listeners) {
      listener.onPlayerEvent(eventType);
    }
  }

  public void addEventsListener(IPlayerEventsListener listener) {
    listeners.add(listener);
  }

  public void removeEventsListener(IPlayerEventsListener listener) {
    listeners.remove(listener);
  }

  public void addOnTouchListener(OnTouchListener listener) {
    touchListeners.add(listener);
  }

  public void pause() {
    if (!paused) {
      paused = true;
      handler.removeCallbacks(tick);
      fireEvent(16);
    }
  }

  public void resumeAndRequestAudioFocus() {
    if (paused && !finished && streamUrl != null) {
      paused = false;
      handler.postDelayed(tick, 1000);
      fireEvent(15);
    }
  }

  public void seek(int positionSeconds) {
    position = getTimelineStreamPosition(positionSeconds);
    finished = false;
  }

  public void seekToLive() {
    position = duration;
  }

  public void mute() {
    muted = true;
  }

  public void unmute() {
    muted = false;
  }

  public boolean isMuted() {
    return muted;
  }

  public void shouldAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  public boolean isAutoPlayOn() {
    return autoPlay;
  }

  public boolean isPaused() {
    return paused;
  }

  public boolean isFinished() {
    return finished;
  }

  public boolean isLive() {
    return live;
  }

  public boolean isAudioOnly() {
    return audioOnly;
  }

  public String getStreamUrl() {
    return streamUrl;
  }

  public int getStreamDuration() {
    return duration;
  }

  public int getTimelineDuration() {
    return duration;
  }

  public long getDVRLength() {
    return live ? duration : 0;
  }

  public int getCurrentTimelinePosition() {
    return position;
  }

  public int getCurrentStreamPosition() {
    return position;
  }

  public int getPositionInDVR() {
    return position;
  }

  /** Maps a timeline position to a stream position, kept inside the stream. */
  public int getTimelineStreamPosition(int timelinePosition) {
    return Math.max(0, Math.min(timelinePosition, duration));
  }

  public boolean areThumbnailsEnabled() {
    return !thumbnails.isEmpty();
  }

  public String getThumbnailsBasePath() {
    return thumbnailsBasePath;
  }

  public List<Cue> getThumbnailByPosition(int positionSeconds) {
    int index = positionSeconds / thumbnailsInterval;
    if (index < 0 || index >= thumbnails.size()) {
      return Collections.emptyList();
    }
    return Collections.singletonList(new Cue(thumbnails.get(index)));
  }

  public List<String> getQualityLevels() {
    return qualityLevels;
  }

  /** Switches the stream to the quality level at that index of getQualityLevels(). */
  public void setQualityLevel(int index) {
    qualityLevel = index;
  }

  public int getQualityLevel() {
    return qualityLevel;
  }
}
