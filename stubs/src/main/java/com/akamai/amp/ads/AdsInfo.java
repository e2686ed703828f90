/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.ads;

public class AdsInfo {
  public final int positionInAdBreak;
  public final int adBreakTotal;
  /** The ad's length in seconds. */
  public final int duration;
  /** Where the ad break stands in the content, in seconds. */
  public final int cueTime;

  public AdsInfo(int positionInAdBreak, int adBreakTotal, int duration, int cueTime) {
    this.positionInAdBreak = positionInAdBreak;
    this.adBreakTotal = adBreakTotal;
    this.duration = duration;
    this.cueTime = cueTime;
  }
}
