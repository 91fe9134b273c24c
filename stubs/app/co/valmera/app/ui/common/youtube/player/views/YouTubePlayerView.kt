// Stand-in for the embedded YouTube player library (it plays through YouTube's web player, which
// can't be reached here): only the members the app calls.
package co.valmera.app.ui.common.youtube.player.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import co.valmera.app.ui.common.youtube.player.listeners.YouTubePlayerFullScreenListener
import co.valmera.app.ui.common.youtube.player.listeners.YouTubePlayerListener

/**
 * The player's view. loadHtml starts the player (the page it would load is not used here); its
 * listeners hear onReady once it is, and what it plays after. It pauses when its screen stops.
 */
class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), LifecycleEventObserver {

    private var player: StandInPlayer? = null
    private var ready = false
    private val fullscreenListeners = LinkedHashSet<YouTubePlayerFullScreenListener>()
    private var fullscreen = false

    /** Starts the player; html is the page the web player would run. */
    fun loadHtml(html: String?) {
        if (player != null) return
        val created = StandInPlayer()
        player = created
        Handler(Looper.getMainLooper()).post {
            ready = true
            created.listeners.toList().forEach { it.onReady(created) }
        }
    }

    /** Replaces the player's controls with the layout given, and returns it. */
    fun inflateCustomControls(layoutId: Int): View {
        removeAllViews()
        return LayoutInflater.from(context).inflate(layoutId, this, true).let { getChildAt(childCount - 1) }
    }

    fun addYouTubePlayerListener(listener: YouTubePlayerListener): Boolean {
        val current = player ?: return false
        val added = current.addListener(listener)
        if (added && ready) listener.onReady(current)
        return added
    }

    fun addFullscreenListener(listener: YouTubePlayerFullScreenListener) = fullscreenListeners.add(listener)

    /**
     * Only the flag changes and the fullscreen listeners are told; the view keeps its size, unlike
     * the library, which stretches the player to fill its parent.
     */
    fun enterFullScreen() {
        if (fullscreen) return
        fullscreen = true
        fullscreenListeners.toList().forEach { it.onEnterFullscreen() }
    }

    fun exitFullScreen() {
        if (!fullscreen) return
        fullscreen = false
        fullscreenListeners.toList().forEach { it.onExitFullscreen() }
    }

    val isFullScreen: Boolean
        get() = fullscreen

    fun enterFullscreen() = enterFullScreen()

    fun exitFullscreen() = exitFullScreen()

    fun isFullscreen(): Boolean = fullscreen

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> player?.pause()
            Lifecycle.Event.ON_DESTROY -> player?.release()
            else -> {}
        }
    }
}
