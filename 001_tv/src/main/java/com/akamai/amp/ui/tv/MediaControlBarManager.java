/*
 * Connects a TV player view, a control-bar fragment, an ads component and a shared media session,
 * so that remote-control input and playback events keep the on-screen controls consistent. Key
 * presses and control-bar actions first pass the gate in reactOnKeyEvent. Allowed input then
 * drives play, pause and fixed-size seeks on the player view, and is reported to an optional
 * listener and to the media session. Player and ads callbacks come back through two listener
 * objects and update flags such as isVOD, isDVRLive, isAdPlaying and prerollPlayed, which the gate
 * and the seek logic read. The constructor opens the session, setVideoPlayerView attaches the
 * player listener, and the ads listener only receives events once a caller registers what
 * getAdsComponentListener returns.
 */
package com.akamai.amp.ui.tv;

import android.app.Activity;
import android.app.FragmentManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.PlayerEvents;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.ui.UIController;
import com.akamai.amp.ui.UIEventsListener;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

@Deprecated
public class MediaControlBarManager {
  private static final String TAG = "MediaControlBarManager";
  public static final String VERSION = "9.10.0";
  private Activity activity;
  /**
   * The control-bar fragment is supplied at construction, and several setters call it without a
   * null check, so it is expected to stay non-null for the manager's lifetime.
   */
  private MediaPlayerController mediaplayerControlBarFragment;
  private OnRemoteControlActionsListener remoteActionListener;
  private AdsUIContainer adsUI;

  private String controlBarTitle;
  private String controlbarSubtitle;
  /**
   * Both colours are loaded from resources in the constructor. Their setters only store values,
   * which reach the fragment the next time setupControlsPresenter runs in the player listener.
   */
  private int progressBarColor;
  private int controlBarBackgroundColor;
  /**
   * Seek steps are kept in milliseconds and are static, so every manager instance shares them.
   * They change only through the seconds-based setters.
   */
  private static int FF_JUMP_MILLIS = 15000;
  private static int REW_JUMP_MILLIS = 15000;

  /**
   * Set once the player listener has configured the controls. Until then, play/pause, rewind and
   * fast-forward keys are consumed without touching the player. initMediaSession and
   * endMediaSession clear it again.
   */
  private boolean playbackStarted = false;
  /**
   * isDVRLive is true for a live stream with a positive timeline duration, and isVOD is true for
   * any non-live stream. Both are recomputed in the player listener and decide whether seeking
   * happens.
   */
  private boolean isDVRLive = false;
  private boolean isVOD = false;
  private boolean isVideoContent = true;
  private boolean disableAdBreakBehavior = false;
  private boolean hideControlsWhenLive = false;
  /**
   * isAdPlaying, prerollPlayed and hasPrerollAds are written by the ads listener, and
   * hasPrerollAds is also reset by setVideoPlayerView. reactOnKeyEvent reads them to block input
   * during ads or before a preroll has played.
   */
  private boolean isAdPlaying = false;
  private boolean prerollPlayed = false;
  private boolean disableRemoteControlOnAds = false;
  private boolean showControlsAtStart = true;
  private boolean hasPrerollAds = false;
  /**
   * Created fresh in the constructor and cleared before any listener is added. It receives
   * listeners through addUIEventListener and is told when scrubbing ends on a rewind or
   * fast-forward key release.
   */
  private UIController uiController;

  @Deprecated
  public void setTitle(String title) {
    this.controlBarTitle = title;
  }

  @Deprecated
  public void setSubtitle(String subtitle) {
    this.controlbarSubtitle = subtitle;
  }

  @Deprecated
  public void setPlayerControllerBackgroundColor(int backgroundColor) {
    this.controlBarBackgroundColor = backgroundColor;
  }

  @Deprecated
  public void allowHideTimeStamps(boolean allowHideTimeStamps) {
    LogManager.log(TAG, "allowHideTimeStamps " + allowHideTimeStamps);
    mediaplayerControlBarFragment.setAllowHideTimeStamps(allowHideTimeStamps);
  }

  @Deprecated
  public void setPlayerControllerProgressBarColor(int progressBarColor) {
    LogManager.log(TAG, "setPlayerControllerProgressBarColor " + progressBarColor);
    this.progressBarColor = progressBarColor;
  }

  private VideoPlayerView mVideoView;

