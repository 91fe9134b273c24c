/*
 * Fans out engine events. The engine calls this handler, and each override passes the same
 * arguments to every registered LiveCallback in the order they were added. Screens join with
 * addHandler and leave with removeHandler; a callback left registered keeps receiving events.
 */
package co.valmera.app.ui.live.rtc

import io.agora.rtc.IRtcEngineEventHandler
import java.util.concurrent.CopyOnWriteArrayList

/** Hands each engine event to every registered LiveCallback. */
class RtcEventDispatcher : IRtcEngineEventHandler() {
    /**
     * Copy-on-write, so a callback that adds or removes handlers during a dispatch doesn't disturb
     * it; the running loop keeps the list as it was when it began.
     */
    private val handlers = CopyOnWriteArrayList<LiveCallback>()

    fun addHandler(handler: LiveCallback?) {
        // Null and already registered callbacks are ignored, so a screen that registers twice
        // still gets each event once.
        if (handler != null && !handlers.contains(handler)) handlers.add(handler)
    }

    fun removeHandler(handler: LiveCallback?) {
        // Removing null or a callback that was never added changes nothing.
        handlers.remove(handler)
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) = handlers.forEach { it.onJoinChannelSuccess(channel, uid, elapsed) }
    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) = handlers.forEach { it.onFirstRemoteVideoDecoded(uid, width, height, elapsed) }
    override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) = handlers.forEach { it.onFirstLocalVideoFrame(width, height, elapsed) }
    override fun onLeaveChannel(stats: RtcStats?) = handlers.forEach { it.onLeaveChannel(stats) }
    override fun onRtcStats(stats: RtcStats?) = handlers.forEach { it.onRtcStats(stats) }
    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) = handlers.forEach { it.onNetworkQuality(uid, txQuality, rxQuality) }
    override fun onLocalVideoStats(stats: LocalVideoStats?) = handlers.forEach { it.onLocalVideoStats(stats) }
    override fun onRemoteVideoStats(stats: RemoteVideoStats?) = handlers.forEach { it.onRemoteVideoStats(stats) }
    override fun onLastmileQuality(quality: Int) = handlers.forEach { it.onLastmileQuality(quality) }
    override fun onUserOffline(uid: Int, reason: Int) = handlers.forEach { it.onUserOffline(uid, reason) }
    override fun onUserJoined(uid: Int, elapsed: Int) = handlers.forEach { it.onUserJoined(uid, elapsed) }
    /**
     * Only the state code goes on, as onStreamEvent's argument; the reason is dropped here.
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) = handlers.forEach { it.onStreamEvent(state) }
    override fun onTokenPrivilegeWillExpire(token: String?) = handlers.forEach { it.onTokenPrivilegeWillExpire(token) }
    override fun onLastmileProbeResult(result: LastmileProbeResult?) = handlers.forEach { it.onLastmileProbeResult(result) }
    override fun onRemoteAudioStats(stats: RemoteAudioStats?) = handlers.forEach { it.onRemoteAudioStats(stats) }
}
