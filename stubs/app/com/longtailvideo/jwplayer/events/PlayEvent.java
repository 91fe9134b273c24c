/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.events;

/** Playback started. */
public class PlayEvent {
}
