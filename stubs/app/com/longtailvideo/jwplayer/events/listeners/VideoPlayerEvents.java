/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.PlayEvent;

/** The player's listener types. */
public interface VideoPlayerEvents {

    interface OnPlayListener {
        void onPlay(PlayEvent event);
    }
}
