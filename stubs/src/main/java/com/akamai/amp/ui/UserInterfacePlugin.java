/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.ui;

import android.view.View;

import com.akamai.amp.cast.OTTDeviceEventsListener;

public interface UserInterfacePlugin {
  View getView();

  OTTDeviceEventsListener getCastEventsListener();

  void onCastAppInit();
}
