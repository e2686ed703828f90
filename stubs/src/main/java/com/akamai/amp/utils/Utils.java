/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.utils;

public class Utils {
  public static final String CORE_VERSION = "9.10.0";

  /** Logs an error when a UI module was built for another core version. */
  public static void checkModuleVersion(String moduleName, String version) {
    if (!CORE_VERSION.equals(version)) {
      LogManager.error(
          "Utils", moduleName + " " + version + " does not match the core version " + CORE_VERSION);
    }
  }
}
