/*
 * Lists the engine callbacks a live screen implements. RtcEventDispatcher calls each method from
 * the matching engine event with the same arguments, on the thread the engine calls it from.
 * onStreamEvent is the one renamed method: it receives only the state code of the engine's
 * connection state change, not the reason.
 */
package co.valmera.app.ui.live.rtc

import io.agora.rtc.IRtcEngineEventHandler

/** What a live screen hears of the Agora engine, through RtcEventDispatcher. */
interface LiveCallback {
    fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int)
    fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int)
    fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int)
    fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?)
    fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?)
    fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int)
    fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats?)
    fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats?)
    fun onLastmileQuality(quality: Int)
    fun onUserOffline(uid: Int, reason: Int)
    fun onUserJoined(uid: Int, elapsed: Int)
    /** The engine's connection or error events, by code. */
    fun onStreamEvent(event: Int)
    fun onTokenPrivilegeWillExpire(token: String?)
    fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult?)
    fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats?)
}
