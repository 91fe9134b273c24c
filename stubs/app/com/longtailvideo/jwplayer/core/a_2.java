/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.core;

/** The player's state (PlayerState). */
public enum a_2 {
    IDLE, BUFFERING, PLAYING, PAUSED, COMPLETE
}
