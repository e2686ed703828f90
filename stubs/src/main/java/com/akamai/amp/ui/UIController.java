/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UIController {
  private final List<UIEventsListener> listeners = new CopyOnWriteArrayList<>();

  public void addEventsListener(UIEventsListener listener) {
    listeners.add(listener);
  }

  public void clearListeners() {
    listeners.clear();
  }

  public void onScrubbingEnded() {
    for (UIEventsListener listener : listeners) {
      listener.onScrubbingEnded();
    }
  }
}
