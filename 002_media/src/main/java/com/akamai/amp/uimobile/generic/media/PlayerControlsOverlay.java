/*
 * Draws an Android overlay of playback controls over a video view and keeps those widgets in step
 * with a shared ControlOverlayState. The host inflates a layout with setControlsLayout, then binds
 * each widget with a manage* call that finds it by ID and attaches a click listener. Player events
 * reach onPlayerEvent once setVideoPlayerContainer has registered the overlay, ad events arrive
 * through getAdsComponentListener and cast events through the cast listener; each one updates the
 * state and redraws buttons, labels and the scrub bar. User actions go straight to the player and
 * also reach registered controller listeners as integer codes through fireEvent.
 */
package com.akamai.amp.uimobile.generic.media;

import static com.akamai.amp.uimobile.generic.media.PlayerControlUtils.changeButtonIcon;
import static com.akamai.amp.uimobile.generic.media.PlayerControlUtils.getStringFromSeconds;
import static com.akamai.amp.utils.Utils.checkModuleVersion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.cast.OTTDevice;
import com.akamai.amp.cast.OTTDeviceEventsListener;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.plugins.VideoBasedPlugin;
import com.akamai.amp.ui.UIController;
import com.akamai.amp.ui.UIEventsListener;
import com.akamai.amp.ui.UserInterfacePlugin;
import com.akamai.amp.uimobile.R;
import com.akamai.amp.uimobile.generic.dialog.QualityPickerDialog;
import com.akamai.amp.uimobile.generic.listeners.IMediaPlayerControllerListener;
import com.akamai.amp.utils.LogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is the main Overlay (relative to the VideoView) containing all the controls and user interface. To configure this properly just call all the available "manageXXXX"
 * functions and they will handle all the visual states and user interactions available. <br>
 * This class primarily (1) interprets messages coming from the player ( which gets them from plugins), to properly rearrange its UI, and (2) fires events for the player and the
 * whole library (the UIController class handles this stuff).
 */
public class PlayerControlsOverlay extends FrameLayout implements UserInterfacePlugin, IPlayerEventsListener {
	private static final String TAG = PlayerControlsOverlay.class.getSimpleName();

	/**
	 * Passed to checkModuleVersion together with TAG, from both the constructor and
	 * onFinishInflate.
	 */
	public static final String VERSION = "9.10.0";
	/**
	 * Context given at construction; used to inflate layouts, read string resources for content
	 * descriptions and make accessibility announcements.
	 */
	protected Context mContext;
	/**
	 * Holds the UI event listeners added through addUIEventListener and is told when the user
	 * finishes dragging the scrub bar.
	 */
	private UIController uiController;
	/**
	 * Created once in the constructor. It receives the player and its quality levels each time
	 * event type 3 arrives, and the quality button opens and closes it.
	 */
	private QualityPickerDialog qualityPickerDialog;

	/**
	 * Holds the paused, volume, captions, fullscreen, ad, live and DVR flags that the confirm* and
	 * set* methods read to choose icons, labels and visibility.
	 */
	protected ControlOverlayState currentOverlayState;

	/**
	 * True while a cast device is selected. Play/pause then only updates state and fires events;
	 * it does not pause or resume the local player.
	 */
	private boolean isDeviceSelected = false;

	/**
	 * Together with prerollPlayed this gates setOverlayReady: while waiting and before any preroll
	 * has started, failed or handed back content, the overlay's visibility is left unchanged.
	 */
	private boolean waitForPreroll = false;
	private boolean prerollPlayed = false;
	/**
	 * When false, the next event of type 18 only sets it back to true and does not update the
	 * overlay for ads.
	 */
	private boolean showControlsAtStart = true;
	/**
	 * Runs the hide countdown for the overlay; button taps restart it, while dragging the scrub
	 * bar and the cast init sequence cancel it.
	 */
	protected AutoHideEffectHandler autohideEffectHandler;
	/**
	 * CopyOnWriteArrayList lets fireEvent iterate while listeners are added or removed, including
	 * from inside a callback, without a ConcurrentModificationException.
	 */
	protected List<IMediaPlayerControllerListener> mListeners = new CopyOnWriteArrayList<IMediaPlayerControllerListener>();
	/**
	 * The ad that last started, kept so the end announcement can report its position in the break;
	 * cleared when ads end.
	 */
	private AdsInfo latestAd;

	/**
	 * Created without a Looper argument, so it posts the delayed long-press action on the looper
	 * of the thread that constructs the overlay.
	 */
	private final Handler longPressHandler = new Handler();
	/**
	 * When true, a touch on the hidden overlay shows it only after the system long-press timeout
	 * instead of at once.
	 */
	private boolean enableLongPress = false;
	/**
	 * Pending long-press action; replaced on each qualifying ACTION_DOWN and removed on up, cancel
	 * or a large move.
	 */
	private Runnable mLongPressed;
	private int coordinatesSum;//instead of calculating X and Y position, we add both numbers to reuse remove callback

	/**
	 * Default icons for the play/pause button; the managePlayPause overloads replace them.
	 */
	private int playIconId = R.mipmap.amp_play;
	private int pauseIconId = R.mipmap.amp_pause;
	private int replayIconId = R.mipmap.amp_replay;
	/**
	 * Default fullscreen and inline icons; the three-argument manageFullScreen replaces them.
	 */
	private int fullscreenIconId = R.mipmap.amp_fullscreen_btn;
	private int inlineScreenIconId = R.mipmap.amp_non_fullscreen_btn;
	/**
	 * No defaults: these icon IDs stay 0 until manageClosedCaptions, manageVolume and the
	 * four-argument manageSkipToPosition set them.
	 */
	private int CCOnIconId;
	private int CCOffIconId;
	private int volumeOnIconId;
	private int volumeOffIconId;
	private int fwdIconOnId;
	private int fwdIconOffId;

	/**
	 * Widget references filled in by the manage* calls and cleared by nullifyWidgets; code paths
	 * that check them for null skip any control the host never bound.
	 */
	protected ImageButton playPauseButton;
	protected ImageButton fullscreenButton;
	protected ImageButton replayToButton;
	protected ImageButton skipToButton;
	protected ImageButton CCButton;
	protected ImageButton volumeButton;
	protected ImageButton qualityLevelsButton;
	/**
	 * Hidden when it is set; only the cast init sequence and setControlsVisibility show it again.
	 */
	protected View castButton;

	protected SeekBar scrubBar;
	protected TextView currentPositionTextView;
	protected TextView videoDurationTextView;
	protected TextView timeRemainingTextView;
	protected TextView liveNotificationTextView;

	/**
	 * Preview panel shown while the scrub bar is dragged. It is null unless manageThumbnails ran,
	 * and the show, hide, clear and update helpers then return early.
	 */
	protected ThumbnailContainer thumbnailContainer;

	protected VideoPlayerContainer mVideoContainer;
	protected VideoPlayerView mVideoView;

	/**
	 * When set and active, the play/pause button pauses or resumes the ad plugin instead of the
	 * content.
	 */
	protected VideoBasedPlugin mAdsPlugin;
	/**
	 * Kept so the cue points reach the scrub bar whichever of setCuePoints and manageScrubbing
	 * runs first.
	 */
	private List<AdsInfo> cuePoints;

	/**
	 * Non-null exactly while a receiver is registered; registerVolumeReceiver and
	 * unregisterVolumeReceiver check it so a receiver is never registered twice.
	 */
	private VolumeReceiver volumeLevelReceiver;
	private IntentFilter volumeChangeIntentFilter;

