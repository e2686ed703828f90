/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.media;

import android.content.Context;
import android.widget.FrameLayout;

import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the player view and prepares resources for it; the app's callback plays them. */
public class VideoPlayerContainer extends FrameLayout {
  public interface VideoPlayerContainerCallback {
    void onVideoPlayerCreated();

    void onResourceReady(MediaResource mediaResource);

    void onResourceError(ErrorType errorType, Exception exception);
  }

  private final List<VideoPlayerContainerCallback> callbacks = new CopyOnWriteArrayList<>();
  private final VideoPlayerView videoPlayer;

  public VideoPlayerContainer(Context context) {
    super(context);
    videoPlayer = new VideoPlayerView(context);
    addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public VideoPlayerView getVideoPlayer() {
    return videoPlayer;
  }

  public void addVideoPlayerContainerCallback(VideoPlayerContainerCallback callback) {
    if (!callbacks.contains(callback)) {
      callbacks.add(callback);
    }
  }

  public void removeVideoPlayerContainerCallback(VideoPlayerContainerCallback callback) {
    callbacks.remove(callback);
  }

  /** Reuses the one player view for the URL, then hands the resource to each callback. */
  public void prepareResource(String url) {
    if (url == null || url.isEmpty()) {
      for (VideoPlayerContainerCallback callback : callbacks) {
        callback.onResourceError(ErrorType.LOAD_FAILED, new IllegalArgumentException("No URL"));
      }
      return;
    }
    for (VideoPlayerContainerCallback callback : callbacks) {
      callback.onVideoPlayerCreated();
    }
    MediaResource resource = new MediaResource(url);
    for (VideoPlayerContainerCallback callback : callbacks) {
      callback.onResourceReady(resource);
    }
  }
}
