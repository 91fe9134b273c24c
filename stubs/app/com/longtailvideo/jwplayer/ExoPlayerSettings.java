/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer;

import com.google.android.exoplayer2.LoadControl;

/** The settings of the ExoPlayer inside the player: its buffering. */
public class ExoPlayerSettings {
    private LoadControl loadControl;

    public void setLoadControl(LoadControl loadControl) {
        // Only kept here: nothing reads it, unlike JW Player, which builds its ExoPlayer with it.
        this.loadControl = loadControl;
    }
}
