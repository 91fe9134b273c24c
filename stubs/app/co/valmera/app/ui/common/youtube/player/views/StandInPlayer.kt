// Stand-in for the embedded YouTube player library (it plays through YouTube's web player, which
// can't be reached here): only the members the app calls.
package co.valmera.app.ui.common.youtube.player.views

import android.os.Handler
import android.os.Looper
import co.valmera.app.ui.common.youtube.player.PlayerConstants.PlayerState
import co.valmera.app.ui.common.youtube.player.YouTubePlayer
import co.valmera.app.ui.common.youtube.player.listeners.YouTubePlayerListener

/**
 * The player of the stand-in: it keeps the loaded video, its state and position, and while
 * playing advances the position each second (by the playback rate), telling its listeners. Every
 * video lasts VIDEO_SECONDS here.
 */
internal class StandInPlayer : YouTubePlayer {

    val listeners = LinkedHashSet<YouTubePlayerListener>()
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            position = (position + rate).coerceAtMost(VIDEO_SECONDS)
            listeners.toList().forEach { it.onCurrentSecond(this@StandInPlayer, position) }
            if (position >= VIDEO_SECONDS) setState(PlayerState.ENDED) else handler.postDelayed(this, 1000)
        }
    }
    var videoId: String? = null
        private set
    var state = PlayerState.UNSTARTED
        private set
    var position = 0f
        private set
    private var rate = 1f

    override fun loadVideo(videoId: String, startSeconds: Float) {
        cueVideo(videoId, startSeconds)
        play()
    }

    override fun cueVideo(videoId: String, startSeconds: Float) {
        this.videoId = videoId
        position = startSeconds
        listeners.toList().forEach {
            it.onVideoId(this, videoId)
            it.onVideoDuration(this, VIDEO_SECONDS)
        }
        setState(PlayerState.VIDEO_CUED)
    }

    override fun play() {
        if (videoId == null || state == PlayerState.PLAYING) return
        setState(PlayerState.PLAYING)
        handler.postDelayed(tick, 1000)
    }

    override fun pause() {
        if (state != PlayerState.PLAYING) return
        handler.removeCallbacks(tick)
        setState(PlayerState.PAUSED)
    }

    override fun seekTo(time: Float) {
        position = time.coerceIn(0f, VIDEO_SECONDS)
        listeners.toList().forEach { it.onCurrentSecond(this, position) }
    }

    override fun setPlaybackRate(rate: Float) {
        this.rate = rate
    }

    override fun addListener(listener: YouTubePlayerListener) = listeners.add(listener)

    override fun removeListener(listener: YouTubePlayerListener) = listeners.remove(listener)

    fun release() {
        handler.removeCallbacks(tick)
        listeners.clear()
    }

    private fun setState(state: PlayerState) {
        this.state = state
        listeners.toList().forEach { it.onStateChange(this, state) }
    }

    companion object {
        /**
         * Every video reports this fixed length here, so at rate 1 playback ends after 600
         * seconds, unlike the library, which reports each video's own duration from the web
         * player.
         */
        const val VIDEO_SECONDS = 600f
    }
}
