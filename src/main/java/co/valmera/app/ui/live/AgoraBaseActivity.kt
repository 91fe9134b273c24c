/*
 * Base activity for Agora live sessions. It creates an RtcEngine whose events pass through an
 * RtcEventDispatcher back to this activity's LiveCallback methods. It applies stored mirror and
 * stats preferences and sizes the encoder from a WIDTHxHEIGHT camera profile string. Subclasses
 * set the camera profile and tutor flag, call initEngine, then joinChannel, and attach the views
 * that createVideoSurface returns. Most callbacks are empty hooks to override, and onDestroy
 * releases the engine and LiveSessionManager unless setCleanedUp(true) was called.
 */
package co.valmera.app.ui.live

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceView

import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.live.rtc.LiveCallback
import co.valmera.app.ui.live.rtc.RtcEventDispatcher
import co.valmera.app.ui.live.rtc.RtcSettings
import co.valmera.app.ui.live.stats.StatsCollector
import co.valmera.app.ui.live.utils.RtcPreferences
import co.valmera.app.utils.AppConstants

import com.google.firebase.analytics.FirebaseAnalytics

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration

import kotlinx.coroutines.cancel

abstract class AgoraBaseActivity : BaseActivity() , LiveCallback {
    /**
     * Null until initEngine succeeds; callers use safe calls, so engine methods do nothing if
     * creation failed.
     */
    protected var rtcEngine: RtcEngine? = null
        private set

    /**
     * When true, onDestroy skips its teardown; set through setCleanedUp once the engine has been
     * released elsewhere.
     */
    private var cleanedUp = false
    var broadcasting = false
    private var cameraProfileMobile: String? = null
    protected var isTutor = false

    var mirrorMode = 0
        private set
    private val settings = RtcSettings()


    private val eventDispatcher = RtcEventDispatcher()
    protected val localStats = StatsCollector()
    protected val remoteStats = StatsCollector()

    protected var localVideoFlag = AppConstants.YesNo.NO.value
    protected var remoteVideoFlag = AppConstants.YesNo.YES.value
    protected var encodeFlag = AppConstants.YesNo.YES.value

    /**
     * Stays -1 until setSessionState stores the session's user id.
     */
    var uid = -1
        private set
    var videoEnabled = isTutor
        private set
    var renderMode = 1
        private set

    protected fun setCameraProfileMobile(cameraProfileMobile: String?) {
        this.cameraProfileMobile = cameraProfileMobile
    }

    protected fun rtcSettings(): RtcSettings? {
        return settings
    }

    fun setCleanedUp(cleanedUp: Boolean) {
        this.cleanedUp = cleanedUp
    }

