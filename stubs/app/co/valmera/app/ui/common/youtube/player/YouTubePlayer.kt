// Stand-in for the embedded YouTube player library (it plays through YouTube's web player, which
// can't be reached here): only the members the app calls.
package co.valmera.app.ui.common.youtube.player

import co.valmera.app.ui.common.youtube.player.listeners.YouTubePlayerListener

/** A player of one video at a time. Positions are in seconds. */
interface YouTubePlayer {
    /** Loads the video and plays it from startSeconds. */
    fun loadVideo(videoId: String, startSeconds: Float)

    /** Loads the video, paused at startSeconds. */
    fun cueVideo(videoId: String, startSeconds: Float)

    fun play()

    fun pause()

    fun seekTo(time: Float)

    fun setPlaybackRate(rate: Float)

    fun addListener(listener: YouTubePlayerListener): Boolean

    fun removeListener(listener: YouTubePlayerListener): Boolean
}
