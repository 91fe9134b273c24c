/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.g.b.d;

/** Playback reached the end (OnCompleteListener). */
public interface v {
    void a(com.longtailvideo.jwplayer.g.z event);
}
