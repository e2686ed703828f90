/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.ads;

public interface IAdsComponentListener {
  void onListenerRegistered();

  void onAdRequest();

  void onAdsInitialized();

  void onAdsTapped();

  void onAdsError(String errorMessage);

  void onAdsStarted(AdsInfo ad);

  void onAdsPaused();

  void onAdsResumed();

  void onAdsEnded();

  void onAdsLoaded(AdsCount adsCount);

  void onAdBreakStarted();

  void onAdBufferingStarted();

  void onAdBufferingEnded();

  void onAdSkipped();

  void onAdsTrackProgress(int currentPosition);

  void onAdsPlayheadUpdate(int adsStreamPosition);

  void onAdEvent();

  void onAllPostrollsEnded();

  void onPauseContentRequested();

  void onResumeContentRequested();

  void onAdBreakEnded();
}
