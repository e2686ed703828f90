/*
 * Process-wide single holder of one platform MediaSession and of the last state, position,
 * playback state and metadata given to it. Setters always update the cached values and forward
 * them to the session only when one exists, so calls made before init or after releseSession
 * change only the cache. Each change of state or position rebuilds the PlaybackState from both
 * fields, so one never resets the other.
 */
package com.akamai.amp.ui.tv;

import android.app.Activity;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

/** The one media session shared by the control bars, published to the system. */
public class MediaSessionManager {
  private static final String TAG = "MediaSessionManager";
  /**
   * Created eagerly; getSession returns this same instance every time.
   */
  private static final MediaSessionManager session = new MediaSessionManager();

  private MediaSession mediaSession;
  private PlaybackState playbackState;
  private MediaMetadata metadata;
  /**
   * Tracked apart from the session, so isSessionActive still answers when no session exists.
   */
  private boolean sessionActive = false;
  private int state = PlaybackState.STATE_NONE;
  private long positionMillis = PlaybackState.PLAYBACK_POSITION_UNKNOWN;

  public static MediaSessionManager getSession() {
    return session;
  }

  public void init(Activity activity) {
    mediaSession = new MediaSession(activity, TAG);
    // A new session starts with no state and an unknown position, whatever the previous session
    // left behind.
    state = PlaybackState.STATE_NONE;
    positionMillis = PlaybackState.PLAYBACK_POSITION_UNKNOWN;
  }

  public boolean isSessionActive() {
    return sessionActive;
  }

  public void setSessionActive(boolean active) {
    sessionActive = active;
    if (mediaSession != null) {
      mediaSession.setActive(active);
    }
  }

  public void setSessionState(int state) {
    this.state = state;
    publishPlaybackState();
  }

  public void updatePlaybackState(int progressMillis) {
    positionMillis = progressMillis;
    publishPlaybackState();
  }

  private void publishPlaybackState() {
    // Combines the current state and the last position at a fixed speed of 1, so changing one of
    // them keeps the other.
    playbackState = new PlaybackState.Builder().setState(state, positionMillis, 1f).build();
    if (mediaSession != null) {
      mediaSession.setPlaybackState(playbackState);
    }
  }

  /** The playback state last published, for the app's own display. */
  public PlaybackState getPlaybackState() {
    return playbackState;
  }

  /** The metadata last published, for the app's own display. */
  public MediaMetadata getMetadata() {
    return metadata;
  }

  public void setSessionMedadata(MediaMetadata metadata) {
    this.metadata = metadata;
    if (mediaSession != null) {
      mediaSession.setMetadata(metadata);
    }
  }

  public void releseSession() {
    if (mediaSession != null) {
      mediaSession.release();
      // Setting the field to null makes later calls update only the cached values, and a second
      // release does nothing.
      mediaSession = null;
    }
  }
}
