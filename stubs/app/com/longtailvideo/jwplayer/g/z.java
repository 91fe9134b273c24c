/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.g;

/** An event the player hands its listeners. */
public class z {
}
