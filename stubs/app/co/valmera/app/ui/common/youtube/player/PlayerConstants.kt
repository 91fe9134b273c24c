// Stand-in for the embedded YouTube player library (it plays through YouTube's web player, which
// can't be reached here): only the members the app calls.
package co.valmera.app.ui.common.youtube.player

object PlayerConstants {
    enum class PlayerState { UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED }
}
