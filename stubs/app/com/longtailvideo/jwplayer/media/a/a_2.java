/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.media.a;

/** A quality level of the media (QualityLevel): its label and height. */
public class a_2 {
    private final String label;
    private final int height;

    public a_2(String label, int height) {
        this.label = label;
        this.height = height;
    }
}