  @Deprecated
  public void setVideoPlayerView(VideoPlayerView videoView) {
    LogManager.log(TAG, "setVideoPlayerView " + videoView);
    this.mVideoView = videoView;
    if (this.mVideoView != null) {
      // Registers the shared player listener object, so this view's events update the manager's
      // stream flags and the control bar.
      this.mVideoView.addEventsListener(getPlayerEventsListener());
    }

    // Reset for each new view so input is not blocked for prerolls. The ads listener sets it again
    // when it is registered or when ad counts load.
    this.hasPrerollAds = false;
  }

  @Deprecated
  public void disableAdBreakBehavior(boolean disable) {
    LogManager.log(TAG, "disableAdBreakBehavior " + disable);
    this.disableAdBreakBehavior = disable;
  }

  @Deprecated
  public void setAdsUIContainer(AdsUIContainer adsUI) {
    this.adsUI = adsUI;
  }

  @Deprecated
  public void CCActionEnabled(boolean enabled, boolean captionsON) {
    LogManager.log(TAG, "CCActionEnabled enabled: " + enabled + " captionsON: " + captionsON);
    mediaplayerControlBarFragment.setCCEnabled(enabled, captionsON);
  }

  @Deprecated
  public void selectOtherVideoEnabled(boolean enabled) {
    LogManager.log(TAG, "selectOtherVideoEnabled " + enabled);
    mediaplayerControlBarFragment.setPreviousNextEnabled(enabled);
  }

  @Deprecated
  public void pictureInPictureEnabled(boolean enabled) {
    LogManager.log(TAG, "pictureInPictureEnabled " + enabled);
    mediaplayerControlBarFragment.setPictureInPictureEnabled(enabled);
  }

  @Deprecated
  public void repeatEnabled(boolean enabled) {
    LogManager.log(TAG, "repeatEnabled " + enabled);
    mediaplayerControlBarFragment.setRepeatEnabled(enabled);
  }

  @Deprecated
  public void setShowControlsAtStart(boolean show) {
    LogManager.log(TAG, "setShowControlsAtStart " + show);
    showControlsAtStart = show;
    // The choice is applied to the fragment immediately as well as being stored.
    if (showControlsAtStart) mediaplayerControlBarFragment.tickle();
    else mediaplayerControlBarFragment.hideControlsOverlay(false);
  }

  @Deprecated
  public void hideControlsWhenLive() {
    LogManager.log(TAG, "hideControlsWhenLive()");
    // Nothing here ever clears this flag. Once set, reactOnKeyEvent rejects every non-caption key
    // and action, and the fragment is told to hide its controls when the stream is configured.
    hideControlsWhenLive = true;
  }

  @Deprecated
  public MediaControlBarManager(
      Activity activity,
      OnRemoteControlActionsListener remoteEventlistner,
      MediaPlayerController mediaplayerControl) {
    Utils.checkModuleVersion("MediaControlBarManager", VERSION);
    this.uiController = new UIController();
    uiController.clearListeners();
    this.activity = activity;
    this.remoteActionListener = remoteEventlistner;
    this.mediaplayerControlBarFragment = mediaplayerControl;
    // Control-bar actions come back through onActionReceived below, so they pass the same gate as
    // hardware keys.
    this.mediaplayerControlBarFragment.setOnPlayPauseClickedListener(
        getOnPlayPauseClickedListener());
    this.progressBarColor = ContextCompat.getColor(activity, R.color.progressBarColor);
    this.controlBarBackgroundColor = ContextCompat.getColor(activity, R.color.backgroundColor);
    // Runs last because it needs the activity for the shared session's init. It also resets the
    // title and subtitle to empty strings.
    this.initMediaSession();
  }

  @Deprecated
  public interface OnRemoteControlActionsListener {
    boolean onRemoteActionReceived(RemoteControlAction action);
  }

  @Deprecated
  public interface StopCountDownProgress {
    void stopCountdown();
  }

  @Deprecated
  public void addUIEventListener(UIEventsListener uiEventsListener) {
    LogManager.log(TAG, "addUIEventListener " + uiEventsListener);
    this.uiController.addEventsListener(uiEventsListener);
  }

  @Deprecated
  public void disableRemoteControlOnAds() {
    LogManager.log(TAG, "disableRemoteControlOnAds()");
    this.disableRemoteControlOnAds = true;
  }

