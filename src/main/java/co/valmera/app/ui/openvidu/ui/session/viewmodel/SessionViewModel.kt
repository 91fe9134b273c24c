/*
 * Holds the live screen's session flags as LiveData, set with setValue, so the setters must run on
 * the main thread. startSession marks it running, posts true and makes this model the companion's
 * controller, and stopSession posts false. closeSession drops the controller only when it is this
 * model, so closing an older model leaves a newer controller in place.
 */
package co.valmera.app.ui.openvidu.ui.session.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The OpenVidu session's state on the live screen: whether the tutor's video is muted and whether
 * the tutor is still in the session. controller is the running session, if any.
 */
class SessionViewModel : ViewModel() {

    private val videoMuted = MutableLiveData(false)
    private val leftSession = MutableLiveData<Boolean>()
    private var running = false

    fun isVideoMuted(): Boolean = videoMuted.value == true

    fun setVideoMuted(muted: Boolean) {
        videoMuted.value = muted
    }

    /** true while the tutor is in the session, false once the tutor has left. */
    fun leftSessionLiveData(): LiveData<Boolean> = leftSession

    fun startSession() {
        running = true
        leftSession.value = true
        controller = this
    }

    fun isRunning() = running

    /** Shows the session's state again (after the screen comes back). */
    fun refresh() {
        // Setting the same value again still notifies active observers, so they redraw the mute
        // state.
        videoMuted.value = videoMuted.value
    }

    fun stopSession() {
        running = false
        leftSession.value = false
    }

    fun closeSession() {
        if (controller === this) controller = null
    }

    companion object {
        var controller: SessionViewModel? = null
    }
}
