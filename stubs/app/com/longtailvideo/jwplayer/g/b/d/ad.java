/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.g.b.d;

/** The first frame is shown (OnFirstFrameListener). */
public interface ad {
    void a(com.longtailvideo.jwplayer.g.af event);
}
