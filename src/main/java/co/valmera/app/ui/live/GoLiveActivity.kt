/*
 * Two starts share onSessionReady. When the intent has EXTRA_CHANNEL_NAME, a LiveSession is built
 * straight from the extras; otherwise startSession asks the server, and createSessionResult
 * delivers either the session or an ineligible answer. onSessionReady records the session, starts
 * messaging through LiveSessionManager, sets up the engine and local video, joins the channel, and
 * starts a poll that calls fetchStatus every 30 seconds until the activity is destroyed. The
 * observers update the status and student count, show errors, and close the screen when the end
 * call answers.
 */
package co.valmera.app.ui.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.liveClasses.LiveSession
import co.valmera.app.ui.live.ui.message.MessageActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.edut.R
import com.google.android.material.snackbar.Snackbar
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_go_live.*

/**
 * The tutor's Agora live class: starts or joins the session through LiveViewModel (or takes the
 * one the scheduling screen just created), joins its channel, polls its status while it runs and
 * ends it on the server.
 */
class GoLiveActivity : AgoraBaseActivity() {

    lateinit var viewModel: LiveViewModel
    // -1 while no id is known; it holds the id from the intent, then the session's own id once it
    // has one.
    private var liveSessionId = -1
    private val handler = Handler(Looper.getMainLooper())
    // Reposts itself after each fetchStatus, so once posted it repeats every STATUS_POLL_MS on the
    // main thread until its callbacks are removed.
    private val statusPoll = object : Runnable {
        override fun run() {
            viewModel.fetchStatus(liveSessionId)
            handler.postDelayed(this, STATUS_POLL_MS)
        }
    }

    companion object launcher {
        const val STATUS_POLL_MS = 30_000L

        /**
         * A null liveSessionId is sent as -1, the value onCreate also uses when the extra is
         * missing. This builder never adds EXTRA_CHANNEL_NAME, so an activity started only through
         * it always goes through startSession.
         */
        fun createIntent(context: Context, liveSessionId: Int?, isStartClicked: Boolean, adminId: String?, isTutor: Boolean): Intent =
                Intent(context, GoLiveActivity::class.java)
                        .putExtra("EXTRA_LIVE_SESSION_ID", liveSessionId ?: -1)
                        .putExtra("EXTRA_IS_START_CLICKED", isStartClicked)
                        .putExtra("EXTRA_ADMIN_ID", adminId)
                        .putExtra("EXTRA_IS_TUTOR", isTutor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_live)
        // Read before any observer can fire, since onSessionReady and openMessages both use it.
        isTutor = intent.getBooleanExtra("EXTRA_IS_TUTOR", false)
        liveSessionId = intent.getIntExtra("EXTRA_LIVE_SESSION_ID", -1)
        val component = (application as ValmeraApplication).appComponent
        // The factory supplies the app component's dependencies, and ViewModelProvider keeps the
        // same LiveViewModel across configuration changes.
        viewModel = ViewModelProvider(this, LiveViewModelFactory(component.dataManager(), CompositeDisposable(), component.schedulerProvider()))
                .get(LiveViewModel::class.java)
        viewModel.createSessionResult.observe(this, Observer { response ->
            response.data?.let { if (it.isLiveClassEliglible == 0) onIneligible(response.message, it.showRechargeButton == 1) else onSessionReady(it) }
        })
        viewModel.statusResult.observe(this, Observer { tv_live_status.text = it })
        viewModel.students2.observe(this, Observer { tv_live_students.text = getString(R.string.live_students_count, it.size) })
        viewModel.errorMessage.observe(this, Observer { showErrorToast(it) })
        // Any value on sessionEndStatus closes the screen, whatever it holds.
        viewModel.sessionEndStatus.observe(this, Observer { finish() })
        // Reads liveSessionId at tap time, so after onSessionReady the session's own id is used.
        btn_end_live.setOnClickListener { viewModel.endSession(liveSessionId) }
        // Does nothing until a session is ready.
        btn_live_messages.setOnClickListener { session?.let { openMessages(it) } }

        val channelName = intent.getStringExtra("EXTRA_CHANNEL_NAME")
        if (channelName != null) {
            onSessionReady(LiveSession().apply {
                this.channelName = channelName
                // Inside apply this is the LiveSession, so the activity's id needs the qualified
                // this.
                liveSessionId = this@GoLiveActivity.liveSessionId
                // Missing number extras give 0 or -1, and missing string extras give null.
                uid = intent.getIntExtra("EXTRA_USER_ID", 0)
                appId = intent.getStringExtra("EXTRA_APP_ID")
                agoraId = intent.getStringExtra("EXTRA_RTC_TOKEN")
                chatId = intent.getStringExtra("EXTRA_RTM_TOKEN")
                title = intent.getStringExtra("EXTRA_TITLE")
                cameraProfileMobile = intent.getStringExtra("EXTRA_CAMERA_PROFILE_MOBILE")
                entityType = intent.getIntExtra("EXTRA_ENTITY_TYPE", -1)
                entityId = intent.getIntExtra("EXTRA_ENTITY_ID", -1)
                batchCode = intent.getStringExtra("EXTRA_BATCH_CODE")
            })
        } else {
            viewModel.startSession(liveSessionId, intent.getBooleanExtra("EXTRA_IS_START_CLICKED", false), intent.getStringExtra("EXTRA_ADMIN_ID"))
        }
    }

