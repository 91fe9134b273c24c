// Stand-in for the embedded YouTube player library (it plays through YouTube's web player, which
// can't be reached here): only the members the app calls.
package co.valmera.app.ui.common.youtube.ui.controls

import android.os.Handler
import android.os.Looper
import android.view.View
import co.valmera.app.ui.common.youtube.player.PlayerConstants
import co.valmera.app.ui.common.youtube.player.YouTubePlayer
import co.valmera.app.ui.common.youtube.player.listeners.AbstractYouTubePlayerListener

/** Shows and hides the player's controls; while playing they hide after the auto-hide delay. */
class ControlsVisibilityController(private val controls: View) : AbstractYouTubePlayerListener() {

    private val handler = Handler(Looper.getMainLooper())
    private val hide = Runnable { controls.animate().alpha(0f).setDuration(animationDuration).withEndAction { controls.visibility = View.GONE } }
    private var animationDuration = 300L
    private var autoHideDelay = 3000L
    private var playing = false

    fun setAnimationDuration(duration: Long) {
        animationDuration = duration
    }

    fun setAutoHideDelay(delay: Long) {
        autoHideDelay = delay
    }

    fun toggleControls() {
        handler.removeCallbacks(hide)
        if (controls.visibility == View.VISIBLE) {
            hide.run()
        } else {
            controls.visibility = View.VISIBLE
            controls.animate().alpha(1f).setDuration(animationDuration)
            if (playing) handler.postDelayed(hide, autoHideDelay)
        }
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        playing = state == PlayerConstants.PlayerState.PLAYING
        handler.removeCallbacks(hide)
        if (playing) handler.postDelayed(hide, autoHideDelay)
    }
}
