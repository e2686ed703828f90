/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.plugins;

public interface VideoBasedPlugin {
  boolean isPluginActive();

  boolean isPluginPlaying();

  void pausePluginContent();

  void resumePluginContent();
}