    // Stays null until onSessionReady.
    private var session: LiveSession? = null

    private fun openMessages(session: LiveSession) {
        startActivity(Intent(this, MessageActivity::class.java)
                .putExtra("userId", session.uid ?: 0)
                .putExtra("targetName", session.channelName)
                .putExtra("rtmToken", session.chatId)
                .putExtra("isTutor", isTutor)
                .putExtra("orientationMode", session.orientationMode))
    }

    private fun onSessionReady(session: LiveSession) {
        this.session = session
        // A null uid or channel name falls back to 0 or an empty string, the same values
        // joinChannel gets below.
        LiveSessionManager.getInstance().startSession(session.chatId, session.uid ?: 0, session.channelName ?: "")
        // The session's own id wins when present; otherwise the intent's id stays. Either way the
        // id is also stored on the application.
        liveSessionId = session.liveSessionId ?: liveSessionId
        (application as ValmeraApplication).liveSessionId = liveSessionId
        tv_live_title.text = session.title
        setCameraProfileMobile(session.cameraProfileMobile)
        setSessionState(session.uid ?: 0, isTutor)
        // A device without the engine's native libraries (or this host) can't create it: the
        // class then goes on without video, as for any failed engine.
        try {
            initEngine(session.appId ?: "")
        } catch (e: LinkageError) {
            e.printStackTrace()
        }
        // The local video view is added only when an engine exists, but the channel is joined
        // either way.
        if (rtcEngine != null) fl_local_video.addView(createVideoSurface(0, true))
        joinChannel(session.channelName ?: "", session.agoraId ?: "", session.uid ?: 0)
        tv_live_status.text = getString(if (rtcEngine == null) R.string.live_engine_unavailable else R.string.live_connecting)
        btn_end_live.visibility = if (isTutor) View.VISIBLE else View.GONE
        // Removing first means a second onSessionReady restarts the poll instead of running two
        // loops, and post runs the first status fetch right away rather than after 30 seconds.
        handler.removeCallbacks(statusPoll)
        handler.post(statusPoll)
        viewModel.loadStudents(session.entityType, session.entityId, session.batchCode)
    }

    /** No live minutes left: the server's message, with the recharge when it offers it (as AgoraLiveClassesActivity does). */
    private fun onIneligible(message: String?, showRecharge: Boolean) {
        tv_live_status.text = message
        // Returning the toast call's Unit result ends the method before the snackbar.
        if (!showRecharge) return showInfoToast(message)
        // The snackbar stays until it is dismissed or its action is taken; a null message shows as
        // empty.
        Snackbar.make(findViewById(android.R.id.content), message ?: "", Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.recharge_now)) { startActivity(Intent(this, SmsRechargeActivity::class.java).putExtra(SmsRechargeActivity.PARAM_LIVE, true)) }
                .show()
    }

    override fun onDestroy() {
        // Removing pending posts stops the poll, so fetchStatus is not called after the screen is
        // gone.
        handler.removeCallbacks(statusPoll)
        super.onDestroy()
    }
}
