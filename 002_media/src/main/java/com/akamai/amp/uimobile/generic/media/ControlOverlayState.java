/*
 * Mutable holder for the overlay's flags and values, read and written by other overlay code
 * through plain getters and setters. Volume and auto-hide start on; the other booleans start
 * false, the numbers start at 0, and the thumbnail URL starts null. Only
 * setLastTimeUpdateRequested computes a value itself; the other setters store what they are given,
 * with no checks.
 */
package com.akamai.amp.uimobile.generic.media;

import android.content.Context;

/**
 * The overlay's state. Volume and auto-hide start on, everything else off.
 */
public class ControlOverlayState {
	/**
	 * Both counts are in seconds and are 0 until set.
	 */
	private int replayToInSeconds;
	private int skipToInSeconds;
	/**
	 * Stored alongside volumeOn but set independently of it; nothing here links the two.
	 */
	private int previousVolumeLevel;
	private boolean volumeOn = true;
	private boolean autoHideEnabled = true;
	private boolean adPlaying;
	private boolean CCOn;
	/**
	 * Records whether the captions button has been pressed at all, apart from CCOn, which holds
	 * the current caption state.
	 */
	private boolean CCButtonPressed;
	private boolean fullScreen;
	private boolean paused;
	private boolean live;
	private String currentThumbnailUrl;
	/**
	 * Starts at 0 until a position is set.
	 */
	private int currentDVRPosition;
	private boolean playbackEnded;
	private boolean overlayReady;
	/**
	 * Wall-clock epoch milliseconds of the last stamp; 0 until setLastTimeUpdateRequested is first
	 * called.
	 */
	private long lastTimeUpdateRequested;
	private boolean adBreakBehaviorDisabled;
	private boolean showingNegativeTimeRemaining;

	public int getReplaytToInSeconds() {
		return replayToInSeconds;
	}

	public void setReplaytToInSeconds(int replayToInSeconds) {
		this.replayToInSeconds = replayToInSeconds;
	}

	public int getSkipToInSeconds() {
		return skipToInSeconds;
	}

	public void setSkipToInSeconds(int skipToInSeconds) {
		this.skipToInSeconds = skipToInSeconds;
	}

	public int getPreviousVolumeLevel() {
		return previousVolumeLevel;
	}

	public void setPreviousVolumeLevel(int previousVolumeLevel) {
		this.previousVolumeLevel = previousVolumeLevel;
	}

	public boolean isVolumeOn() {
		return volumeOn;
	}

	public void setVolumeOn(boolean volumeOn) {
		this.volumeOn = volumeOn;
	}

	public boolean isAdPlaying() {
		return adPlaying;
	}

	public void setAdPlaying(boolean adPlaying) {
		this.adPlaying = adPlaying;
	}

	public boolean isCCOn() {
		return CCOn;
	}

	public void setCCOn(boolean CCOn) {
		this.CCOn = CCOn;
	}

	public boolean hasCCButtonBeenPressed() {
		return CCButtonPressed;
	}

	public void setHasCCButtonBeenPressed(boolean CCButtonPressed) {
		this.CCButtonPressed = CCButtonPressed;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public String getCurrentThumbnailUrl() {
		return currentThumbnailUrl;
	}

	public void setCurrentThumbnailUrl(String currentThumbnailUrl) {
		this.currentThumbnailUrl = currentThumbnailUrl;
	}

	public int getCurrentDVRPosition() {
		return currentDVRPosition;
	}

	public void setCurrentDVRPosition(int currentDVRPosition) {
		this.currentDVRPosition = currentDVRPosition;
	}

	public void setHasPlaybackEnded(boolean playbackEnded) {
		this.playbackEnded = playbackEnded;
	}

	public void setOverlayReady(boolean overlayReady) {
		this.overlayReady = overlayReady;
	}

	public long getLastTimeUpdateRequested() {
		return lastTimeUpdateRequested;
	}

	public void setLastTimeUpdateRequested() {
		// Takes the current time rather than an argument, so callers only mark the moment.
		lastTimeUpdateRequested = System.currentTimeMillis();
	}

	public boolean isAdBreakBehaviorDisabled() {
		return adBreakBehaviorDisabled;
	}

	public boolean isShowingNegativeTimeRemaining() {
		return showingNegativeTimeRemaining;
	}

	public boolean isAutoHideEnabled() {
		return autoHideEnabled;
	}

	public void enableAutoHide(Context context, boolean enabled) {
		// Only the flag is stored, and AutoHideEffectHandler reads it when its timer fires.
		autoHideEnabled = enabled;
	}
}
