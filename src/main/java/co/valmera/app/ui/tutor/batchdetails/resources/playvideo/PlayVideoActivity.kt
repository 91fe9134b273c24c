/*
 * Plays one video by its id and counts how long it was playing. The player view follows the
 * activity's lifecycle. Once the player reports ready, the video loads from the start; state
 * changes then set playing, and each current-second callback during play adds one to
 * watchedSeconds. onDestroy hands the count and the source extras to YoutubeAnalyticsService.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.playvideo

import android.content.Intent
import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.youtube.player.PlayerConstants
import co.valmera.app.ui.common.youtube.player.YouTubePlayer
import co.valmera.app.ui.common.youtube.player.listeners.AbstractYouTubePlayerListener
import co.valmera.app.ui.common.youtube.player.utils.YouTubePlayerUtils
import co.valmera.app.ui.common.youtube.player.views.YouTubePlayerView
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics.YoutubeAnalyticsService
import co.valmera.edut.R

/**
 * Plays a video resource (PARAM_VIDEO_ID, a YouTube video id) in the YouTube player; on leaving,
 * the seconds played are reported with PARAM_SOURCE and PARAM_SOURCE_ID through
 * YoutubeAnalyticsService.
 */
class PlayVideoActivity : BaseActivity() {

    private var videoId: String? = null
    private var playing = false
    /**
     * Counts onCurrentSecond callbacks received while playing, not positions, so seeking doesn't
     * change it.
     */
    private var watchedSeconds = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        videoId = intent.getStringExtra("PARAM_VIDEO_ID")
        val playerView = findViewById<YouTubePlayerView>(R.id.youtube_player_play_video)
        // Registering the view as an observer lets it follow the activity's lifecycle events.
        lifecycle.addObserver(playerView)
        playerView.loadHtml(null)
        playerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // A null or empty id loads nothing; otherwise the video starts at 0 seconds.
                videoId?.takeIf { it.isNotEmpty() }?.let { YouTubePlayerUtils.loadVideo(youTubePlayer, lifecycle, it, 0f) }
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                // Any other state, such as paused or buffering, stops the counting.
                playing = state == PlayerConstants.PlayerState.PLAYING
            }

            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                // Grows by one per callback; for example, ten callbacks while playing give 10,
                // wherever in the video they fall.
                if (playing) watchedSeconds++
            }
        })
    }

    override fun onDestroy() {
        // Nothing is reported when nothing played or there was no id.
        if (watchedSeconds > 0 && videoId != null) {
            // The duration is sent as a string; the source extras are passed through and can be
            // null.
            startService(Intent(this, YoutubeAnalyticsService::class.java)
                .putExtra("PARAM_VIDEO_ID", videoId)
                .putExtra("PARAM_DURATION", watchedSeconds.toString())
                .putExtra("PARAM_SOURCE", intent.getStringExtra("PARAM_SOURCE"))
                .putExtra("PARAM_SOURCE_ID", intent.getStringExtra("PARAM_SOURCE_ID")))
        }
        super.onDestroy()
    }
}
