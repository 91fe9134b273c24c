// Stand-in for the embedded YouTube player library (it plays through YouTube's web player, which
// can't be reached here): only the members the app calls.
package co.valmera.app.ui.common.youtube.player.utils

import androidx.lifecycle.Lifecycle
import co.valmera.app.ui.common.youtube.player.YouTubePlayer

object YouTubePlayerUtils {
    /** Plays the video when the screen is in front, else only loads it (paused). */
    @JvmStatic
    fun loadVideo(youTubePlayer: YouTubePlayer, lifecycle: Lifecycle, videoId: String, startSeconds: Float) {
        if (lifecycle.currentState == Lifecycle.State.RESUMED) youTubePlayer.loadVideo(videoId, startSeconds)
        else youTubePlayer.cueVideo(videoId, startSeconds)
    }
}
