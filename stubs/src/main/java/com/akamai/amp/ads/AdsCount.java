/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.ads;

public class AdsCount {
  private final int prerolls;

  public AdsCount(int prerolls) {
    this.prerolls = prerolls;
  }

  public boolean hasPrerolls() {
    return prerolls > 0;
  }
}
