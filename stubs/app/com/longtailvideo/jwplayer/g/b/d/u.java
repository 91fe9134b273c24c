/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.g.b.d;

/** The playback rate changed (OnPlaybackRateChangedListener). */
public interface u {
    void af(float rate);
}
