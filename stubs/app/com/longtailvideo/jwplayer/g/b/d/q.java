/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.g.b.d;

/** The quality levels are known (OnLevelsListener). */
public interface q {
    void a(com.longtailvideo.jwplayer.g.aj event);
}
