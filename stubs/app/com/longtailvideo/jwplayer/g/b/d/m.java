/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.g.b.d;

/** Playback started (OnPlayListener). */
public interface m {
    void onPlay(com.longtailvideo.jwplayer.g.an event);
}
