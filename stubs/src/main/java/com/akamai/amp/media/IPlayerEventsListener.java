/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.media;

public interface IPlayerEventsListener {
  boolean onPlayerEvent(int eventType);

  boolean onPlayerExtendedEvent(int eventType, int param1, int param2);
}
