/*
 * Runs a live class screen: onCreate joins the session through SessionViewModel, registers the
 * headset receiver, starts the WebRTC client off the main thread and wires the buttons, while
 * leaving goes through resetState, closeSession and finish, and onDestroy then repeats the
 * teardown. Small private callable classes each carry one step that the activity or its observers
 * invoke, reaching back into it through its public members such as mBinding, getViewModel and the
 * background and teacher flags. The static SessionViewModel.controller and the application's
 * liveSessionId are state shared with the rest of the app; liveSessionId holds the numeric session
 * id while the screen is open and is reset to -1 on close.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.openvidu.ui.session.receiver.HeadSetConnectivityReceiver
import co.valmera.app.ui.openvidu.ui.session.screensharing.ScreenCaptureService
import co.valmera.app.ui.openvidu.ui.session.webrtc.WebRtcClient
import com.google.android.exoplayer2.SimpleExoPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import co.valmera.app.ui.openvidu.ui.session.viewmodel.SessionViewModel
import co.valmera.edut.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.toptas.fancyshowcase.b.b_2

/**
 * Implements b_2 with both callbacks ignoring their argument.
 */
private class ShowcaseListener: b_2 {
    override fun hN(value: String) {}
    override fun hO(value: String) {}
}

private class LeaveSessionAction(private val activity: LiveSessionActivity) : Function0<Unit> {
    override operator fun invoke() {
        activity.stopRecording()
    }
}

/**
 * Runs the wrapped action once when posted to the handler, then marks the teacher absent.
 */
private class DelayedAction(
    private val action: Function0<Unit>,
    private val handler: Handler,
    private val activity: LiveSessionActivity
) : Runnable {
    override fun run() {
        action.invoke()
        // Drops any further queued posts of this same runnable, so a repeated post does not run
        // the action again.
        handler.removeCallbacks(this)
        activity.setTeacherPresent(false)
    }
}

private class WebRtcStartCoroutine(private val activity: LiveSessionActivity) {
    /**
     * Reads the lateinit client when invoked, so onCreate must assign webRTCClientStudentCall
     * before launching this, or the read throws UninitializedPropertyAccessException.
     */
    suspend operator fun invoke() {
        val webRtcClient = activity.webRTCClientStudentCall
        webRtcClient.start()
    }
}

