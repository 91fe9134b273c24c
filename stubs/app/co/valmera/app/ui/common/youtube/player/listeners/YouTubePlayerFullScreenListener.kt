// Stand-in for the embedded YouTube player library (it plays through YouTube's web player, which
// can't be reached here): only the members the app calls.
package co.valmera.app.ui.common.youtube.player.listeners

interface YouTubePlayerFullScreenListener {
    fun onEnterFullscreen()
    fun onExitFullscreen()
}
