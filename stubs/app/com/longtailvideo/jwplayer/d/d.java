/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.d;

/** Playback settings (PlaybackRateConfig): whether the viewer may change the rate. */
public class d {
    boolean rateControls;

    /** The settings' builder. */
    public static class a_2 {
        public static d jX(boolean rateControls) {
            d config = new d();
            config.rateControls = rateControls;
            return config;
        }
    }
}