  /**
   * Checks three conditions in order: an ad is playing while remote control is disabled for ads, a
   * known preroll has not played yet, or controls are hidden for live and the event is not a
   * caption toggle. For example, with hasPrerollAds true and prerollPlayed false, every key is
   * refused until onAdsStarted, onAdsError or onAdBreakEnded sets prerollPlayed. The caller string
   * is used only for logging.
   */
  private boolean reactOnKeyEvent(String caller, boolean isCaptionsEvent) {
    if (disableRemoteControlOnAds && isAdPlaying) {
      LogManager.log(
          TAG,
          String.format(
              "%s disableRemoteControlOnAds(%b) isAdPlaying(%b) RETURNING FALSE",
              caller, disableRemoteControlOnAds, isAdPlaying));
      return false;
    }

    if (hasPrerollAds && !prerollPlayed) {
      LogManager.log(
          TAG,
          String.format(
              "%s hasPrerollAds(%b) prerollPlayed(%b) RETURNING FALSE",
              caller, hasPrerollAds, prerollPlayed));
      return false;
    }

    if (hideControlsWhenLive && !isCaptionsEvent) {
      LogManager.log(
          TAG,
          String.format(
              "%s hideControlsWhenLive(%b) forceCaptions(%b) RETURNING FALSE",
              caller, hideControlsWhenLive, isCaptionsEvent));
      return false;
    }

    LogManager.log(TAG, String.format("%s RETURNING TRUE", caller));
    return true;
  }

  /**
   * A blocked key-up returns true, so it is consumed. Media play/pause, rewind and fast-forward
   * return false. Any other key restarts auto-hide and returns true.
   */
  public boolean onKeyUp(int keyCode) {
    String event = "onKeyUp " + KeyEvent.keyCodeToString(keyCode);
    if (!reactOnKeyEvent(event, false)) {
      return true;
    }

    boolean handled;
    switch (keyCode) {
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        handled = false;
        break;
      case KeyEvent.KEYCODE_MEDIA_REWIND:
      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
        uiController.onScrubbingEnded();
        handled = false;
        break;
      default:
        handled = true;
        mediaplayerControlBarFragment.startAutoHide();
        break;
    }

    return handled;
  }

  /**
   * Uses the opposite convention from onKeyUp: a blocked key-down returns false. Only the three
   * media keys are handled, and any other code leaves handled false.
   */
  public boolean onKeyDown(int keyCode) {
    String event = "onKeyDown " + KeyEvent.keyCodeToString(keyCode);
    if (!reactOnKeyEvent(event, false)) {
      return false;
    }

    boolean handled = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        handled = true;
        mediaplayerControlBarFragment.startAutoHide();
        if (playbackStarted) {
          // The toggle follows the tracked mPlaybackState, not the player. PLAYING calls
          // togglePlayback(false), and PAUSED or IDLE calls togglePlayback(true).
          if (mPlaybackState == LeanbackPlaybackState.PLAYING) {
            mediaplayerControlBarFragment.togglePlayback(false);
          } else
            // If the client is in PAUSED or IDLE state
            {
              mediaplayerControlBarFragment.togglePlayback(true);
            }
        }
        break;
      case KeyEvent.KEYCODE_MEDIA_REWIND:
        mediaplayerControlBarFragment.startAutoHide();
        if (playbackStarted) {
          mediaplayerControlBarFragment.toggleRewind();
        }
        handled = true;
        break;
      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
        mediaplayerControlBarFragment.startAutoHide();
        if (playbackStarted) {
          mediaplayerControlBarFragment.toggleFastForward();
        }
        handled = true;
        break;
    }

