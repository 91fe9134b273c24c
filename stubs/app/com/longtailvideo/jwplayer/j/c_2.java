/* Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls. */
package com.longtailvideo.jwplayer.j;

import android.view.ViewGroup;

/** Takes the player into and out of fullscreen (FullscreenHandler). */
public interface c_2 {
    void b(ViewGroup.LayoutParams newLayoutParams);

    void onResume();

    void ci(boolean fullscreen);

    void onPause();

    void onDestroy();

    void setUseFullscreenLayoutFlags(boolean useFullscreenLayoutFlags);

    /** Entering fullscreen. */
    void Ry();

    /** Leaving fullscreen. */
    void Rz();
}
