/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.d;

/** The logo shown over the video (LogoConfig): its file, position and whether it hides with the controls. */
public class c_2 {
    String file, position;
    boolean hide;

    /** The config's builder. */
    public static class a_2 {
        private final c_2 config = new c_2();

        public a_2 xo(String file) {
            config.file = file;
            return this;
        }

        public a_2 xq(String position) {
            config.position = position;
            return this;
        }

        public a_2 t(boolean hide) {
            config.hide = hide;
            return this;
        }

        public c_2 clK() {
            return config;
        }
    }
}
