/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.ui;

public interface UIEventsListener {
  void onScrubbingEnded();
}
