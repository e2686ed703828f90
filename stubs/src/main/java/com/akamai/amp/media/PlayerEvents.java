/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.media;

public class PlayerEvents {
  public static String toString(int eventType) {
    switch (eventType) {
      case 0: return "TIME_UPDATE";
      case 1: return "GO_LIVE";
      case 2: return "PLAYBACK_ENDED";
      case 3: return "PLAYBACK_STARTED";
      case 4: return "CONTENT_RESUMED";
      case 5: return "BUFFERING_STARTED";
      case 6: return "BUFFERING_ENDED";
      case 14: return "LOADING";
      case 15: return "RESUMED";
      case 16: return "PAUSED";
      case 18: return "FOREGROUND";
      case 21: return "DETACHED";
      case 22: return "ATTACHED";
      case 23: return "THUMBNAILS_CHANGED";
      case 29: return "HIDE_PLAY_BUTTON";
      case 30: return "SHOW_PLAY_BUTTON";
      default: return String.valueOf(eventType);
    }
  }
}
