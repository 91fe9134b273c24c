package co.valmera.app.ui.common.jwplayer

import android.view.Window
import android.view.WindowManager
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.g.am
import com.longtailvideo.jwplayer.g.an
import com.longtailvideo.jwplayer.g.z
import com.longtailvideo.jwplayer.g.b.d.m
import com.longtailvideo.jwplayer.g.b.d.t
import com.longtailvideo.jwplayer.g.b.d.v

/**
 * Keeps the screen on while the player plays, and lets it turn off when playback pauses or ends.
 */
class PlayerWindowHandler(playerView: JWPlayerView, private val window: Window) : m, t, v {

    init {
        playerView.a(this as m)
        playerView.a(this as t)
        playerView.a(this as v)
    }

    override fun onPlay(event: an?) = window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    override fun onPause(event: am?) = window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    override fun a(event: z?) = window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
