/*
 * Holds a live screen's engine choices in memory: the channel name, a video profile index that
 * starts at 2, a stats switch that starts on, and three mirror modes that start at 0. The setters
 * store whatever value they are given without checking it against any range.
 */
package co.valmera.app.ui.live.rtc

/** The live screen's engine settings: channel, video profile, stats and mirror modes (0 to 2). */
class RtcSettings {
    var channelName: String? = null
    private var profileIndex = 2
    private var statsEnabled = true
    private var localMirrorMode = 0
    private var remoteMirrorMode = 0
    private var encodeMirrorMode = 0

    fun setProfileIndex(index: Int) { profileIndex = index }
    fun getProfileIndex() = profileIndex
    fun setStatsEnabled(enabled: Boolean) { statsEnabled = enabled }
    fun isStatsEnabled() = statsEnabled
    fun setLocalMirrorMode(mode: Int) { localMirrorMode = mode }
    fun getLocalMirrorMode() = localMirrorMode
    fun setRemoteMirrorMode(mode: Int) { remoteMirrorMode = mode }
    fun getRemoteMirrorMode() = remoteMirrorMode
    fun setEncodeMirrorMode(mode: Int) { encodeMirrorMode = mode }
    fun getEncodeMirrorMode() = encodeMirrorMode
}
