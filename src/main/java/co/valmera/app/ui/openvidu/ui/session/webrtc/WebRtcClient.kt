/*
 * Keeps the session id and a started flag. start sets the flag, stop clears it, and only this
 * class can change it.
 */
package co.valmera.app.ui.openvidu.ui.session.webrtc

/**
 * The student's WebRTC call to the OpenVidu session. No WebRTC library is in this build (none is
 * served), so the call connects to nothing here: start only marks it started.
 */
class WebRtcClient(val sessionId: String) {
    var started = false
        private set

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }
}
