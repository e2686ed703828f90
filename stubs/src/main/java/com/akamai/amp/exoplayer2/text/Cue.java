/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.exoplayer2.text;

public class Cue {
  public final CharSequence text;

  public Cue(CharSequence text) {
    this.text = text;
  }
}