    /**
     * Registers this activity with the dispatcher before the engine exists, so callbacks reach it
     * from the start. Exceptions during creation or setup are printed and swallowed, which can
     * leave rtcEngine null. Set the camera profile and isTutor first, because the encoder setup at
     * the end reads both.
     */
    protected fun initEngine(appId: String) {
        registerListener(this)

        try {
            rtcEngine = RtcEngine.create(applicationContext, appId, eventDispatcher)
            rtcEngine?.setChannelProfile(1)
            val manufacturer = android.os.Build.MANUFACTURER
            // Only OnePlus devices get the extra audio profile, playback boost and explicit audio
            // enable; other makers skip these three calls.
            if (manufacturer.contains("oneplus", ignoreCase = true)) {
                rtcEngine?.setAudioProfile(4, 3)
                rtcEngine?.adjustPlaybackSignalVolume(200)
                rtcEngine?.enableAudio()
            }
            rtcEngine?.enableVideo()
            rtcEngine?.adjustRecordingSignalVolume(200)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Preferences must load first, because configureVideoEncoder reads the encode mirror mode
        // from settings.
        loadPreferences()
        configureVideoEncoder()

    }

    private fun configureVideoEncoder() {
        val resolution = parseResolution(cameraProfileMobile)
        val configuration = VideoEncoderConfiguration(
                VideoEncoderConfiguration.VideoDimensions(resolution.first, resolution.second),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE)
        // The stored mode indexes RtcPresets.mirrorModes, so it must be 0 to 2; pref_mirror_encode
        // 1 gives mirror mode 1, and the fallback 2 applies only when rtcSettings() returns null.
        configuration.mirrorMode = RtcPresets.mirrorModes[rtcSettings()?.getEncodeMirrorMode() ?: 2]
        rtcEngine?.setVideoEncoderConfiguration(configuration)
    }

    /**
     * Parses a string like "1280x720" into (1280, 720). Null, empty or text without a lowercase x
     * falls back to 640x480 for tutors and 240x180 otherwise. Text that does not split into two
     * digit-only parts gets the same fallback.
     */
    private fun parseResolution(resolution: String?): Pair<Int, Int> {
        var width = if (isTutor) 640 else 240
        var height = if (isTutor) 480 else 180
        if (resolution != null && !resolution.isEmpty() && resolution.contains("x")) {
            val split: List<String> = resolution.split("x", ignoreCase = true)
            if (split.size == 2 && TextUtils.isDigitsOnly(split[0]) && TextUtils.isDigitsOnly(split[1])) {
                width = split[0].toInt()
                height = split[1].toInt()
            }
        }

        return Pair(width, height)
    }


    protected fun joinChannel(channelName: String, rtcToken: String, uid: Int) {
        rtcSettings()?.channelName = channelName
        // The channel name is stored in settings first and read back from there; the empty string
        // goes in as the optional info.
        rtcEngine?.joinChannel(rtcToken, rtcSettings()?.channelName, "", uid)


    }



    /**
     * Binds a new renderer view to the local stream (uid 0) or to the remote uid, using the
     * matching stored mirror mode. The caller must add the returned view to a layout.
     */
    protected fun createVideoSurface(uid: Int, local: Boolean): SurfaceView {
        val surface = RtcEngine.CreateRendererView(applicationContext)
        if (local) {
            rtcEngine?.setupLocalVideo(VideoCanvas(surface, 1, 0, RtcPresets.mirrorModes[rtcSettings()?.getLocalMirrorMode() ?: 2]))
        } else {
            rtcEngine?.setupRemoteVideo(VideoCanvas(surface, 1, uid, RtcPresets.mirrorModes[rtcSettings()?.getRemoteMirrorMode() ?: 2]))
        }
        return surface
    }

    protected fun clearVideo(uid: Int, local: Boolean) {
        if (local) {
            rtcEngine?.setupLocalVideo(null)
        } else {
            // A canvas with a null view unbinds rendering for this remote uid only.
            rtcEngine?.setupRemoteVideo(VideoCanvas(null, 1, uid))

        }
    }

    private fun loadPreferences() {
        val pref = RtcPreferences.getPreferences(applicationContext)

        settings.setProfileIndex(pref.getInt("pref_profile_index", 2))
        val enableStats = pref.getBoolean("pref_enable_stats", true)
        settings.setStatsEnabled(enableStats)
        localStats.setEnabled(enableStats)
        remoteStats.setEnabled(enableStats)
        settings.setLocalMirrorMode(pref.getInt("pref_mirror_local", 0))
        settings.setRemoteMirrorMode(pref.getInt("pref_mirror_remote", 0))
        settings.setEncodeMirrorMode(pref.getInt("pref_mirror_encode", 0))

    }

    private fun registerListener(watcher: LiveCallback?) {
        eventDispatcher.addHandler(watcher)
    }

    fun unregisterListener(watcher: LiveCallback?) {
        eventDispatcher.removeHandler(watcher)
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        Log.d(TAG, "onJoinChannelSuccess() channel: $channel uid: $uid")
        // Dual stream mode is turned on only after the join has succeeded.
        rtcEngine?.enableDualStreamMode(true)
    }

    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
    }

    override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
    }

    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
    }

    override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?) {
    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
    }

    override fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats?) {
    }

    override fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats?) {
    }

    override fun onLastmileQuality(quality: Int) {
    }

    override fun onUserOffline(uid: Int, reason: Int) {
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
    }

    override fun onStreamEvent(event: Int) {

    }

    override  fun getToolbarConfig(): BaseViewModel? {
        return null
    }

    override fun onTokenPrivilegeWillExpire(token: String?) {
    }

    override fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult?) {
    }

    override fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats?) {
    }


    /**
     * Teardown order: stop dispatcher callbacks to this activity, leave the channel, destroy the
     * engine, then shut down the session manager. The liveOn cancel runs even when cleanup was
     * already done.
     */
    override fun onDestroy() {

        super.onDestroy()

        if (!cleanedUp) {
            unregisterListener(this)

            rtcEngine?.leaveChannel()

            RtcEngine.destroy()

            LiveSessionManager.getInetance().teardown()
            LiveSessionManager.getInetance().close()
        }

        LiveSessionManager.getInetance().liveOn.cancel()
    }

    /**
     * Writes channel_name and user_id into the caller's bundle in place, then logs it as the
     * rtc_analytics event.
     */
    protected fun logRtcAnalytics(channelName: String?, userId: Int, eventName: String, paramsMap: Bundle) {
        paramsMap.putString("channel_name", channelName)
        paramsMap.putInt("user_id", userId)

        FirebaseAnalytics.getInstance(this).logEvent("rtc_analytics", paramsMap)
    }

    fun setSessionState(uid: Int, videoEnabled: Boolean) {
        this.uid = uid
        this.videoEnabled = videoEnabled
    }

    fun setRenderConfig(renderMode: Int, mirrorMode: Int) {
        this.renderMode = renderMode
        this.mirrorMode = mirrorMode
    }

    companion object {

        private const val TAG = "AGORA_BASE_ACTIVITY"
    }
}