private class MicMuteToastAction(
    private val muted: String,
    private val activity: LiveSessionActivity
) : Function0<Unit> {
    override operator fun invoke() {
        val message: String
        // toBoolean is true only for "true" in any letter case; -2 and -1 go to showNotification,
        // which maps -1 to a short toast and any other value to a long one, so the muted notice
        // stays longer.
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

/**
 * Both calls are skipped when the static controller is null; closeSession and onDestroy both run
 * this, so leaving through resetState runs it twice.
 */
private object ResetSessionAction : Function0<Unit> {
    override operator fun invoke() {
        SessionViewModel.controller?.stopSession()
        SessionViewModel.controller?.closeSession()
    }
}

private class MainCoroutine(private val activity: LiveSessionActivity) {
    suspend operator fun invoke() {
        // Switches to the main dispatcher before refreshing, so the caller may be on any
        // dispatcher.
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
        // Must run after onCreate has set the view model, or the non-null assertion throws.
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
        // Comparing with false skips both a null value and true, so only an explicit false shows
        // the long toast (1 is Toast.LENGTH_LONG) and leaves the session.
        if (SessionViewModel.controller?.leftSessionLiveData()?.value == false) {
            val message = activity.resources.getString(R.string.tutor_left_session)
            activity.showMessage(message, 1)
            activity.resetState()
        }
    }
}

private class ResumePlayerAction(private val activity: LiveSessionActivity) : Function0<Unit> {
    override operator fun invoke() {
        // Touching simpleExoplayer here builds the lazy player if it was never built, only to
        // release it.
        if (!activity.isInBackground())
            activity.simpleExoplayer.release()
    }
}

private class ShowPlayerAction(private val activity: LiveSessionActivity) : Function0<Unit> {
    override operator fun invoke() {
        // Acts once: the first call sets the flag, and later calls do nothing until
        // setInBackground(false) clears it.
        if (!activity.isInBackground()) {
            activity.setInBackground(true)
            activity.onStreamReady()
        }
    }
}

/**
 * The OpenVidu live class: joins the session, routes call audio with HeadSetConnectivityReceiver,
 * shares the screen through ScreenCaptureService, and leaves (the host ends it on the server).
 * WebRTC itself can't run here (see WebRtcClient).
 */
class LiveSessionActivity : AppCompatActivity() {

    var mBinding: ActivityLiveSessionBinding? = null
    lateinit var webRTCClientStudentCall: WebRtcClient
    /**
     * Built on first access, on the thread that first reads it.
     */
    val simpleExoplayer: SimpleExoPlayer by lazy { SimpleExoPlayer.Builder(this).build() }
    private var viewModel: SessionViewModel? = null
    private val headSetReceiver = HeadSetConnectivityReceiver()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Parsed with toIntOrNull in onCreate and resetState, so a non-numeric id such as "abc" gives
     * null.
     */
    private var sessionId = ""
    private var isHost = false
    private var inBackground = false
    private var teacherPresent = false
    private var sharingScreen = false

    companion object {
        /**
         * onCreate reads only PARAM_IS_HOST and PARAM_SESSION_ID back from these extras.
         */
        fun createIntent(context: Context, isHost: Boolean, sessionId: String, isLive: Boolean, adminId: String?, whoCalledMe: String): Intent =
                Intent(context, LiveSessionActivity::class.java)
                        .putExtra("PARAM_IS_HOST", isHost)
                        .putExtra("PARAM_SESSION_ID", sessionId)
                        .putExtra("PARAM_IS_LIVE", isLive)
                        .putExtra("PARAM_ADMIN_ID", adminId)
                        .putExtra("PARAM_WHO_CALLED_ME", whoCalledMe)

        /**
         * Builds the same intent as createIntent.
         */
        fun getNewIntent(context: Context, isHost: Boolean, sessionId: String, isLive: Boolean, adminId: String?, whoCalledMe: String) =
                createIntent(context, isHost, sessionId, isLive, adminId, whoCalledMe)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityLiveSessionBinding.inflate(layoutInflater)
        setContentView(mBinding!!.root)
        isHost = intent.getBooleanExtra("PARAM_IS_HOST", false)
        sessionId = intent.getStringExtra("PARAM_SESSION_ID") ?: ""
        (application as ValmeraApplication).liveSessionId = sessionId.toIntOrNull() ?: -1
        // Paired with unregisterReceiver in onDestroy; hears wired headset plugs and Bluetooth
        // link connects and disconnects.
        registerReceiver(headSetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG).apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        })
        viewModel = ViewModelProvider(this).get(SessionViewModel::class.java)
        // Runs on every onCreate, including recreation after a configuration change, because
        // ViewModelProvider hands the recreated activity the same model.
        viewModel!!.startSession()
        setTeacherPresent(true)
        // Bound to this activity's lifecycle, so it stops at destroy and delivers the latest value
        // once the activity is active.
        viewModel!!.leftSessionLiveData().observe(this, Observer { LeaveSessionCheckAction(this)() })
        // Assigned before the launch below, which reads the field from a background thread.
        webRTCClientStudentCall = WebRtcClient(sessionId)
        GlobalScope.launch { WebRtcStartCoroutine(this@LiveSessionActivity)() }
        // Only the host can share the screen.
        mBinding!!.shareScreen.visibility = if (isHost) View.VISIBLE else View.GONE
        mBinding!!.shareScreen.setOnClickListener { toggleScreenShare() }
        mBinding!!.leaveSession.setOnClickListener { EndCallAction(this)() }
        val userId = (application as ValmeraApplication).appComponent.dataManager().userId
        co.valmera.app.ui.live.LiveSessionManager.getInstance().startSession(null, userId, sessionId)
        mBinding!!.messages.setOnClickListener {
            startActivity(Intent(this, co.valmera.app.ui.live.ui.message.MessageActivity::class.java)
                    .putExtra("userId", userId).putExtra("targetName", sessionId).putExtra("isTutor", isHost))
        }
    }

    fun getViewModel(): SessionViewModel? = viewModel

    private fun toggleScreenShare() {
        val intent = Intent(this, ScreenCaptureService::class.java)
        // A running share is stopped by sending the STOP action to the service; from API 26 a new
        // share must use startForegroundService.
        if (sharingScreen) startService(intent.setAction("STOP"))
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent) else startService(intent)
        // The flag flips whether or not the service actually started, and the button label follows
        // it.
        sharingScreen = !sharingScreen
        mBinding!!.shareScreen.text = getString(if (sharingScreen) R.string.stop_screen_share else R.string.share_screen)
    }

    fun stopRecording() {
        // Does nothing unless a share is running, so the second call from onDestroy after
        // resetState is a no-op.
        if (sharingScreen) toggleScreenShare()
    }

    fun setTeacherPresent(present: Boolean) {
        teacherPresent = present
    }

    fun isInBackground() = inBackground

    fun setInBackground(inBackground: Boolean) {
        this.inBackground = inBackground
    }

    /** The tutor's stream is ready to show. */
    fun onStreamReady() {
        mBinding?.mutedVideoText?.visibility = View.GONE
    }

    fun showNotification(message: String, duration: Int, id: Int) {
        // Any duration other than -1 gives a long toast.
        showMessage(message, if (duration == -1) Toast.LENGTH_SHORT else Toast.LENGTH_LONG)
    }

    fun showMessage(message: String, duration: Int) {
        Toast.makeText(this, message, duration).show()
    }

    /** Leaves the session: the host ends it on the server, then the screen closes. */
    fun resetState() {
        // Stops screen sharing and the WebRTC client before any server call, so media ends even if
        // that call fails.
        LeaveSessionAction(this)()
        webRTCClientStudentCall.stop()
        val id = sessionId.toIntOrNull()
        // A host with a numeric id, e.g. "42", ends the class on the server first; a guest or a
        // non-numeric id closes at once.
        if (isHost && id != null) {
            val dataManager = (application as ValmeraApplication).appComponent.dataManager()
            // The request runs on the io scheduler, and closeSession runs on the main thread after
            // either success or error, so the screen closes either way.
            dataManager.endLiveClass(dataManager.accessToken, id, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ closeSession() }, { closeSession() })
        } else closeSession()
    }

    private fun closeSession() {
        (application as ValmeraApplication).liveSessionId = -1
        ResetSessionAction()
        // finish leads to onDestroy, which stops the client and resets the controller again.
        finish()
    }

    override fun onDestroy() {
        // Clears every pending post on this handler, such as a queued DelayedAction, so none runs
        // after destroy.
        handler.removeCallbacksAndMessages(null)
        stopRecording()
        webRTCClientStudentCall.stop()
        ResetSessionAction()
        // Balances the registerReceiver in onCreate.
        unregisterReceiver(headSetReceiver)
        co.valmera.app.ui.live.LiveSessionManager.getInstance().teardown()
        super.onDestroy()
    }
}

/** The views of activity_live_session that the screen and its helpers use. */
class ActivityLiveSessionBinding(val root: View) {
    /**
     * Each lookup needs the id to exist in the layout; a null from findViewById throws here when
     * assigned to the non-null property.
     */
    val mutedVideoText: TextView = root.findViewById(R.id.muted_video_text)
    val shareScreen: TextView = root.findViewById(R.id.share_screen)
    val leaveSession: View = root.findViewById(R.id.leave_session)
    val messages: View = root.findViewById(R.id.session_messages)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityLiveSessionBinding(inflater.inflate(R.layout.activity_live_session, null))
    }
}
