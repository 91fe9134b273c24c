/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.d;

import com.longtailvideo.jwplayer.media.f.d;

import java.util.ArrayList;
import java.util.List;

/** What the player plays and how (PlayerConfig): the playlist, autostart, the logo. */
public class e {
    final List<d> playlist = new ArrayList<>();
    com.longtailvideo.jwplayer.d.d playback;
    c_2 logo;
    boolean autostart;

    public List<d> getPlaylist() {
        return playlist;
    }

    public boolean getAutostart() {
        return autostart;
    }

    /** The config's builder. */
    public static class a_2 {
        private final e config = new e();

        public a_2 a(com.longtailvideo.jwplayer.d.d playback) {
            config.playback = playback;
            return this;
        }

        public a_2 B(boolean autostart) {
            config.autostart = autostart;
            return this;
        }

        public a_2 a(c_2 logo) {
            config.logo = logo;
            return this;
        }

        public a_2 cm(List<d> playlist) {
            config.playlist.addAll(playlist);
            return this;
        }

        public e clX() {
            return config;
        }
    }
}
