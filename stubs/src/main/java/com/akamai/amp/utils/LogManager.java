/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.utils;

import android.util.Log;

public class LogManager {
  public static void log(String tag, String message) {
    Log.d(tag, message);
  }

  public static void error(String tag, String message) {
    Log.e(tag, message);
  }
}