    return handled;
  }

  @Deprecated
  public boolean handleRemoteControlActions(int keyCode) {
    // Short-circuits, so onKeyDown runs only when onKeyUp returns false, which happens for an
    // allowed media play/pause, rewind or fast-forward key. A blocked key returns true from
    // onKeyUp, so onKeyDown never sees it.
    return onKeyUp(keyCode) || onKeyDown(keyCode);
  }

  @Deprecated
  public static int getFastForwardJumpMillis() {
    return FF_JUMP_MILLIS;
  }

  @Deprecated
  public static void setFastForwardJumpSeconds(int jump) {
    LogManager.log(TAG, "setFastForwardJumpSeconds " + jump);
    // Stored in milliseconds. For example, setFastForwardJumpSeconds(10) makes
    // getFastForwardJumpMillis return 10000 for every instance.
    MediaControlBarManager.FF_JUMP_MILLIS = jump * 1000;
  }

  @Deprecated
  public static int getRewindJumpMillis() {
    return REW_JUMP_MILLIS;
  }

  @Deprecated
  public static void setRewindJumpSeconds(int jump) {
    LogManager.log(TAG, "setRewindJumpSeconds " + jump);
    MediaControlBarManager.REW_JUMP_MILLIS = jump * 1000;
  }

  /**
   * Acts only on VOD or DVR-live streams. The position is in milliseconds and the stream duration
   * is scaled by 1000, so the target is capped at the stream end. Example: position 50000, step
   * 15000 and duration 60 give 65000, which is capped to 60000, and getTimelineStreamPosition(60)
   * then supplies the seek position in seconds.
   */
  private void handleFastForwardBehavior(int currentPosition) {
    LogManager.log(TAG, "handleFastForwardBehavior " + currentPosition);
    if (isDVRLive || isVOD) {
      int finalValue =
          currentPosition + FF_JUMP_MILLIS > mVideoView.getStreamDuration() * 1000
              ? mVideoView.getStreamDuration() * 1000
              : currentPosition + FF_JUMP_MILLIS;
      int pos = mVideoView.getTimelineStreamPosition(finalValue / 1000);
      mediaplayerControlBarFragment.updateProgressAutomation(pos * 1000);
      // Reaching the end of a DVR-live stream jumps to the live edge instead of seeking to a fixed
      // position.
      if (pos == mVideoView.getStreamDuration() && isDVRLive) {
        mVideoView.seekToLive();
      } else {
        mVideoView.seek(pos);
      }
    }
  }

  private void handleRewindBehavior(int currentPosition) {
    LogManager.log(TAG, "handleRewindBehavior " + currentPosition);
    if (isDVRLive || isVOD) {
      // Clamped at zero, so position 10000 with a 15000 step gives 0, not -5000. The integer
      // division then drops sub-second parts: 31500 - 15000 = 16500 becomes 16.
      int finalValue = currentPosition - REW_JUMP_MILLIS < 0 ? 0 : currentPosition - REW_JUMP_MILLIS;
      int pos = mVideoView.getTimelineStreamPosition(finalValue / 1000);
      mediaplayerControlBarFragment.updateProgressAutomation(pos * 1000);
      mVideoView.seek(pos);
    }
  }

  private final MediaPlayerController.OnPlayPauseClickedListener onPlayPauseClickedListener =
      new MediaPlayerController.OnPlayPauseClickedListener() {
        @Override
        public void onActionReceived(int progressMillis, RemoteControlAction action) {
          // Caption toggles pass isCaptionEvent as true, so they still get through when controls
          // are hidden for live.
          if (!reactOnKeyEvent("onActionReceived " + action.name(), action.isCaptionEvent())) {
            return;
          }

          if (action == RemoteControlAction.PLAY) {
            handlePlayPauseBehavior(progressMillis, true);
          } else if (action == RemoteControlAction.PAUSE) {
            handlePlayPauseBehavior(progressMillis, false);
          }

          // Seeks happen only while content is marked active. handleUIwhenAdStarted clears
          // isVideoContent, which disables seeking during ads.
          if (isVideoContent) {
            if (action == RemoteControlAction.FAST_FORWARD) {
              handleFastForwardBehavior(progressMillis);
            } else if (action == RemoteControlAction.REWIND) {
              handleRewindBehavior(progressMillis);
            }
          }

          // The listener is told after the player has been driven, and its boolean result is not
          // used here.
          if (remoteActionListener != null) {
            remoteActionListener.onRemoteActionReceived(action);
          }

          // Every allowed action pushes the current position and title to the shared media
          // session.
          MediaSessionManager.getSession().updatePlaybackState(progressMillis);
          updateMetadata();
        }
      };

  @Deprecated
  public MediaPlayerController.OnPlayPauseClickedListener getOnPlayPauseClickedListener() {
    return onPlayPauseClickedListener;
  }

  private void handlePlayPauseBehavior(int currentPosition, Boolean playPauseClick) {
    LogManager.log(
        TAG,
        "handlePlayPauseBehavior " + currentPosition + " playPause " + playPauseClick);
    // Only a PLAY while the state is not PLAYING resumes. Every other case, including a PLAY while
    // already PLAYING, sets PAUSED and pauses.
    if (playPauseClick && !(mPlaybackState == LeanbackPlaybackState.PLAYING)) {
      mPlaybackState = LeanbackPlaybackState.PLAYING;
      resumeVideo();
    } else {
      mPlaybackState = LeanbackPlaybackState.PAUSED;
      pauseVideo();
    }
  }

  private void pauseVideo() {
    if (mVideoView != null) {
      mVideoView.pause();
    }
  }

  private void resumeVideo() {
    if (mVideoView != null) {
      mVideoView.resumeAndRequestAudioFocus();
    }
  }

  /**
   * Both the display-title and title keys receive controlBarTitle, and the subtitle is not
   * published to the session.
   */
  private void updateMetadata() {
    MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();

    metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, controlBarTitle);
    metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, controlBarTitle);
    MediaSessionManager.getSession().setSessionMedadata(metadataBuilder.build());
  }

  @Deprecated
  public void hideControls() {
    LogManager.log(TAG, "hideControls()");
    if (mediaplayerControlBarFragment != null) {
      FragmentManager fm = activity.getFragmentManager();
      // Hides the fragment through the activity's fragment manager, and showControls does the
      // reverse.
      fm.beginTransaction().hide(mediaplayerControlBarFragment).commit();
    }
  }

  @Deprecated
  public void setVideoContentType(boolean isVideoContent) {
    LogManager.log(TAG, "setVideoContentType " + isVideoContent);
    this.isVideoContent = isVideoContent;
    // The flag changes even without a fragment. When a fragment exists, it only enables or
    // disables its action controls.
    if (null != mediaplayerControlBarFragment)
      mediaplayerControlBarFragment.setControlsActionEnabled(isVideoContent);
  }

  @Deprecated
  public boolean isVideoContent() {
    return isVideoContent;
  }

  @Deprecated
  public void showControls() {
    LogManager.log(TAG, "showControls()");
    if (mediaplayerControlBarFragment != null) {
      FragmentManager fm = activity.getFragmentManager();
      fm.beginTransaction().show(mediaplayerControlBarFragment).commit();
    }
  }

  @Deprecated
  public enum RemoteControlAction {
    PLAY,
    PAUSE,
    FAST_FORWARD,
    REWIND,
    CAPTION_ON,
    CAPTION_OFF,
    SKIP_PREVIOUS,
    SKIP_NEXT,
    REPEAT,
    PICTURE_IN_PICTURE
    ;

    /**
     * Indicates whether this action is a caption toggle.
     *
     * @return Whether the action is a caption toggle.
     */
    public boolean isCaptionEvent() {
      return this == CAPTION_ON || this == CAPTION_OFF;
    }
  }

  @Deprecated
  public enum LeanbackPlaybackState {
    PLAYING,
    PAUSED,
    IDLE
  }

  private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;

  /**
   * Syncs the play button with the player's real paused state when the player changes on its own.
   * It does nothing when no view is set.
   */
  private void setUiPlayState() {
    if (mVideoView == null) {
      return;
    }
    boolean playerIsPaused = mVideoView.isPaused();
    mediaplayerControlBarFragment.togglePlayback(
        !playerIsPaused); // if the player is paused - the button must be set to play to be
    // consistent
    LogManager.log(
        TAG,
        "The player is "
            + toString(playerIsPaused)
            + " by external reasons, setting the UI accordingly");
  }

  private String toString(boolean isPaused) {
    return isPaused ? "paused" : "playing";
  }

  /**
   * For non-VOD streams the progress bar is filled to the full timeline duration, converted from
   * seconds to milliseconds.
   */
  private void setScrollBarBehavior() {
    if (!isVOD) { // live streams
      mediaplayerControlBarFragment.updateProgressAutomation(
          mVideoView.getTimelineDuration() * 1000);
    }
  }

  /**
   * Non-VOD streams get the subtitle "Live", and VOD keeps whatever subtitle was set. The title is
   * re-stored unchanged.
   */
  private void setDefaultTitle() {
    if (!isVOD) {
      setSubtitle("Live");
    }
    setTitle(this.controlBarTitle);
  }

  /**
   * Runs on every ad progress tick. Only the first tick while content is still marked as video
   * freezes progress and flips isVideoContent, so later ticks skip both steps.
   */
  private void validateAdPlaybackAtStart() {
    if (!disableAdBreakBehavior) {
      if (isVideoContent()) {
        mediaplayerControlBarFragment.setStopUpdateProgress(true);
        setVideoContentType(false);
      }
    }
  }

  /**
   * Does nothing when ad break behaviour is disabled or the ad is null. The countdown is reset
   * only for live streams after playback has started.
   */
  private void handleUIwhenAdStarted(AdsInfo ad) {
    if (!disableAdBreakBehavior) {
      if (ad != null) {
        mediaplayerControlBarFragment.setStopUpdateProgress(true);
        setVideoContentType(false);
        if (adsUI != null) {
          adsUI.adStarted(ad);

          if (!isVOD && playbackStarted) {
            adsUI.resetCountDown();
          }
        }
      }
    }
  }

  /**
   * Restores content mode unless ad break behaviour is disabled. It is reached from ad end, ad
   * errors and two player event codes.
   */
  private void handleUIwhenAdEnded() {
    if (!disableAdBreakBehavior) {

      mediaplayerControlBarFragment.setStopUpdateProgress(false);
      setVideoContentType(true);
      if (adsUI != null) {
        adsUI.adEnded();
      }
    }
  }

  private final IAdsComponentListener iAdsComponentListener =
      new IAdsComponentListener() {
        @Override
        public void onListenerRegistered() {
          // Registration assumes a preroll exists until onAdsLoaded replaces the flag with the
          // loaded ad counts.
          hasPrerollAds = true;
        }

        @Override
        public void onAdRequest() {}

        @Override
        public void onAdsInitialized() {}

        @Override
        public void onAdsTapped() {}

        @Override
        public void onAdsError(String errorMessage) {
          // An ad error is handled like an ad end and also marks the preroll as played, which
          // opens the input gate.
          handleUIwhenAdEnded();
          isAdPlaying = false;
          prerollPlayed = true;
        }

        @Override
        public void onAdsStarted(AdsInfo ad) {
          // Setting prerollPlayed first lets input through once the ad ends, unless
          // disableRemoteControlOnAds blocks it while isAdPlaying is true.
          prerollPlayed = true;
          isAdPlaying = true;
          handleUIwhenAdStarted(ad);
        }

        @Override
        public void onAdsPaused() {
          // The ad countdown is paused here and resumed below only for non-VOD streams.
          if (adsUI != null && !isVOD) {
            adsUI.stopCountdown();
          }
        }

        @Override
        public void onAdsResumed() {
          if (adsUI != null && !isVOD) {
            adsUI.resetCountDown();
          }
        }

        @Override
        public void onAdsEnded() {
          handleUIwhenAdEnded();
          isAdPlaying = false;
        }

        @Override
        public void onAdsLoaded(AdsCount adsCount) {
          hasPrerollAds = adsCount.hasPrerolls();
        }

        @Override
        public void onAdBreakStarted() {}

        @Override
        public void onAdBufferingStarted() {}

        @Override
        public void onAdBufferingEnded() {}

        @Override
        public void onAdSkipped() {}

        @Override
        public void onAdsTrackProgress(int currentPosition) {
          validateAdPlaybackAtStart();
        }

        @Override
        public void onAdsPlayheadUpdate(int adsStreamPosition) {}

        @Override
        public void onAdEvent() {}

        @Override
        public void onAllPostrollsEnded() {}

        @Override
        public void onPauseContentRequested() {}

        @Override
        public void onResumeContentRequested() {}

        @Override
        public void onAdBreakEnded() {
          // The end of a break opens the preroll gate even if no ad-start callback arrived.
          prerollPlayed = true;
        }
      };

  @Deprecated
  public IAdsComponentListener getAdsComponentListener() {
    return iAdsComponentListener;
  }

  private final IPlayerEventsListener iPlayerEventsListener =
      new IPlayerEventsListener() {
        @Override
        public boolean onPlayerExtendedEvent(int iInEventType, int iInParam1, int iInParam2) {
          // Extended events are ignored, and both handlers always return true.
          return true;
        }

        @Override
        public boolean onPlayerEvent(int iInEventType) {
          LogManager.log(TAG, "onPlayerEvent " + PlayerEvents.toString(iInEventType));
          switch (iInEventType) {

            case 0:
              // Progress follows the current timeline position except on DVR live, where it is
              // moved by seeks. For VOD, the ads UI timer is also updated.
              if (!isDVRLive) {
                mediaplayerControlBarFragment.updateProgressAutomation(
                    mVideoView.getCurrentTimelinePosition() * 1000);
              }
              if (adsUI != null) {
                if (isVOD) {
                  adsUI.updateTimer();
                }
              }
              break;
            case 2:
              // Ends the shared media session, which resets playbackStarted and sets the state to
              // IDLE.
              endMediaSession();
              break;
            case 3:
              // Classifies the stream. Plain live without a timeline keeps a progress duration of
              // 0.
              isDVRLive = mVideoView.isLive() && mVideoView.getTimelineDuration() > 0;
              isVOD = !mVideoView.isLive();
              int progressBarDuration = 0;
              if (hideControlsWhenLive) {
                mediaplayerControlBarFragment.hideControlsWhenLive();
              }

              mediaplayerControlBarFragment.setLive(!isVOD);

              if (isVOD || isDVRLive) {
                progressBarDuration = mVideoView.getTimelineDuration();
              }

              if (isDVRLive) {
                // A DVR-live stream starts at the live edge.
                mVideoView.seekToLive();
              }
              // Must run before setupControlsPresenter so the live subtitle reaches the presenter.
              setDefaultTitle();
              mediaplayerControlBarFragment.setupControlsPresenter(
                  progressBarDuration,
                  controlBarTitle,
                  controlbarSubtitle,
                  controlBarBackgroundColor,
                  progressBarColor);

              setScrollBarBehavior();
              // Set only after configuration finishes, which enables the play/pause, rewind and
              // fast-forward key toggles.
              playbackStarted = true;
              if (!isVideoContent()
                  && adsUI != null
                  && !isVOD) { // Case if during video suspending Ad is active
                adsUI.resetCountDown();
              }
              break;
            case 4:
            case 21:
              handleUIwhenAdEnded();
              break;
            case 5:
              // For live ads, these two codes pause or resume the countdown only after playback
              // has started. The two codes further down do the same without that check.
              if (adsUI != null && !isVideoContent() && !isVOD && playbackStarted) {
                adsUI.stopCountdown();
              }
              break;
            case 6:
              if (adsUI != null && !isVideoContent() && !isVOD && playbackStarted) {
                adsUI.resetCountDown();
              }
              break;
            case 15:
              if (adsUI != null && !isVideoContent() && !isVOD) {
                adsUI.resetCountDown();
              }
              break;
            case 16:
              if (adsUI != null && !isVideoContent() && !isVOD) {
                adsUI.stopCountdown();
              }
              break;
            case 18:
              setUiPlayState();
              break;
            default:
              break;
          }
          return true;
        }
      };

  @Deprecated
  public IPlayerEventsListener getPlayerEventsListener() {
    return iPlayerEventsListener;
  }

  /*****************************************************
   * Media Session Management
   */
  @Deprecated
  public void initMediaSession() {
    // The shared session is initialised only when it is not already active. IDLE becomes PLAYING,
    // so the first play/pause key calls togglePlayback(false).
    LogManager.log(TAG, "initMediaSession()");
    this.controlBarTitle = "";
    this.controlbarSubtitle = "";

    playbackStarted = false;
    if (!MediaSessionManager.getSession().isSessionActive()) {
      MediaSessionManager.getSession().init(activity);
      MediaSessionManager.getSession().setSessionActive(true);
    }
    if (mPlaybackState == LeanbackPlaybackState.IDLE) {
      mPlaybackState = LeanbackPlaybackState.PLAYING;
    }
  }

  @Deprecated
  public void endMediaSession() {
    // The shared session is stopped and released only if it is active. A repeated call only resets
    // playbackStarted and the state.
    LogManager.log(TAG, "endMediaSession()");
    playbackStarted = false;
    mPlaybackState = LeanbackPlaybackState.IDLE;
    if (MediaSessionManager.getSession().isSessionActive()) {
      MediaSessionManager.getSession().setSessionState(PlaybackState.STATE_STOPPED);
      MediaSessionManager.getSession().setSessionActive(false);
      MediaSessionManager.getSession().releseSession();
    }
  }
}
