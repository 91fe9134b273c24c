/*
 * A JWPlayerView that registers itself as its own play listener and forwards each play event to
 * one optional PlayerListener, telling the host which player started. Setting a new listener
 * replaces the old one.
 */
package co.valmera.app.ui.common.jwplayer

import android.content.Context
import android.util.AttributeSet
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.events.PlayEvent
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents

class CustomJWPlayerView : JWPlayerView, VideoPlayerEvents.OnPlayListener {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The listener is skipped in layout editor previews; controls are turned on in every case.
        if (!isInEditMode) {
            addOnPlayListener(this)
        }
        controls = true
    }

    private var playerListener: PlayerListener? = null

    fun setActivePlayerListener(playerListener: PlayerListener) {
        this.playerListener = playerListener
    }

    override fun onPlay(event: PlayEvent?) {
        playerListener?.onPlayStarted(this)
    }

    interface PlayerListener {
        fun onPlayStarted(player: JWPlayerView)
    }
}
