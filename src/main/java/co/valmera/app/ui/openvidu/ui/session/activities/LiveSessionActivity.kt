package co.valmera.app.ui.openvidu.ui.session.activities

import android.os.Handler
import android.view.View
import co.valmera.app.ui.openvidu.ui.session.viewmodel.SessionViewModel
import co.valmera.edut.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.toptas.fancyshowcase.b.b_2

private class ShowcaseListener: b_2 {
    override fun hN(value: String) {}
    override fun hO(value: String) {}
}

private class LeaveSessionAction(private val activity: LiveSessionActivity) : Function0<Unit> {
    override operator fun invoke() {
        activity.stopRecording()
    }
}

private class DelayedAction(
    private val action: Function0<Unit>,
    private val handler: Handler,
    private val activity: LiveSessionActivity
) : Runnable {
    override fun run() {
        action.invoke()
        // Also drops any copies of this runnable still queued on the handler, so after the action
        // runs, no repeat is pending.
        handler.removeCallbacks(this)
        activity.setTeacherPresent(false)
    }
}

private class WebRtcStartCoroutine(private val activity: LiveSessionActivity) {
    suspend operator fun invoke() {
        val webRtcClient = activity.webRTCClientStudentCall
        webRtcClient.cAP()
    }
}

private class MicMuteToastAction(
    private val muted: String,
    private val activity: LiveSessionActivity
) : Function0<Unit> {
    override operator fun invoke() {
        val message: String
        // String.toBoolean() is true only for "true" in any letter case, so any other text,
        // including an empty string, shows the unmuted message.
        val durationToast = if (muted.toBoolean()) {
            message = activity.resources.getString(R.string.tutor_muted_mic)
            -2
        } else {
            message = activity.resources.getString(R.string.tutor_unmuted_mic)
            -1
        }
        activity.showNotification(message, durationToast, 108)
    }
}

private class EndCallAction(private val activity: LiveSessionActivity) : Function0<Unit> {
    override operator fun invoke() {
        activity.resetState()
    }
}

private object ResetSessionAction : Function0<Unit> {
    override operator fun invoke() {
        SessionViewModel.controller?.stopSession()
        SessionViewModel.controller?.closeSession()
    }
}

private class MainCoroutine(private val activity: LiveSessionActivity) {
    suspend operator fun invoke() {
        // refresh() always runs on the main thread, whatever dispatcher the caller uses.
        withContext(Dispatchers.Main) {
            ViewModelCoroutine(activity)()
        }
    }

    private class ViewModelCoroutine(private val activity: LiveSessionActivity) {
        suspend operator fun invoke() {
            activity.getViewModel()?.refresh()
        }
    }
}

private class VideoMuteUpdateAction(private val activity: LiveSessionActivity) :
    Function0<Unit> {
    override operator fun invoke() {
        // Throws if the view model is null. A null binding only skips the label update.
        val sessionViewModel = activity.getViewModel()!!
        if (sessionViewModel.isVideoMuted()) {
            activity.mBinding?.mutedVideoText?.text =
                activity.resources.getString(R.string.tutor_muted_video)
            activity.mBinding?.mutedVideoText?.visibility = View.VISIBLE
        } else
            activity.mBinding?.mutedVideoText?.visibility = View.GONE
    }
}

private class LeaveSessionCheckAction(private val activity: LiveSessionActivity) : Function0<Unit> {
    override operator fun invoke() {
        // Runs only when the value is exactly false. A null controller or a LiveData with no value
        // yet skips the reset.
        if (SessionViewModel.controller?.leftSessionLiveData()?.value == false) {
            val message = activity.resources.getString(R.string.tutor_left_session)
            activity.showMessage(message, 1)
            activity.resetState()
        }
    }
}

private class ResumePlayerAction(private val activity: LiveSessionActivity) : Function0<Unit> {
    override operator fun invoke() {
        if (!activity.isInBackground())
            activity.simpleExoplayer.boP()
    }
}

private class ShowPlayerAction(private val activity: LiveSessionActivity) : Function0<Unit> {
    override operator fun invoke() {
        if (!activity.isInBackground()) {
            // Setting the flag before onStreamReady() makes this a one-shot: later calls here, and
            // ResumePlayerAction, do nothing until the flag is cleared.
            activity.setInBackground(true)
            activity.onStreamReady()
        }
    }
}
