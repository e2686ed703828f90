/* Stand-in for the player core, which can't be had here: only what the UI libraries call. */
package com.akamai.amp.media.elements;

public class MediaResource {
  private final String url;

  public MediaResource(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