	/**
	 * Returned by both getOttDeviceEventsListener and getCastEventsListener. Only app init changes
	 * the UI; the connect and disconnect callbacks just log.
	 */
	private final OTTDeviceEventsListener ottDeviceEventsListener = new OTTDeviceEventsListener() {
		@Override
		public void onCastAppInit() {
			doCastInitSequence();
		}

		@Override
		public void onCastAppConnected(OTTDevice device) {
			LogManager.log("PlayerControlsOverlay", "onCastAppConnected");
		}

		@Override
		public void onCastAppDisconnected() {
			LogManager.log("PlayerControlsOverlay", "onCastAppDisconnected");
		}
	};
	/**
	 * Updates the preview while the bar is dragged and seeks only when the finger lifts, so
	 * intermediate progress changes never trigger a seek.
	 */
	private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			updateThumbnail(seekBar, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Auto-hide is paused for the whole drag so the controls cannot disappear under the
			// finger.
			autohideEffectHandler.cancelAutoHide();
			showThumbnails();
			// showThumbnails must run first, because updateThumbnail returns early unless the
			// container is visible; this draws the preview for the starting position before any
			// progress change arrives.
			updateThumbnail(seekBar, seekBar.getProgress());
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			autohideEffectHandler.startAutoHideCountDown();
			hideThumbnails();
			int position = seekBar.getProgress();
			// Progress is in timeline seconds, because the bar's max is set to the timeline
			// duration; seekToPosition converts it to a stream position.
			seekToPosition(position);
			uiController.onScrubbingEnded();
		}
	};

	/**
	 * Starts hidden: setOverlayReady(false) makes the view INVISIBLE, since no preroll wait is set
	 * yet. It keeps the screen on by default and creates the auto-hide handler last, which
	 * setOverlayReady does not need.
	 */
	public PlayerControlsOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		checkModuleVersion(TAG, VERSION);
		uiController = new UIController();
		currentOverlayState = new ControlOverlayState();
		qualityPickerDialog = new QualityPickerDialog(context);

		mContext = context;
		setOverlayReady(false);
		setKeepScreenOn(true);
		bringToFront();
		autohideEffectHandler = new AutoHideEffectHandler(this);
	}

	public void addUIEventListener(UIEventsListener eventsListener) {
		uiController.addEventsListener(eventsListener);
	}

	public ControlOverlayState getCurrentOverlayState() {
		return currentOverlayState;
	}

	/**
	 * Inflates the layout and attaches it to this view. It must run before any manage* call,
	 * because those find widgets with findViewById.
	 */
	public void setControlsLayout(@LayoutRes int playerControlsOverlayId) {
		LayoutInflater.from(mContext).inflate(playerControlsOverlayId, this, true);
	}

	/**
	 * Drops the old widget references and child views before inflating the new layout, so each
	 * manage* call has to be repeated to bind the new widgets. bringToFront keeps the overlay
	 * above the video after the swap.
	 */
	public void overrideControlsLayout(@LayoutRes int playerControlsOverlayId) {
		nullifyWidgets();
		removeAllViews();
		LayoutInflater.from(mContext).inflate(playerControlsOverlayId, this, true);
		bringToFront();
	}

	/**
	 * Stores the jump size in state; the click handler subtracts it from the scrub bar progress
	 * and stops at zero.
	 */
	public void manageReplayToPosition(@IdRes int replayToButtonId, int replayToDuration) {
		currentOverlayState.setReplaytToInSeconds(replayToDuration);
		replayToButton = findViewById(replayToButtonId);
		replayToButton.setOnClickListener(getReplayToButtonClickEvent());
	}

	public void manageSkipToPosition(@IdRes int skipToButtonId, int skipToDuration) {
		currentOverlayState.setSkipToInSeconds(skipToDuration);
		skipToButton = findViewById(skipToButtonId);
		skipToButton.setOnClickListener(getSkipToButtonClickEvent());
	}

	/**
	 * Also draws the enabled icon at once; enableSkipForwardButton later switches between the two
	 * icons, for example disabling it at the live edge.
	 */
	public void manageSkipToPosition(@IdRes int skipToButtonId, int skipToDuration, @DrawableRes int iconEnable, @DrawableRes int iconDisable) {
		manageSkipToPosition(skipToButtonId, skipToDuration);
		fwdIconOnId = iconEnable;
		fwdIconOffId = iconDisable;
		confirmSkipToButtonState(true);
	}

	public void managePlayPause(@IdRes int playPauseButtonId) {
		playPauseButton = findViewById(playPauseButtonId);
		setupPlayPause();
	}

	/**
	 * Custom play and pause icons replace the defaults before setupPlayPause draws the current
	 * state.
	 */
	public void managePlayPause(@IdRes int buttonId, @DrawableRes int playIcon, @DrawableRes int pauseIcon) {
		playPauseButton = findViewById(buttonId);
		playIconId = playIcon;
		pauseIconId = pauseIcon;
		setupPlayPause();
	}

	public void managePlayPause(@IdRes int buttonId, @DrawableRes int playIcon, @DrawableRes int pauseIcon, @DrawableRes int replayIcon) {
		playPauseButton = findViewById(buttonId);
		playIconId = playIcon;
		pauseIconId = pauseIcon;
		replayIconId = replayIcon;
		setupPlayPause();
	}

	/**
	 * The points take effect only if the bound scrub bar is a CuePointSeekBar; otherwise they are
	 * stored and unused.
	 */
	public void setCuePoints(List<AdsInfo> cuePoints) {
		this.cuePoints = cuePoints;
		setCurrentCuePoints();
	}

	/**
	 * The live label bound here is used directly by setupScruBarAfterPlaybackStarted and
	 * updateLiveNotificationStatus once playback starts. resetScrubBar fills in the bar at once if
	 * a player is already attached.
	 */
	public void manageScrubbing(@IdRes int scrubBarId, @IdRes int liveNotificationId) {
		scrubBar = findViewById(scrubBarId);
		scrubBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

		if (cuePoints != null) {
			setCurrentCuePoints();
		}

		setupLiveNotification(liveNotificationId);
		resetScrubBar();
	}

	/**
	 * Hidden until resetScrubBar shows it for a stream that is not live.
	 */
	public void manageCurrentPosition(@IdRes int currentPositionTextViewId) {
		currentPositionTextView = findViewById(currentPositionTextViewId);
		currentPositionTextView.setVisibility(View.GONE);
	}

	/**
	 * Filled in at once only if a player is already attached; otherwise the first scrub bar setup
	 * writes the duration.
	 */
	public void manageVideoDuration(@IdRes int videoDurationTextViewId) {
		videoDurationTextView = findViewById(videoDurationTextViewId);

		if (mVideoView != null) {
			int timelineDuration = mVideoView.getTimelineDuration();
			setVideoDuration(getStringFromSeconds(timelineDuration));
		}
	}

	/**
	 * Hidden until resetScrubBar shows it for a live stream.
	 */
	public void manageTimeRemaining(@IdRes int timeRemainingTextViewId) {
		timeRemainingTextView = findViewById(timeRemainingTextViewId);
		timeRemainingTextView.setVisibility(View.GONE);
	}

	/**
	 * Reads the system music stream volume into state, and a level of 0 marks the overlay as muted
	 * before the icon is drawn. Example: volume 0 gives the off icon and the unmute description.
	 */
	public void manageVolume(@IdRes int muteButtonId, @DrawableRes int volumeOnIconId, @DrawableRes int volumeOffIconId) {
		this.volumeOffIconId = volumeOffIconId;
		this.volumeOnIconId = volumeOnIconId;

		volumeButton = findViewById(muteButtonId);
		volumeButton.setOnClickListener(getVolumeButtonClickEvent());

		setNewVolumeLevel(getContext());
		if (currentOverlayState.getPreviousVolumeLevel() == 0) {
			currentOverlayState.setVolumeOn(false);
		}

		confirmVolumeButtonState();
	}

	public void manageQualityLevels(@IdRes int qualityLevelsButtonId) {
		qualityLevelsButton = findViewById(qualityLevelsButtonId);
		qualityLevelsButton.setOnClickListener(getQualityLevelsButtonClickEvent());
	}

	/**
	 * The button starts hidden; confirmCCButtonState then draws the icon that matches the current
	 * captions flag.
	 */
	public void manageClosedCaptions(@IdRes int CCButtonId, @DrawableRes int CCOnId, @DrawableRes int CCOffId) {
		CCButton = findViewById(CCButtonId);
		CCOnIconId = CCOnId;
		CCOffIconId = CCOffId;
		CCButton.setOnClickListener(getCCButtonClickEvent());
		CCButton.setVisibility(View.GONE);
		confirmCCButtonState();
	}

	public void manageFullScreen(@IdRes int fullScreenButtonId) {
		fullscreenButton = findViewById(fullScreenButtonId);
		setupFullScreenButton();
	}

	/**
	 * The icons are stored before setupFullScreenButton runs so its first redraw already uses
	 * them.
	 */
	public void manageFullScreen(@IdRes int fullScreenButtonId, @DrawableRes int inlineIconId, @DrawableRes int fullscreenIconId) {
		this.fullscreenIconId = fullscreenIconId;
		inlineScreenIconId = inlineIconId;
		fullscreenButton = findViewById(fullScreenButtonId);
		setupFullScreenButton();
	}

	/**
	 * Null listeners are ignored. A listener added twice is stored twice and gets each event once
	 * per registration.
	 */
	public void addEventsListener(IMediaPlayerControllerListener listener) {
		if (listener == null) {
			return;
		}
		mListeners.add(listener);
	}

	public void removeEventListener(IMediaPlayerControllerListener listener) {
		mListeners.remove(listener);

	}

	/**
	 * Clears both the controller listeners here and the UI event listeners held by uiController.
	 */
	public void removeAllEventListener() {
		mListeners.clear();
		uiController.clearListeners();
	}

	/**
	 * Registers the overlay for player events and sends touches on the video view to handleTouch.
	 * Each call with a player adds another event registration and touch listener.
	 */
	public void setVideoPlayerContainer(VideoPlayerContainer container) {
		mVideoContainer = container;

		if (mVideoContainer == null) {
			return;
		}

		mVideoView = mVideoContainer.getVideoPlayer();

		// IMP: Set touch listeners
		if (mVideoView != null) {
			mVideoView.addEventsListener(this);
			mVideoView.addOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The overlay's own visibility is passed so handleTouch can choose between an
					// immediate toggle and a long press; returning true consumes the touch.
					handleTouch(event, v, getVisibility());
					performClick();
					return true;
				}
			});
		} else {
			LogManager.error("UI", "Video player View is not ready");
		}
	}

	/**
	 * The start, error and resume-content callbacks set prerollPlayed, which lets setOverlayReady
	 * act again. While ad-break behavior is disabled in state, the ad-playing flag and the overlay
	 * are left alone.
	 */
	private final IAdsComponentListener iAdsComponentListener = new IAdsComponentListener() {

		@Override
		public void onAdsStarted(AdsInfo adInfo) {
			prerollPlayed = true;
			// A null ad still counts as a played preroll but changes no ad state.
			if (!currentOverlayState.isAdBreakBehaviorDisabled() && adInfo != null) {
				currentOverlayState.setAdPlaying(true);
				latestAd = adInfo;
				accessibilityAdStarted(adInfo);
			}
		}

		@Override
		public void onAdsLoaded(AdsCount adPlaylist) {
			if (adPlaylist == null) {
				return;
			}

			// With prerolls scheduled, the overlay stops taking visibility changes until one of
			// the preroll callbacks sets prerollPlayed.
			if (adPlaylist.hasPrerolls()) {
				waitForPreroll(true);
			}
		}

		@Override
		public void onListenerRegistered() {

		}

		@Override
		public void onAdsError(String errorMesssage) {
			prerollPlayed = true;
			currentOverlayState.setAdPlaying(false);
		}

		@Override
		public void onResumeContentRequested() {
			prerollPlayed = true;
		}

		@Override
		public void onPauseContentRequested() {
			// Marks an ad as playing, which makes updateOverlayDuringAds hide the overlay, and
			// hides play/pause; onAdBreakEnded shows it again.
			if (!currentOverlayState.isAdBreakBehaviorDisabled()) {
				currentOverlayState.setAdPlaying(true);
				updateOverlayDuringAds();
				playPauseButton.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAdsInitialized() {
		}

		@Override
		public void onAdsTapped() {
			// Tapping an ad toggles the overlay the same way a touch down on the video does.
			manageTouchEvents(MotionEvent.ACTION_DOWN);
		}

		@Override
		public void onAdSkipped() {
		}

		@Override
		public void onAdRequest() {
		}

		@Override
		public void onAdsResumed() {
		}

		@Override
		public void onAdsEnded() {
			if (!currentOverlayState.isAdBreakBehaviorDisabled()) {
				// Announces the end for the ad stored at start; nothing is announced if none was
				// stored.
				accessibilityAdEnded(latestAd);
				latestAd = null;
			}
		}

		@Override
		public void onAdsPaused() {
		}

		@Override
		public void onAdBreakStarted() {
		}

		@Override
		public void onAdBreakEnded() {
			if (!currentOverlayState.isAdBreakBehaviorDisabled()) {
				currentOverlayState.setAdPlaying(false);
				playPauseButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAdEvent() {
			// Only the first ad event of a break changes the overlay, because the ad-playing flag
			// is set on the first pass.
			if (!currentOverlayState.isAdBreakBehaviorDisabled() && !currentOverlayState.isAdPlaying()) {
				// setup overlay
				currentOverlayState.setAdPlaying(true);
				updateOverlayDuringAds();
			}
		}

		@Override
		public void onAdsTrackProgress(int progressInMillis) {
		}

		@Override
		public void onAdsPlayheadUpdate(int playheadSeconds) {
		}

		@Override
		public void onAdBufferingStarted() {
		}

		@Override
		public void onAdBufferingEnded() {

		}

		@Override
		public void onAllPostrollsEnded() {

		}

	};

	public IAdsComponentListener getAdsComponentListener() {
		return iAdsComponentListener;
	}

	public void manageThumbnails(@IdRes int thumbnailsHolderId) {
		thumbnailContainer = findViewById(thumbnailsHolderId);
		thumbnailContainer.inflateThumbnailContainer();
	}

	public void enableLongPress(boolean enableLongPress) {
		this.enableLongPress = enableLongPress;
	}

	public OTTDeviceEventsListener getOttDeviceEventsListener() {
		return ottDeviceEventsListener;
	}

	public void setVideoAdsPlayerView(VideoBasedPlugin adsPlugin) {
		mAdsPlugin = adsPlugin;
	}

	/**
	 * Hides the overlay while an ad plays; otherwise shows it and restarts auto-hide.
	 */
	public void updateOverlayDuringAds() {
		manageControlBarVisibility(!currentOverlayState.isAdPlaying());
	}

	/**
	 * Drops every listener and the overlay's own registration with the player, then forgets the
	 * container and view so null-checking paths skip the player.
	 */
	public void removeVideoPlayerViewReference() {
		removeAllEventListener();
		if (mVideoView != null) {
			mVideoView.removeEventsListener(this);
		}

		mVideoContainer = null;
		mVideoView = null;
	}

	public SeekBar getSeekBar() {
		return scrubBar;
	}

	public void showQualityPicker(boolean value) {
		if (qualityPickerDialog != null) {
			if (value) {
				qualityPickerDialog.show();
			} else {
				qualityPickerDialog.hide();
			}

		}

	}

	public boolean isQualityPickerShowing() {
		if (qualityPickerDialog != null) {
			return qualityPickerDialog.isShowing();
		}
		return false;
	}

	/**
	 * Marks the given index as checked in the dialog's list of levels.
	 */
	public void setQualityLevel(int index) {
		if (qualityPickerDialog == null) {
			return;
		}
		qualityPickerDialog.setCheckedItem(index);
	}

	/**
	 * The description names the action a tap would take: mute while sound is on, unmute while it
	 * is off.
	 */
	public void confirmVolumeButtonState() {
		if (volumeButton == null) {
			return;
		}

		if (currentOverlayState.isVolumeOn()) {
			changeButtonIcon(volumeButton, volumeOnIconId);
			volumeButton.setContentDescription(mContext.getString(R.string.mute));
		} else {
			changeButtonIcon(volumeButton, volumeOffIconId);
			volumeButton.setContentDescription(mContext.getString(R.string.unmute));
		}
	}

	/**
	 * Ignored once the user has pressed the captions button, so calls from code never override the
	 * user's choice.
	 */
	public void setCCButtonState(boolean enabled) {
		if (currentOverlayState.hasCCButtonBeenPressed()) {
			return;
		}
		currentOverlayState.setCCOn(enabled);
		confirmCCButtonState();
	}

	/**
	 * Toggles mute on the player and flips the volume flag, firing code 7 when muting and 6 when
	 * unmuting. Without a player only the icon is redrawn.
	 */
	public void handleVolume() {
		if (mVideoView != null) {
			boolean volumeState = currentOverlayState.isVolumeOn();

			if (volumeState) {
				fireEvent(7);
				volumeState = false;
				mVideoView.mute();
				if (volumeButton != null) {
					volumeButton.setContentDescription(mContext.getString(R.string.volume_disabled));
				}

			} else {
				fireEvent(6);
				volumeState = true;
				mVideoView.unmute();
				if (volumeButton != null) {
					volumeButton.setContentDescription(mContext.getString(R.string.volume_enabled));
				}
			}
			currentOverlayState.setVolumeOn(volumeState);
		}
		confirmVolumeButtonState();
	}

	/**
	 * Updates the state and icon only; the button's click also fires code 3 for listeners.
	 */
	public void fullScreenActionTriggered(boolean isFullScreenNewValue) {
		currentOverlayState.setFullScreen(isFullScreenNewValue);
		confirmFullScreenButtonState();
	}

	/**
	 * Shows the pause icon, because play/pause now drives the remote device rather than the local
	 * player.
	 */
	public void onDeviceSelected() {
		isDeviceSelected = true;
		currentOverlayState.setPaused(false);
		confirmPlayPauseState();
	}

	public void onDeviceUnselected() {
		isDeviceSelected = false;
	}

	/**
	 * The scrub bar is used directly, so manageScrubbing must have run.
	 */
	public void setControlsVisibility(int visible) {
		scrubBar.setVisibility(visible);
		if (fullscreenButton != null) {
			fullscreenButton.setVisibility(visible);
		}
		if (castButton != null) {
			castButton.setVisibility(visible);
		}
	}

	/**
	 * A null view is ignored; a stored cast button starts hidden.
	 */
	public void setChromecastButton(View castButton) {

		if (castButton == null) {
			return;
		}

		this.castButton = castButton;
		this.castButton.setVisibility(View.GONE);
	}

	@Override
	public void onCastAppInit() {
		doCastInitSequence();
	}

	/**
	 * Replaces the handler set by managePlayPause, so taps no longer go through handlePlayPause or
	 * the ad plugin; it must be called after managePlayPause.
	 */
	public void setPlayButtonClickListener(OnClickListener onClickListener) {
		playPauseButton.setOnClickListener(onClickListener);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public OTTDeviceEventsListener getCastEventsListener() {
		return ottDeviceEventsListener;
	}

	/**
	 * Takes effect at once: false hides the overlay, and true shows it and restarts auto-hide
	 * unless an ad is playing.
	 */
	public void setShowControlsAtStart(boolean showControlsAtStart) {
		this.showControlsAtStart = showControlsAtStart;
		manageControlBarVisibility(showControlsAtStart);
	}

	/**
	 * The flag is stored before setShowControlsAtStart runs, so with no preroll played yet the
	 * resulting setOverlayReady call returns early and leaves visibility as it is.
	 */
	public void waitForPreroll(boolean waitForPreroll) {
		this.waitForPreroll = waitForPreroll;
		setShowControlsAtStart(!waitForPreroll);
	}

	/**
	 * Handles player events by numeric type. Volume receiver registration runs first for every
	 * type, and the method returns true for each event.
	 */
	@Override
	public boolean onPlayerEvent(int iInEventType) {
		handleVolumeChanges(iInEventType);

		switch (iInEventType) {
			case 0:
				// Progress updates are ignored while the player is paused, so the bar stays where
				// the user left it.
				if (mVideoView != null) {
					int progress = mVideoView.getCurrentTimelinePosition();
					if (!mVideoView.isPaused()) {
						setScrubBarProgress(progress);
						setupScruBarAfterPlaybackStarted(progress);
					}
				}
				break;
			case 1:
				// moveToLivePoint acts only when state marks the stream live.
				moveToLivePoint();
				resetScrubBar();
				validateCaptionsAvailable();
				break;
			case 2:
				setPlaybackEndedState();
				break;
			case 3:
				// IMP: Check for autoplay
				if (mVideoView != null && !mVideoView.isAutoPlayOn()) {
					// IMP: Change button image to Play button image
					setPlayButtonState(false);
					currentOverlayState.setPaused(true);
					setKeepScreenOn(false);
					getCurrentOverlayState().enableAutoHide(mContext, false);
				}

				// Runs after the autoplay check, so setPlaybackStartedState sees the paused flag
				// and keeps the play icon.
				setPlaybackStartedState();
				// State's live flag is set here; resetScrubBar below reads isLive from the player
				// itself.
				currentOverlayState.setLive(mVideoView != null && mVideoView.isLive());
				resetScrubBar();
				// Re-sends the current captions state to listeners at each start of playback.
				resetCaptions();

				// Gives the quality dialog the current player at each start of playback.
				updateQualityLevels();

				break;
			// Shows the pause icon, locks the scrub bar and keeps play/pause usable.
			case 14:
				setPlayButtonState(true);
				enableScrubBar(false);
				enablePlayPauseButton(true);
				break;
			case 15:
				// Only a stream that does not autoplay and starts from position 0 turns auto-hide
				// back on, undoing the disable done for event type 3.
				if (mVideoView != null && !mVideoView.isAutoPlayOn() && mVideoView.getCurrentStreamPosition() == 0) {
					getCurrentOverlayState().enableAutoHide(mContext, true);
					// Start Countdown only first time, and button click will reset the timer
					autohideEffectHandler.startAutoHideCountDown();
				}
				setPlayButtonState(true);
				resetScrubBar();
				currentOverlayState.setPaused(false);
				setKeepScreenOn(true);

				break;
			case 16:
				// Play icon, paused flag, and the screen is allowed to turn off.
				setPlayButtonState(false);
				currentOverlayState.setPaused(true);
				setKeepScreenOn(false);
				break;
			case 18:
				// When the controls were hidden at start, the first type-18 event only restores
				// the flag and leaves the overlay as it is.
				if (!showControlsAtStart) {
					showControlsAtStart = true;
					break;
				}
				if (!currentOverlayState.isAdBreakBehaviorDisabled()) {
					updateOverlayDuringAds();
				}
				break;
			case 22:
				// Type 22 also registers the volume receiver in handleVolumeChanges; here it drops
				// cached thumbnails and the last URL so the next preview loads again.
				clearThumbnailsCache();
				currentOverlayState.setCurrentThumbnailUrl(null);
				break;
			case 23:
				clearThumbnailsCache();
				break;
			case 29:
				// Types 29 and 30 only hide and show the play/pause button.
				if (playPauseButton != null) {
					playPauseButton.setVisibility(View.INVISIBLE);
				}
				break;
			case 30:
				if (playPauseButton != null) {
					playPauseButton.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}

		return true;
	}

	@Override
	public boolean onPlayerExtendedEvent(int iInEventType, int iInParam1, int iInParam2) {
		// Nothing to do for now
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkModuleVersion(TAG, VERSION);
	}

	/**
	 * Empty hook for subclasses, called on event type 1.
	 */
	protected void validateCaptionsAvailable() {
	}

	/**
	 * Flips the captions flag and then lets onCaptionsButton flip it back, so the state is
	 * unchanged but the matching event is re-fired. Example: captions on gives false, then true
	 * again with code 4.
	 */
	private void resetCaptions() {
		boolean CCState = !currentOverlayState.isCCOn();
		currentOverlayState.setCCOn(CCState);
		onCaptionsButton();
	}

	/**
	 * Shows the time-remaining label for a live stream and the current-position label otherwise,
	 * sets the DVR position to the timeline duration while it is still 0, then rebuilds the bar
	 * from the player's timeline position.
	 */
	private void resetScrubBar() {
		if (mVideoView != null) {
			if (mVideoView.isLive()) {
				if (timeRemainingTextView != null) {
					timeRemainingTextView.setVisibility(View.VISIBLE);
				}
			} else {
				if (currentPositionTextView != null) {
					currentPositionTextView.setVisibility(View.VISIBLE);
				}
			}
			if (currentOverlayState.getCurrentDVRPosition() == 0) {
				currentOverlayState.setCurrentDVRPosition(mVideoView.getTimelineDuration());
			}

			setupScruBarAfterPlaybackStarted(mVideoView.getCurrentTimelinePosition());
			setScrubBarProgress(mVideoView.getCurrentTimelinePosition());
		}
	}

	/**
	 * Only ACTION_DOWN on the video view itself shows or hides the controls; other actions only
	 * handle the pending long press.
	 */
	protected void handleTouch(MotionEvent event, View v, int visibility) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		boolean doAction = action == MotionEvent.ACTION_DOWN && v == mVideoView;
		if (doAction) {
			if (enableLongPress && visibility == View.INVISIBLE) {
				// The x + y sum marks where the long press started, for the move check below.
				coordinatesSum = (int) (event.getX() + event.getY());
				manageLongTouchEvents(action);
			} else {
				manageTouchEvents(action);
			}
		}

		// Cancel the pending long press when the touch ends or moves beyond the threshold
		int GESTURE_THRESHOLD = 50;
		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				coordinatesSum = 0;
				longPressHandler.removeCallbacks(mLongPressed);
				break;
			case MotionEvent.ACTION_MOVE:
				int newCoordinatesSum = (int) (event.getX() + event.getY());
				// Example: a down at (100, 200) gives 300; a move to (140, 225) gives 365, a
				// difference of 65, which is above 50, so the pending long press is dropped.
				if (Math.abs(coordinatesSum - newCoordinatesSum) > GESTURE_THRESHOLD) {
					coordinatesSum = 0;
					longPressHandler.removeCallbacks(mLongPressed);
				}
				break;
		}
	}

	/**
	 * Sets up the controls for remote playback: scrub bar and fullscreen hidden, play icon,
	 * play/pause and cast button visible, and auto-hide cancelled so they stay on screen. The
	 * scrub bar and play/pause button are used directly, so both must be bound.
	 */
	private void doCastInitSequence() {
		LogManager.log("PlayerControlsOverlay", "onCastAppConnected");
		manageControlBarVisibility(true);
		scrubBar.setVisibility(INVISIBLE);
		if (fullscreenButton != null) {
			fullscreenButton.setVisibility(INVISIBLE);
		}
		setPlayButtonState(false);
		playPauseButton.setVisibility(VISIBLE);
		if (castButton != null) {
			castButton.setVisibility(VISIBLE);
		}
		autohideEffectHandler.cancelAutoHide();
	}

	/**
	 * The action captured here is always ACTION_DOWN, so the delayed run toggles visibility like a
	 * normal tap.
	 */
	private void manageLongTouchEvents(final int action) {
		mLongPressed = new Runnable() {
			@Override
			public void run() {
				manageTouchEvents(action);
			}
		};
		longPressHandler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
	}

	/**
	 * Centres the preview on the thumb, held at least 30 px from the left and at most getWidth()
	 * minus preview width minus 30. Example: thumb at 500, preview 200 wide, overlay 1000 wide:
	 * 500 - 100 = 400, limit 1000 - 230 = 770, so x = 400; with the thumb at 100 the raw 0 is
	 * raised to 30.
	 */
	private float calculateNewX(SeekBar seekBar) {
		int[] location = new int[2];
		seekBar.getLocationInWindow(location);

		float seekBarThumbXPosition = location[0] + seekBar.getThumb().getBounds().centerX() + seekBar.getThumbOffset();
		float thumbnailOffsetFromCenterX = (thumbnailContainer.getWidth() / 2F);
		float rightBoundary = getWidth() - (thumbnailContainer.getWidth() + 30);
		float thumbnailHolderX = (seekBarThumbXPosition - thumbnailOffsetFromCenterX);
		float x;
		if (thumbnailHolderX < 30F) {
			x = 30F;
		} else {
			x = Math.min(thumbnailHolderX, rightBoundary);
		}
		return x;
	}

	/**
	 * Puts the player's thumbnail base path in front when there is one; otherwise the cue text is
	 * used as it is.
	 */
	private String resolveThumbnailRelativePath(String relativePath) {
		String absolutePath = relativePath;
		String thumbnailBasePath = mVideoView.getThumbnailsBasePath();
		if (thumbnailBasePath != null) {
			absolutePath = String.format("%s%s", thumbnailBasePath, relativePath);
		}
		return absolutePath;
	}

	private void showThumbnails() {

		if (thumbnailContainer == null) {
			return;
		}
		thumbnailContainer.setVisibility(View.VISIBLE);
	}

	private void hideThumbnails() {

		if (thumbnailContainer == null) {
			return;
		}
		thumbnailContainer.setVisibility(View.INVISIBLE);
	}

	private void clearThumbnailsCache() {
		if (thumbnailContainer == null) {
			return;
		}
		thumbnailContainer.clearMemory();
	}

	/**
	 * Does nothing unless the preview is visible and the player has thumbnails enabled. The label
	 * shows the dragged progress, and the image comes from the first cue at the stream position
	 * for the bar's progress. A null cue or an empty list clears the image instead of throwing.
	 */
	private void updateThumbnail(SeekBar seekBar, int progress) {
		if (thumbnailContainer == null || thumbnailContainer.getVisibility() != VISIBLE || !mVideoView.areThumbnailsEnabled()) {
			return;
		}

		thumbnailContainer.updateTargetTime(getStringFromSeconds(progress));

		try {
			List<Cue> thumbnails = mVideoView.getThumbnailByPosition(mVideoView.getTimelineStreamPosition(seekBar.getProgress()));
			String thumbnailUrl = resolveThumbnailRelativePath(thumbnails.get(0).text.toString());
			// The stored URL changes only when it differs, so repeated drags over the same cue
			// leave state as it is.
			if (!thumbnailUrl.equals(currentOverlayState.getCurrentThumbnailUrl())) {
				currentOverlayState.setCurrentThumbnailUrl(thumbnailUrl);
			}
			thumbnailContainer.updateThumbnailImage(thumbnailUrl);
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			Log.e(TAG, "Valid thumbnail not yet found");
			thumbnailContainer.clearThumbnailImage();
		}
		// The preview is moved on every update, even when no image was found.
		thumbnailContainer.setX(calculateNewX(seekBar));
	}

	/**
	 * Callers only test whether this level is zero.
	 */
	private int getCurrentVolumeLevel(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Event type 21 stops listening for system volume changes and type 22 starts it.
	 */
	private void handleVolumeChanges(int eventType) {
		switch (eventType) {
			case 21:
				unregisterVolumeReceiver(getContext());
				break;
			case 22:
				registerVolumeReceiver(getContext());
				break;
		}
	}

	/**
	 * Registers at most once; a second call while a receiver is registered does nothing.
	 */
	protected void registerVolumeReceiver(Context context) {
		if (volumeLevelReceiver == null) {
			volumeChangeIntentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
			volumeLevelReceiver = new VolumeReceiver();
			context.registerReceiver(volumeLevelReceiver, volumeChangeIntentFilter);
		}
	}

	protected void unregisterVolumeReceiver(Context context) {
		if (volumeLevelReceiver != null) {
			context.unregisterReceiver(volumeLevelReceiver);
			volumeLevelReceiver = null;
		}
	}

	/**
	 * Traces to: system volume 0 sets the flag on, and handleVolume then toggles it, mutes and
	 * fires 7. Any other level sets it off, and handleVolume unmutes and fires 6. So the mute
	 * state follows the system volume.
	 */
	private class VolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				setNewVolumeLevel(context);
				boolean volumeState = false;
				if (currentOverlayState.getPreviousVolumeLevel() == 0) {
					volumeState = true;
				}
				currentOverlayState.setVolumeOn(volumeState);
				handleVolume();
			}
		}
	}

	private void accessibilityAdStarted(AdsInfo adInfo) {
		accessibilityAnnounce(adInfo, R.string.ad_start_message);
	}

	private void accessibilityAdEnded(AdsInfo adInfo) {
		accessibilityAnnounce(adInfo, R.string.ad_end_message);
	}

	/**
	 * Formats the message with the ad's position in its break and the break total, e.g. 2 and 3; a
	 * null ad announces nothing.
	 */
	private void accessibilityAnnounce(AdsInfo adInfo, int resourceID) {
		if (adInfo == null) {
			return;
		}

		String text = mContext.getString(resourceID,
			adInfo.positionInAdBreak,
			adInfo.adBreakTotal);

		AccessibilityHelper.announce(text, mContext, getClass());
	}

	/**
	 * Changes both state and visibility unless a preroll is awaited and none has played, in which
	 * case both are left as they are. Showing also brings the overlay above the video.
	 */
	protected void setOverlayReady(boolean isReady) {
		if (waitForPreroll && !prerollPlayed) {
			return;
		}
		currentOverlayState.setOverlayReady(isReady);
		if (isReady) {
			bringToFront();
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	private void setCurrentCuePoints() {
		if (cuePoints == null) {
			return;
		}

		if (scrubBar instanceof CuePointSeekBar) {
			CuePointSeekBar cuePointSeekBar = (CuePointSeekBar) scrubBar;
			cuePointSeekBar.setCuePoints(cuePoints);
		}
	}

	/**
	 * Clears the references that manage* calls bound before their views are removed, so widgets
	 * from the old layout are no longer updated.
	 */
	private void nullifyWidgets() {
		playPauseButton = null;
		scrubBar = null;
		currentPositionTextView = null;
		videoDurationTextView = null;
		timeRemainingTextView = null;
		liveNotificationTextView = null;
		fullscreenButton = null;
		replayToButton = null;
		skipToButton = null;
		qualityLevelsButton = null;
		CCButton = null;
		volumeButton = null;
	}

	/**
	 * Audio-only streams give the dialog the player but no quality list.
	 */
	private void updateQualityLevels() {
		qualityPickerDialog.setVideoPlayerView(mVideoView);
		if (!mVideoView.isAudioOnly()) {
			qualityPickerDialog.setQualityLevels(mVideoView.getQualityLevels());
		}

	}

	/**
	 * Paused shows the play icon and description, and playing shows pause, which is the action a
	 * tap performs.
	 */
	private void confirmPlayPauseState() {
		if (currentOverlayState.isPaused()) {
			changeButtonIcon(playPauseButton, playIconId);
			playPauseButton.setContentDescription(mContext.getString(R.string.play));
		} else {
			changeButtonIcon(playPauseButton, pauseIconId);
			playPauseButton.setContentDescription(mContext.getString(R.string.pause));
		}
	}

	/**
	 * In fullscreen the button shows the inline icon and the exit description, which is the action
	 * a tap performs.
	 */
	private void confirmFullScreenButtonState() {
		if (fullscreenButton == null) {
			return;
		}

		if (currentOverlayState.isFullScreen()) {
			changeButtonIcon(fullscreenButton, inlineScreenIconId);
			fullscreenButton.setContentDescription(mContext.getString(R.string.exit_fullscreen));
		} else {
			changeButtonIcon(fullscreenButton, fullscreenIconId);
			fullscreenButton.setContentDescription(mContext.getString(R.string.enable_fullscreen));
		}
	}

	private void confirmCCButtonState() {
		if (currentOverlayState.isCCOn()) {
			changeButtonIcon(CCButton, CCOnIconId);
		} else {
			changeButtonIcon(CCButton, CCOffIconId);
		}
	}

	/**
	 * Only swaps the icon; enableSkipForwardButton also sets the enabled state.
	 */
	private void confirmSkipToButtonState(boolean enable) {
		if (enable) {
			changeButtonIcon(skipToButton, fwdIconOnId);
		} else {
			changeButtonIcon(skipToButton, fwdIconOffId);
		}
	}

	/**
	 * Tapping the live label jumps to the live edge when the timeline has a length.
	 */
	private void setupLiveNotification(@IdRes int liveLabelId) {
		liveNotificationTextView = findViewById(liveLabelId);
		liveNotificationTextView.setOnClickListener(getLiveDVRNotificationClickEvent());
	}

	/**
	 * Draws the icon from state, then forces the play icon if the attached player is already
	 * paused, before attaching the click handler.
	 */
	private void setupPlayPause() {
		confirmPlayPauseState();
		if (mVideoView != null && mVideoView.isPaused()) {
			setPlayButtonState(false);
		}
		playPauseButton.setOnClickListener(getPlayPauseButtonClickEvent());
	}

	private void setupFullScreenButton() {
		if (fullscreenButton == null) {
			return;
		}

		fullscreenButton.setOnClickListener(getFullScreenButtonClickEvent());
		confirmFullScreenButtonState();
	}

	/**
	 * Play/pause shows the replay icon; its next tap finds the player finished and replays. The
	 * jump buttons stay hidden until playback starts again.
	 */
	protected void setPlaybackEndedState() {
		currentOverlayState.setHasPlaybackEnded(true);

		changeButtonIcon(playPauseButton, replayIconId);

		if (replayToButton != null) {
			replayToButton.setVisibility(View.INVISIBLE);
		}
		if (skipToButton != null) {
			skipToButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The jump buttons come back only when no ad is playing.
	 */
	protected void setPlaybackStartedState() {

		currentOverlayState.setHasPlaybackEnded(false);
		autohideEffectHandler.startAutoHideCountDown();
		enablePlayPauseButton(true);
		if (!currentOverlayState.isPaused()) {
			setPlayButtonState(true);
		}

		if (mVideoView != null) {
			int position = mVideoView.getCurrentTimelinePosition();

			setupScruBarAfterPlaybackStarted(position);
		}

		if (!currentOverlayState.isAdPlaying()) {
			if (replayToButton != null) {
				replayToButton.setVisibility(View.VISIBLE);
			}
			if (skipToButton != null) {
				skipToButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * true shows the pause icon and false shows play; nothing happens if play/pause is unbound.
	 */
	private void setPlayButtonState(Boolean playing) {
		if (playPauseButton == null) {
			return;
		}

		if (playing) {
			changeButtonIcon(playPauseButton, pauseIconId);
		} else {
			changeButtonIcon(playPauseButton, playIconId);
		}
	}

	private void replay() {
		// Going through setScrubBarProgress, the reset to 0 is skipped during ads, while the bar
		// is pressed, or within a second of a seek request.
		setScrubBarProgress(0);

		// The callback forces autoplay on the player created by the reload, so replay starts
		// without another tap; it removes itself so later loads keep their own autoplay setting.
		mVideoContainer.addVideoPlayerContainerCallback(forceAutoplayCallback);

		mVideoContainer.prepareResource(mVideoView.getStreamUrl());

		// Code 8 and then code 0 are fired right after the reload is requested, before the new
		// player exists.
		fireEvent(8);
		fireEvent(0);
	}

	/**
	 * Held in a field so onVideoPlayerCreated can remove this same instance.
	 */
	private final VideoPlayerContainer.VideoPlayerContainerCallback forceAutoplayCallback = new VideoPlayerContainer.VideoPlayerContainerCallback() {
		@Override
		public void onVideoPlayerCreated() {
			VideoPlayerView vpv = mVideoContainer.getVideoPlayer();
			vpv.shouldAutoPlay(true);
			mVideoContainer.removeVideoPlayerContainerCallback(this);
		}

		@Override
		public void onResourceReady(MediaResource mediaResource) {
		}

		@Override
		public void onResourceError(ErrorType errorType, Exception t) {
		}

	};

	/**
	 * Passes the code to each registered controller listener in the order they were added.
	 */
	protected void fireEvent(int btn) {
		for (IMediaPlayerControllerListener listener : mListeners) {
			listener.onButtonClicked(btn);

		}
	}

	/**
	 * With a positive timeline duration, the bar's max becomes that duration in seconds and the
	 * bar is enabled. With none, the bar is filled to 100 of 100 and locked, and the live label is
	 * shown.
	 */
	private void setupScruBarAfterPlaybackStarted(int currentPosition) {

		if (scrubBar != null && mVideoView != null) {
			int timelineDuration = mVideoView.getTimelineDuration();

			setVideoDuration(getStringFromSeconds(timelineDuration));

			if (timelineDuration > 0) {
				scrubBar.setMax(timelineDuration);
				enableScrubBar(true);

				if (mVideoView.isLive()) {
					// ScrubBar is MAX for live and it's at LIVE
					liveNotificationTextView.setVisibility(View.VISIBLE);
					// Placed at the player's DVR position first, then corrected below when not at
					// the live edge.
					scrubBar.setProgress(mVideoView.getPositionInDVR());
					setCurrentPosition(getStringFromSeconds(currentPosition));
					setTimeRemaining();
					// At the live edge, e.g. position 3600 on a 3600-second timeline, it jumps to
					// live; any earlier position greys the live label and enables skip forward.
					if (currentPosition == timelineDuration) {
						moveToLivePoint();
					} else {
						updateLiveNotificationStatus(currentPosition);
						scrubBar.setProgress(currentPosition);
						setScrubBarProgress(currentPosition);
					}
				} else {
					liveNotificationTextView.setVisibility(View.GONE);
				}
			} else {
				liveNotificationTextView.setVisibility(View.VISIBLE);
				scrubBar.setMax(100);
				scrubBar.setProgress(100);
				enableScrubBar(false);
			}
		}
	}

	/**
	 * For a live stream the label is hidden, but its text is still updated.
	 */
	private void setCurrentPosition(String position) {
		if (currentPositionTextView == null) {
			return;
		}

		if (mVideoView != null && mVideoView.isLive()) {
			currentPositionTextView.setVisibility(View.GONE);
		}

		currentPositionTextView.setText(position);

	}

	/**
	 * The value is timeline duration minus bar progress. The label is hidden for a stream that is
	 * not live, but its text is still written.
	 */
	private void setTimeRemaining() {
		if (timeRemainingTextView == null) {
			return;
		}

		if (mVideoView == null) {
			return;
		}

		if (!mVideoView.isLive()) {
			timeRemainingTextView.setVisibility(View.GONE);
		}

		// Example: timeline 600 and progress 150 give 450 seconds, shown with a leading minus when
		// state asks for negative remaining time; 0 never gets a minus.
		int position = mVideoView.getTimelineDuration() - scrubBar.getProgress();

		String positionText;

		if (currentOverlayState.isShowingNegativeTimeRemaining() && position != 0) {
			positionText = String.format("-%s", getStringFromSeconds(position));
		} else {
			positionText = getStringFromSeconds(position);
		}

		timeRemainingTextView.setText(positionText);
	}

	private void setVideoDuration(String position) {
		if (videoDurationTextView == null) {
			return;
		}

		videoDurationTextView.setVisibility(View.VISIBLE);
		videoDurationTextView.setText(position);
	}

	private void enableScrubBar(boolean enabled) {
		if (scrubBar != null) {
			scrubBar.setEnabled(enabled);
		}
	}

	private void enablePlayPauseButton(boolean enabled) {
		if (playPauseButton != null) {
			playPauseButton.setEnabled(enabled);
		}
	}

	/**
	 * Only for streams marked live in state: white label, skip forward disabled, player sent to
	 * live, and the DVR position, bar and labels set to the full timeline duration.
	 */
	private void moveToLivePoint() {
		if (currentOverlayState.isLive()) {
			if (liveNotificationTextView != null) {
				liveNotificationTextView.setTextColor(Color.WHITE);
				enableSkipForwardButton(false);
			}

			mVideoView.seekToLive();

			currentOverlayState.setCurrentDVRPosition(mVideoView.getTimelineDuration());
			if (scrubBar != null) {
				scrubBar.setProgress(currentOverlayState.getCurrentDVRPosition());
			}

			setCurrentPosition(getStringFromSeconds(currentOverlayState.getCurrentDVRPosition()));
			setTimeRemaining();
		}
	}

	protected void enableSkipForwardButton(boolean enable) {
		if (skipToButton != null) {
			skipToButton.setEnabled(enable);
			confirmSkipToButtonState(enable);
		}
	}

	/**
	 * A down toggles the overlay: visible hides it and hidden shows it. Other actions are ignored.
	 */
	protected void manageTouchEvents(int eventAction) {
		if (eventAction == MotionEvent.ACTION_DOWN) {
			int visibility = getVisibility();
			manageControlBarVisibility(visibility != VISIBLE);
		}
	}

	/**
	 * Ads come first: while an ad plays, any request hides the overlay. Showing also restarts
	 * auto-hide.
	 */
	protected void manageControlBarVisibility(boolean visible) {
		boolean setOverlay = visible && !currentOverlayState.isAdPlaying();

		if (setOverlay) {
			setOverlayReady(true);
			autohideEffectHandler.startAutoHideCountDown();
		} else {
			setOverlayReady(false);
		}

	}

	/**
	 * A position equal to the timeline duration counts as the live edge; any other value enables
	 * skip forward so the user can jump ahead again.
	 */
	private void updateLiveNotificationStatus(int position) {
		boolean enableSkipButton = false;

		if (position == mVideoView.getTimelineDuration()) {
			// Live Mode
			liveNotificationTextView.setTextColor(Color.WHITE);
		} else {
			// DVR Mode
			liveNotificationTextView.setTextColor(Color.GRAY);
			enableSkipButton = true;
		}

		enableSkipForwardButton(enableSkipButton);
	}

	/**
	 * Records the request time first, so setScrubBarProgress ignores player time updates for the
	 * next second and the bar does not jump back.
	 */
	private void seekToPosition(int position) {
		if (mVideoView == null) {
			return;
		}

		currentOverlayState.setLastTimeUpdateRequested();

		if (mVideoView.isLive()) {
			// Example: progress 50 and a DVR length of 3600 give 50 * 3600 / 100 = 1800.
			if (mVideoView.getTimelineDuration() == 0) {
				// Without a timeline the scrub bar progress is taken as a percentage of the DVR length
				position = position * (int) mVideoView.getDVRLength() / 100;
			} else {
				updateLiveNotificationStatus(position);
			}
			currentOverlayState.setCurrentDVRPosition(position);
		}

		// Reload the stream if it has finished
		if (mVideoView.isFinished() && mVideoView.getStreamUrl() != null && mVideoView.getStreamUrl().length() > 0) {
			mVideoContainer.prepareResource(mVideoView.getStreamUrl());
		} else {
			// The player turns the timeline seconds into a stream position before seeking.
			int timelineStreamPosition = mVideoView.getTimelineStreamPosition(position);
			mVideoView.seek(timelineStreamPosition);
		}

		// Should already set the position but in case we don't receive any time updates
		String stringFromSeconds = getStringFromSeconds(position);
		setCurrentPosition(stringFromSeconds);
		setTimeRemaining();
		// Code 2 is fired for every seek request, including a reload of a finished stream.
		fireEvent(2);
	}

	/**
	 * Updates are dropped during ads, while the user holds the bar, within 1000 ms of the last
	 * seek request, and for values above the bar's max. Example: max 600 rejects 601.
	 */
	private void setScrubBarProgress(int progress) {
		if (scrubBar != null) {
			if (currentOverlayState.isAdPlaying()) {
				return;
			}

			if (scrubBar.isPressed()) {
				return;
			}

			boolean timeHasPassed = (System.currentTimeMillis() - currentOverlayState.getLastTimeUpdateRequested()) > 1000;

			if (timeHasPassed) {
				boolean doProgress = progress <= scrubBar.getMax();
				if (doProgress) {
					scrubBar.setProgress(progress);
					setCurrentPosition(getStringFromSeconds(progress));
					setTimeRemaining();
				}
			}
		}
	}

	/**
	 * A finished stream with a URL is replayed. Otherwise the paused flag is toggled, firing 0 on
	 * resume and 1 on pause, and the local player is driven only when no cast device is selected.
	 * In each case the icon is redrawn from the final flag.
	 */
	private void handlePlayPause() {
		if (mVideoView == null) {
			return;
		}

		boolean finished = mVideoView.isFinished();
		if (finished) {
			String streamUrl = mVideoView.getStreamUrl();
			if (streamUrl != null && !streamUrl.isEmpty()) {
				replay();
			}
		} else {
			boolean playPauseState;

			if (currentOverlayState.isPaused()) {

				if (!isDeviceSelected) {
					mVideoView.resumeAndRequestAudioFocus();
				}

				playPauseState = false;
				fireEvent(0);
				playPauseButton.setContentDescription(mContext.getString(R.string.pause));
			} else {

				if (!isDeviceSelected) {
					mVideoView.pause();
				}

				playPauseState = true;
				fireEvent(1);
				playPauseButton.setContentDescription(mContext.getString(R.string.play));
			}
			currentOverlayState.setPaused(playPauseState);
		}

		setPlayButtonState(!currentOverlayState.isPaused());
	}

	/**
	 * The icon follows the new plugin state: pausing a playing ad shows the play icon.
	 */
	private void handleAdsPlayPause() {
		if (mAdsPlugin != null && mAdsPlugin.isPluginActive()) {
			boolean pluginPlaying = mAdsPlugin.isPluginPlaying();

			if (pluginPlaying) {
				mAdsPlugin.pausePluginContent();
			} else {
				mAdsPlugin.resumePluginContent();
			}

			setPlayButtonState(!pluginPlaying);
		}

	}

	/**
	 * Stores the system level only when it differs from the one held in state.
	 */
	private void setNewVolumeLevel(Context context) {
		int newVolumeLevel = getCurrentVolumeLevel(context);
		if (currentOverlayState.getPreviousVolumeLevel() != newVolumeLevel) {
			currentOverlayState.setPreviousVolumeLevel(newVolumeLevel);
		}
	}

	private View.OnClickListener getReplayToButtonClickEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autohideEffectHandler.startAutoHideCountDown();
				if (mVideoView != null) {
					// Example: progress 20 with a 30-second jump gives -10, which becomes 0.
					int targetPosition = scrubBar.getProgress() - currentOverlayState.getReplaytToInSeconds();
					int resultPosition = (targetPosition < 0) ? 0 : targetPosition;

					scrubBar.setProgress(resultPosition);
					// setScrubBarProgress also refreshes the text labels, subject to its own skip
					// conditions, before the seek is made.
					setScrubBarProgress(resultPosition);
					seekToPosition(resultPosition);
				}
			}
		};
	}

	private View.OnClickListener getSkipToButtonClickEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autohideEffectHandler.startAutoHideCountDown();
				if (mVideoView != null) {
					int targetPosition = scrubBar.getProgress() + currentOverlayState.getSkipToInSeconds();
					// Limited to the stream duration, e.g. progress 590 plus 30 on a 600-second
					// stream gives 600.
					int resultPosition = (targetPosition > mVideoView.getStreamDuration()) ? mVideoView.getStreamDuration() : targetPosition;
					scrubBar.setProgress(resultPosition);
					setScrubBarProgress(resultPosition);
					seekToPosition(resultPosition);
				}
			}
		};
	}

	/**
	 * Each tap opens the quality dialog if it is closed and closes it if it is open.
	 */
	private View.OnClickListener getQualityLevelsButtonClickEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (qualityPickerDialog.isShowing()) {
					qualityPickerDialog.hide();
				} else {
					qualityPickerDialog.show();
				}
			}
		};
	}

	private View.OnClickListener getVolumeButtonClickEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autohideEffectHandler.startAutoHideCountDown();
				handleVolume();
			}
		};
	}

	/**
	 * Marks the button as pressed by the user, which makes setCCButtonState ignore later calls
	 * from code.
	 */
	private View.OnClickListener getCCButtonClickEvent() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				autohideEffectHandler.startAutoHideCountDown();
				currentOverlayState.setHasCCButtonBeenPressed(true);
				onCaptionsButton();
			}
		};
	}

	/**
	 * Flips the captions flag, firing 5 when turning captions off and 4 when turning them on, then
	 * redraws the icon.
	 */
	private void onCaptionsButton() {
		boolean ccState;
		if (currentOverlayState.isCCOn()) {
			ccState = false;
			fireEvent(5);
		} else {
			ccState = true;
			fireEvent(4);
		}

		currentOverlayState.setCCOn(ccState);
		confirmCCButtonState();
	}

	private View.OnClickListener getPlayPauseButtonClickEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autohideEffectHandler.startAutoHideCountDown();
				// While the ad plugin is active it takes the tap, so content play/pause state is
				// untouched.
				if (mAdsPlugin != null && mAdsPlugin.isPluginActive()) {
					handleAdsPlayPause();
				} else {
					handlePlayPause();
				}
			}
		};
	}

	private View.OnClickListener getLiveDVRNotificationClickEvent() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				autohideEffectHandler.startAutoHideCountDown();
				// mVideoView is used directly, so a player must be attached before the label can
				// be tapped.
				int timelineDuration = mVideoView.getTimelineDuration();

				if (timelineDuration > 0) {
					moveToLivePoint();
				}
			}
		};
	}

	private View.OnClickListener getFullScreenButtonClickEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autohideEffectHandler.startAutoHideCountDown();
				// Code 3 is fired before the state flips, so listeners still see the previous
				// fullscreen flag.
				fireEvent(3);
				fullScreenActionTriggered(!currentOverlayState.isFullScreen());
			}
		};
	}
}
