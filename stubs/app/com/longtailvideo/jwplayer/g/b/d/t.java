/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.g.b.d;

/** Playback paused (OnPauseListener). */
public interface t {
    void onPause(com.longtailvideo.jwplayer.g.am event);
}
