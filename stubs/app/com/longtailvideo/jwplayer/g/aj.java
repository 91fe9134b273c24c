/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.g;

import com.longtailvideo.jwplayer.media.a.a_2;

import java.util.List;

/** The quality levels of the loaded media (LevelsEvent). */
public class aj {
    private final List<a_2> levels;

    public aj(List<a_2> levels) {
        this.levels = levels;
    }

    public List<a_2> cmx() {
        return levels;
    }
}
