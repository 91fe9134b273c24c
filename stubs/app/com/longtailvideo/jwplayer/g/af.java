/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.g;

/** The first frame is shown (FirstFrameEvent), with the ms it took to load. */
public class af {
    private final long loadTime;

    public af(long loadTime) {
        this.loadTime = loadTime;
    }

    public long cmA() {
        return loadTime;
    }
}
