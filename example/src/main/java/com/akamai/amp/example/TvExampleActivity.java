/*
 * Stacks a player view and an ads UI container, adds a MediaPlayerController fragment, and builds
 * a MediaControlBarManager from the activity, a remote-action listener and that controller. The
 * manager is then given the title, the player and the ads container before an 888-second stream
 * plays. Key down and key up events go to the manager first and reach the Activity's default
 * handling only when it returns false.
 */
package com.akamai.amp.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.ui.tv.AdsUIContainer;
import com.akamai.amp.ui.tv.MediaControlBarManager;
import com.akamai.amp.ui.tv.MediaPlayerController;
import com.akamai.amp.utils.LogManager;

/** The TV app's part: player, ads container and control bar, with the remote keys passed on. */
public class TvExampleActivity extends Activity {
  /**
   * Kept in a field because both key handlers need it.
   */
  private MediaControlBarManager manager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FrameLayout root = new FrameLayout(this);
    VideoPlayerView player = new VideoPlayerView(this);
    AdsUIContainer adsUI = new AdsUIContainer(this, null);
    root.addView(player);
    root.addView(adsUI);
    setContentView(root);
    MediaPlayerController controller = new MediaPlayerController();
    // commitNow adds the fragment at once, so it is already attached when the manager is built
    // with it.
    getFragmentManager().beginTransaction().add(android.R.id.content, controller).commitNow();

    manager =
        new MediaControlBarManager(
            this,
            new MediaControlBarManager.OnRemoteControlActionsListener() {
              @Override
              public boolean onRemoteActionReceived(MediaControlBarManager.RemoteControlAction action) {
                LogManager.log("TvExample", "remote action " + action);
                // Logs each remote action and returns true for all of them.
                return true;
              }
            },
            controller);
    manager.setTitle("Sintel");
    manager.setVideoPlayerView(player);
    manager.setAdsUIContainer(adsUI);
    // Length and live flag are set before play, so the player has them when playback begins.
    player.setStream(888, false);
    player.play(new MediaResource("https://media.test/sintel/master.m3u8"));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The || skips the default handling whenever the manager returns true.
    return manager.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return manager.onKeyUp(keyCode) || super.onKeyUp(keyCode, event);
  }
}
