// Stand-in for the embedded YouTube player library (it plays through YouTube's web player, which
// can't be reached here): only the members the app calls.
package co.valmera.app.ui.common.youtube.player.listeners

/** A player and full-screen listener that hears only what it overrides. */
abstract class YouTubePlayerAbstractListener : AbstractYouTubePlayerListener(), YouTubePlayerFullScreenListener {
    override fun onEnterFullscreen() {}
    override fun onExitFullscreen() {}
}
