/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.g.b.d;

/** The position moved while playing (OnTimeListener). */
public interface g {
    void a(com.longtailvideo.jwplayer.g.bb event);
}
