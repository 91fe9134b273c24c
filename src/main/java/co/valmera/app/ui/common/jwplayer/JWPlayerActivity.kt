/*
 * Plays one video in a JW Player view and measures how long it is watched, then reports that time
 * to the presenter and to SubscriberUpdateService. Launch extras, or a JSON content record passed
 * as PARAM_CONTINUE_LEARNING_DETAIL, feed loadIntentParams. That method either builds the player
 * from a direct URL or asks the presenter for video details, which come back through
 * showVideoDetails. Player callbacks open and close timing segments in startTime and add them to
 * watchedDuration through updateWatchTime, which drives a duration limit, a play-count report and
 * a free sampling window. Around playback the activity keeps the window secure, checks for blocked
 * packages on each resume, polls for recording services on one device brand, and enters
 * picture-in-picture when the user leaves.
 */
package co.valmera.app.ui.common.jwplayer

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import co.valmera.app.ValmeraApplication
import co.valmera.app.ViewIds
import co.valmera.app.cloudmessaging.handle.VideoCloseEvent
import co.valmera.app.data.db.offlinePlayer.OfflineContent
import co.valmera.app.data.analytics.AnalyticsHelper
import co.valmera.app.data.model.jwplayer.JWVideoData
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.jwplayer.UpdatedResponseData
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.utils.ConfirmDialogListener
import co.valmera.app.ui.common.utils.ConfirmDialog
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.RevolveTextView
import co.valmera.app.utils.SecureLayer
import co.valmera.app.utils.events.PlayerExitEvent
import co.valmera.edut.R

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.core.a_2.COMPLETE
import com.longtailvideo.jwplayer.core.a_2.PAUSED
import com.longtailvideo.jwplayer.core.a_2.PLAYING
import com.longtailvideo.jwplayer.g.aj
import com.longtailvideo.jwplayer.g.am
import com.longtailvideo.jwplayer.g.an
import com.longtailvideo.jwplayer.g.bb
import com.longtailvideo.jwplayer.g.z
import com.longtailvideo.jwplayer.g.b.d.ad
import com.longtailvideo.jwplayer.g.b.d.g
import com.longtailvideo.jwplayer.g.b.d.m
import com.longtailvideo.jwplayer.g.b.d.q
import com.longtailvideo.jwplayer.g.b.d.t
import com.longtailvideo.jwplayer.g.b.d.u
import com.longtailvideo.jwplayer.g.b.d.v

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Acts as the presenter's view and as the player's listener for each interface it implements;
 * setupPlayerListeners registers it. The timing fields below are shared by those callbacks, the
 * lifecycle methods and the presenter results.
 */
class JWPlayerActivity : BaseActivity(), JWPlayerMvpView, m, t, u, ad, g, v {

    /**
     * Subscription to the application's cloud-messaging stream, set in subscribeToEvents and
     * disposed in onDestroy.
     */
    private var subscription: io.reactivex.disposables.Disposable? = null
    /**
     * Created in onCreate; onBlockedPackagesFetched uses it to check the package list the
     * presenter returns.
     */
    var blockedPackageChecker: SecureLayer? = null
        private set

    private var videoTitle: String? = null
    private var videoDescription: String? = null
    private var videoUrl: String? = null
    private var videoKey: String? = null
    private var thumbnailUrl: String? = null
    private var watermarkLogoUrl: String? = null
    /**
     * Resume position in milliseconds; setupPlayer converts it to seconds, and showVideoDetails
     * resets it to 0.
     */
    private var lastSeekPosition: Long? = null
    private var mediaItem: com.longtailvideo.jwplayer.media.f.d? = null
    private var playerConfig: com.longtailvideo.jwplayer.d.e? = null
    private var uiConfig: com.longtailvideo.jwplayer.d.c_2? = null
    /**
     * "1" marks a portrait video, which loadIntentParams opens without fullscreen.
     */
    private var videoOrientation: String? = null
    /**
     * Raw JSON of the content record. When it is non-null, setupPlayer shows the download button
     * and downloadForOffline can rebuild the record from it.
     */
    private var continueLearningDetail: String? = null
    /**
     * Set in onUserLeaveHint and onPictureInPictureModeChanged; onPause and onStop branch on it.
     */
    private var inPictureInPicture = false
    /**
     * Milliseconds of playback, each segment scaled by playbackSpeed. It is zeroed after each
     * hand-off to SubscriberUpdateService and when showUpdatedData receives a VIEW response.
     */
    private var watchedDuration: Long = 0L
    /**
     * Remaining watch allowance in milliseconds: read from PARAM_RESTRICT_DURATION and later
     * replaced by showUpdatedData.
     */
    var durationAvailable: Long = 0L
    private var lastPlaybackTime: Long = 0L
    /**
     * Multiplier applied to each closed segment; af keeps it at 1 or above.
     */
    private var playbackSpeed: Float = 1f
    /**
     * Starts true but is overwritten by loadIntentParams, where the extra defaults to false.
     */
    var countRestricted: Boolean = true
    var durationRestricted: Boolean = true
    /**
     * Makes onLevelsReady apply the network-based quality once per activity.
     */
    var levelsHandled = false
    private var samplingEnabled = false
    /**
     * Created on first use and cancelled first thing in onDestroy, which ends coroutines started
     * by onBlockedPackagesFetched.
     */
    private val scope: CoroutineScope by lazy { MainScope() }

    inner class DialogDismissCallback(val dialog: ConfirmDialog) : ConfirmDialogListener {
        override fun onNegativeButtonClicked() {
        }

        /**
         * Dismisses the dialog first, then routes through onBackPressed, so the count timer is
         * cancelled and the launcher-task check runs as for a normal back press.
         */
        override fun onPositiveButtonClicked() {
            dialog.dismiss()
            onBackPressed()
        }
    }

    /**
     * Receives SecureLayer's verdict. It holds the coroutine scope so that a result arriving after
     * onDestroy is ignored.
     */
    private class BlockedPackagesCallback(private val scope: CoroutineScope, private val activity: JWPlayerActivity)
        : SecureLayer.ResultCallback {
        override fun result(harmfulPackageNames: List<String>) {
            // The scope is inactive once cancelled, so a late result after destruction falls to
            // the else branch and only logs.
            if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                val boundle = Bundle()
                // Logs a "recording" analytics event whose app_name is the comma-joined package
                // list, e.g. "a.b, c.d".
                val str: String = harmfulPackageNames.joinToString()
                boundle.putString("app_name", str)
                firebaseAnalytics.logEvent("recording", boundle)

                // Playback is paused before the dialog appears, so nothing plays behind it.
                activity.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).pause()
                // The dialog is not cancelable, so its only way out is Okay, which finishes the
                // activity.
                AlertDialog.Builder(activity)
                    .setTitle("Warning")
                    .setMessage(
                        "Please uninstall following app(s) to use this feature:\n" +
                                harmfulPackageNames.joinToString("\n")
                    )
                    .setCancelable(false)
                    .setPositiveButton("Okay") { dialog, _ ->
                        dismissAndFinish(dialog, activity)
                    }
                    .show()
            } else {
                timber.log.Timber.v("No harmful Package Found!")
            }
        }

        private fun dismissAndFinish(dialog: DialogInterface?, activity: JWPlayerActivity) {
            dialog?.dismiss()
            activity.finish()
        }
    }

    /**
     * Toggles fullscreen from the current requested orientation: landscape leaves fullscreen, any
     * other value enters it. Ry and Rz below set that orientation. In sampling mode the player
     * controls are hidden, so this button is the user's way to rotate.
     */
    private fun onRotationClicked(jwPlayerActivity: JWPlayerActivity, v: View?) {
        if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            jwPlayerActivity.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).setFullscreen(false, true)
        } else {
            jwPlayerActivity.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).setFullscreen(true, true)
        }
    }

    /**
     * The first non-empty list from event.cmx() is passed to applyNetworkQuality and sets
     * levelsHandled. An empty list leaves the flag false, so a later event can still apply.
     */
    private fun onLevelsReady(jwPlayerActivity: JWPlayerActivity, event: aj?) {
        if (event != null && !jwPlayerActivity.levelsHandled) {
            if (event.cmx().isNotEmpty()) {
                jwPlayerActivity.levelsHandled = true
                jwPlayerActivity.applyNetworkQuality(event.cmx())
            }
        }
    }

    /**
     * Handler and runnable for the recording poll; they are created only by
     * startRecordingCheckLoop.
     */
    var handler: Handler? = null
        private set
    private var runnable: Runnable? = null
    /**
     * Start of the open timing segment in wall-clock milliseconds; 0 means no segment is open.
     */
    private var startTime: Long = 0L

    /**
     * Checks once right away and then every 20 seconds on the thread that created the Handler,
     * which is the main thread when called from onCreate. onStop removes the callback.
     */
    private fun startRecordingCheckLoop() {
        handler = Handler()
        runnable = object : Runnable {
            override fun run() {
                try {
                    checkScreenRecording()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The repost sits in finally, so an exception in one check does not stop the
                    // polling.
                    handler?.postDelayed(this, 20000L)
                }
            }
        }
        runnable?.let {
            handler?.post(it)
        }
    }

    private fun checkScreenRecording() {
        // Closes the player while a running service's class name contains "record"
        val manager: ActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Returns at most 64 services. The match below is case-sensitive, so "Record" alone would
        // not match.
        val services: MutableList<ActivityManager.RunningServiceInfo> = manager.getRunningServices(64)
        for (service in services) {
            val className: String = service.service.className
            if (className.contains("record")) {
                Toast.makeText(applicationContext, "Kindly avoid recording video to continue watching", Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    // Returns 1 for Wi-Fi, 2 for cellular and -1 otherwise
    private fun getNetworkType(context: Context): Int {
        var connectivityManager: ConnectivityManager =
            context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wi-Fi is tested before cellular, so a network reporting both transports yields 1.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.activeNetwork?.let {
                var network: Network = it
                connectivityManager.getNetworkCapabilities(network)?.let {
                    var networkCapabilities = it
                    // Check for connection type
                    when {
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                            return 1
                        }
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return 2; else -> {}
                    }
                }
            }
            -1
        } else {
            // Below API 23, the legacy NetworkInfo type is used instead of capabilities.
            val netInfo = connectivityManager.activeNetworkInfo
            if (netInfo != null) {
                if (netInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return 1
                } else if (netInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    return 2
                }
            }
            -1
        }
    }

    /**
     * Set when onResume had to restart the app, so the next clean resume reloads the video.
     */
    private var reopenPending = false

    /**
     * Injected by injectDependencies; it is null before then, which is why calls on it are
     * null-safe.
     */
    @set:Inject
    var presenter: JWPlayerPresenter<JWPlayerMvpView>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE makes the system block screenshots and showing the window on non-secure
        // displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_jwplayer_actvity)
        findViewById<View>(R.id.ivDownload).setOnClickListener { downloadForOffline() }
        // Injection must come before loadIntentParams and fetchBlockedPackages, which call the
        // presenter.
        injectDependencies()

        blockedPackageChecker = SecureLayer(this)
        val manufacturerName: String = Build.BRAND
        // The case-insensitive brand match limits the recording poll to that one brand.
        if (manufacturerName.contains(other = "Gionee", ignoreCase = true)) {
            startRecordingCheckLoop()
        }

        // When a restart is needed, no parameters are loaded and no subscription is made; onResume
        // handles the later reload.
        if (needsRestart()) {
            restartApp()
        } else {
            loadIntentParams(intent)
            presenter?.fetchBlockedPackages()
            subscribeToEvents()
        }

    }

    /**
     * Replaced by getIntExtra with a default of -1, and the -1 value is left out of
     * analyticsParams.
     */
    private var courseId: Int? = 0
    private var contentId: Int? = 0
    private var contentType: Int? = 0
    /**
     * Shared analytics map. trackEvent and several callbacks write into it, so keys such as
     * playBackRate and loadTime stay for later events.
     */
    val analyticsParams: HashMap<String, Any> = hashMapOf()

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter?.onAttach(this)
    }

    /**
     * Forwards every item from the application's cloud-messaging stream to onValmeraEvent on
     * whatever thread the stream emits.
     */
    fun subscribeToEvents() {
        subscription = io.reactivex.disposables.CompositeDisposable()
        subscription =
            (applicationContext as ValmeraApplication).cloudMessagingHandlerPrimary.toObservable().subscribe {
                onValmeraEvent(jwPlayerActivity = this, it = it)
            }
    }

    /**
     * Only a VideoCloseEvent has an effect: it pauses and closes the player, and any exception is
     * logged instead of thrown.
     */
    private fun onValmeraEvent(jwPlayerActivity: JWPlayerActivity, it: Any?) {
        when (it) {
            is VideoCloseEvent -> {
                try {
                    jwPlayerActivity.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).pause()
                    jwPlayerActivity.finish()
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
        }
    }

    /**
     * Reads all playback settings from the intent and then either builds the player right away
     * (PARAM_URL present) or asks the presenter for the URL by key. It is called again from
     * onResume after a restart and from onNewIntent.
     */
    private fun loadIntentParams(jwPlayerIntent: Intent?) {
        jwPlayerIntent?.let { intent ->
            try {
                // When the JSON extra is absent, Gson returns null, the first property read
                // throws, and the catch logs it; the intent is left as it was.
                continueLearningDetail = intent.getStringExtra("PARAM_CONTINUE_LEARNING_DETAIL")
                parseContinueLearningDetail()
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }

            // A direct video URL was passed in, so set up the player with it
            if (intent.hasExtra("PARAM_URL") && !TextUtils.isEmpty(intent.getStringExtra("PARAM_URL"))) {
                videoUrl = intent.getStringExtra("PARAM_URL")
                videoKey = intent.getStringExtra("PARAM_KEY")
                videoOrientation = intent.getStringExtra("PARAM_VIDEO_ORIENTATION")
                // Without a key, nothing is set up, even when a URL was given.
                if (TextUtils.isEmpty(videoKey)) {
                    return
                }

                analyticsParams["jwId"] = videoKey!!
                videoTitle = intent.getStringExtra("PARAM_TITLE")
                if (videoTitle != null) {
                    analyticsParams["videoTitle"] = videoTitle!!
                }
                videoDescription = intent.getStringExtra("PARAM_DESC")
                thumbnailUrl = intent.getStringExtra("PARAM_THUMBNAIL")
                watermarkLogoUrl = intent.getStringExtra("PARAM_WATERMARK_LOGO")
                contentId = intent.getIntExtra("PARAM_CONTENT_ID", -1)
                if (contentId != -1) {
                    analyticsParams["contentId"] = contentId.toString()
                }
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                if (courseId != -1) {
                    analyticsParams["courseId"] = courseId.toString()
                }
                contentType = intent.getIntExtra("PARAM_CONTENT_TYPE", -1)
                // The restriction and sampling flags default to false, so a bare launch plays
                // unrestricted.
                countRestricted = intent.getBooleanExtra("PARAM_IS_COUNT_RESTRICTED", false)
                durationRestricted = intent.getBooleanExtra("PARAM_IS_DURATION_RESTRICTED", false)
                lastSeekPosition = intent.getLongExtra("PARAM_LAST_SEEK", 0)
                durationAvailable = intent.getLongExtra("PARAM_RESTRICT_DURATION", 0)

                samplingEnabled = intent.getBooleanExtra("PARAM_SAMPLING_ENABLED", false)
                samplingDuration = intent.getLongExtra("PARAM_SAMPLING_DURATION", 0)

                // Puts the watermark logo in the top-right corner; it is rebuilt the same way in
                // showVideoDetails.
                uiConfig =
                    com.longtailvideo.jwplayer.d.c_2.a_2().xo(watermarkLogoUrl).xq("top-right").t(false).clK()

                // The player must be set up before listeners are added and fullscreen is chosen.
                // The second setFullscreen argument comes from PARAM_FROM_COURSE, which defaults
                // to true.
                setupPlayer()
                setupPlayerListeners()
                val jwPlayerView = this.findViewById<JWPlayerView>(ViewIds.Id.jwplayer)
                if (videoOrientation == "1") {//video is portrait video
                    jwPlayerView.setFullscreen(false, this@JWPlayerActivity.intent.getBooleanExtra("PARAM_FROM_COURSE", true))
                } else {
                    jwPlayerView.setFullscreen(true, this@JWPlayerActivity.intent.getBooleanExtra("PARAM_FROM_COURSE", true))
                }
            } else {
                // Key-only path: the same fields are read, but the player is built later in
                // showVideoDetails.
                videoKey = intent.getStringExtra("PARAM_KEY")
                if (TextUtils.isEmpty(videoKey)) {
                    return
                }

                analyticsParams["jwId"] = videoKey!!
                videoTitle = intent.getStringExtra("PARAM_TITLE")
                videoTitle?.let {
                    analyticsParams["videoTitle"] = it
                }
                videoDescription = intent.getStringExtra("PARAM_DESC")
                thumbnailUrl = intent.getStringExtra("PARAM_THUMBNAIL")
                watermarkLogoUrl = intent.getStringExtra("PARAM_WATERMARK_LOGO")
                contentId = intent.getIntExtra("PARAM_CONTENT_ID", -1)
                if (contentId != -1) {
                    analyticsParams["contentId"] = contentId.toString()
                }
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                if (courseId != -1) {
                    analyticsParams["courseId"] = courseId.toString()
                }
                contentType = intent.getIntExtra("PARAM_CONTENT_TYPE", -1)
                countRestricted = intent.getBooleanExtra("PARAM_IS_COUNT_RESTRICTED", false)
                durationRestricted = intent.getBooleanExtra("PARAM_IS_DURATION_RESTRICTED", false)
                lastSeekPosition = intent.getLongExtra("PARAM_LAST_SEEK", 0)

                samplingEnabled = intent.getBooleanExtra("PARAM_SAMPLING_ENABLED", false)
                samplingDuration = intent.getLongExtra("PARAM_SAMPLING_DURATION", 0)

                durationAvailable = intent.getLongExtra("PARAM_RESTRICT_DURATION", 0)
                // No direct URL: fetch the video details by key
                if (!videoKey.isNullOrEmpty()) {
                    // The answer arrives in showVideoDetails, or in showErrorMessage, which closes
                    // the activity.
                    presenter?.fetchVideoData(videoKey!!)
                } else {
                    showErrorAndFinish()
                }
            }
        }

    }

    /**
     * Turns the JSON content record into the individual extras that loadIntentParams reads next.
     * It writes to the activity's own intent.
     */
    private fun parseContinueLearningDetail() {
        val gson = Gson().fromJson(continueLearningDetail, ContentBaseModel::class.java)
        // A missing or -1 limit means that kind of restriction does not apply.
        val hasCountRestriction = gson.videoMaxCount != null && gson.videoMaxCount != -1
        val hasDurationRestriction = gson.videoMaxDuration != null && gson.videoMaxDuration != -1L
        val lastSeek = gson.lastSeek
        val totalDuration = gson.durationInMiliSecond

        // A video saved at its very end restarts: lastSeek 600000 with a duration of 600000
        // becomes 0.
        if (lastSeek != null && lastSeek == totalDuration) {
            gson.lastSeek = 0L
        }

        intent.putExtra("PARAM_KEY", gson.vidKey)
        intent.putExtra("PARAM_TITLE", gson.name)
        intent.putExtra("PARAM_DESC", gson.description)
        intent.putExtra("PARAM_THUMBNAIL", gson.thumbnailUrl)
        intent.putExtra("PARAM_WATERMARK_LOGO", gson.watermarkUrl)
        intent.putExtra("PARAM_CONTENT_ID", gson.id)
        intent.putExtra("PARAM_CONTENT_TYPE", gson.type)
        intent.putExtra("PARAM_COURSE_ID", gson.courseId)
        intent.putExtra("PARAM_IS_COUNT_RESTRICTED", hasCountRestriction)
        intent.putExtra("PARAM_IS_DURATION_RESTRICTED", hasDurationRestriction)
        intent.putExtra("PARAM_LAST_SEEK", gson.lastSeek)
        intent.putExtra("PARAM_RESTRICT_DURATION", gson.videoDurationAvailable)
        intent.putExtra("PARAM_SAMPLING_ENABLED", gson.isSamplingEnabled == 1)
        intent.putExtra("PARAM_SAMPLING_DURATION", gson.samplingDuration)

        // "1" marks a portrait video
        intent.putExtra("PARAM_VIDEO_ORIENTATION", "1")
    }

    /**
     * Builds the JW Player setup with a one-item playlist, the load control and uiConfig. In
     * sampling mode it hides the controls; otherwise it seeks to the saved position.
     */
    private fun setupPlayer() {
        // a course video (its content came with the intent) can be kept for offline play
        findViewById<View>(R.id.ivDownload).visibility = if (continueLearningDetail != null) View.VISIBLE else View.GONE
        // ExoPlayer buffering: 2 s minimum, 10 s maximum, and 2 s needed before playback starts or
        // resumes after a rebuffer, with time taking priority over size.
        val cacheConfig = DefaultLoadControl.Builder().
        setAllocator(DefaultAllocator(true, 16)).setBufferDurationsMs(2000, 10000, 2000, 2000)
            .setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl()

        mediaItem = com.longtailvideo.jwplayer.media.f.d.a_2().zz(videoUrl).zB(videoKey).zx(videoTitle)
            .zy(videoDescription)
            .zA(thumbnailUrl)
            .cnj()
        val itemsList: ArrayList<com.longtailvideo.jwplayer.media.f.d> = arrayListOf()
        itemsList.add(mediaItem!!)
        val jwPlayerView: JWPlayerView = findViewById<JWPlayerView>(ViewIds.Id.jwplayer)
        // The load control is handed to the player's ExoPlayer settings before setup, so setup
        // picks it up.
        jwPlayerView.getExoPlayerSettings().setLoadControl(cacheConfig)
        playerConfig = com.longtailvideo.jwplayer.d.e.a_2()
            .a(com.longtailvideo.jwplayer.d.d.a_2.jX(true))
            .B(true)
            .a(uiConfig)
            .cm(itemsList)
            .clX()
        jwPlayerView.setup(playerConfig)

        // Quality levels go to onLevelsReady, which may lower the quality on cellular.
        jwPlayerView.a(q { event -> onLevelsReady(jwPlayerActivity = this, event = event) })

        // Sampling shows the rotation button and the remaining-time label, and starts from the
        // player's default position instead of lastSeekPosition.
        if (samplingEnabled) {
            //don't show controls
            findViewById<ImageView>(ViewIds.Id.ivRotation).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.Id.tvSamplingTime).visibility = View.VISIBLE
            jwPlayerView.setControls(false)
            findViewById<ImageView>(ViewIds.Id.ivRotation).setOnClickListener { v: View ->
                onRotationClicked(this, v)
            }
        } else {
            lastSeekPosition?.let {
                // The stored milliseconds are converted to whole seconds, e.g. 95400 ms becomes
                // 95.
                jwPlayerView.K(TimeUnit.MILLISECONDS.toSeconds(it))
            }
        }
    }

    /**
     * On cellular only, picks the middle index of the level list: 5 levels give index 2, 4 levels
     * give index 2. Wi-Fi and unknown networks keep the player's own choice.
     */
    private fun applyNetworkQuality(levels: List<com.longtailvideo.jwplayer.media.a.a_2>?) {
        if(levels?.size != 0 && levels?.isNotEmpty() == true) {
            if (getNetworkType(context = this) == 2) {
                findViewById<JWPlayerView>(ViewIds.Id.jwplayer).setCurrentQuality(levels!!.size / 2)
            }
        }
    }

    /** Keeps the course video for offline play: its record (DataManager), then its download. */
    private fun downloadForOffline() {
        // Does nothing without a playable URL or a content record.
        val url = videoUrl ?: return
        val content = Gson().fromJson(continueLearningDetail ?: return, ContentBaseModel::class.java)
        val app = application as ValmeraApplication
        val dataManager = app.appComponent.dataManager()
        // a video downloaded before keeps its salt: its data in the cache is encrypted with it
        val salt = dataManager.getDownloadByUri(url)?.magicSalt ?: java.util.UUID.randomUUID().toString()
        // The record is saved before the download starts; it carries the restriction flags as
        // YES/NO values, with 0 for missing seek and duration.
        dataManager.saveDownload(OfflineContent().apply {
            id = content.id.toString()
            path = url
            contentKey = videoKey
            contentName = content.name
            description = content.description
            isCountLimited = if (countRestricted) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value
            isDurationLimited = if (durationRestricted) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value
            videoCountAvailable = content.videoCountAvailable
            videoDurationAvailable = content.videoDurationAvailable
            lastSeek = content.lastSeek ?: 0L
            totalDuration = content.durationInMiliSecond ?: 0L
            // the download cache keeps only encrypted data (ValmeraApplication's magic mode 1)
            encryptionType = 1
            magicSalt = salt
        })
        app.offlineDownloadManager.play(supportFragmentManager, videoKey, Uri.parse(url), url, app.getExoPlayerRenderersFactory(true), false)
        Toast.makeText(this, R.string.downloading_for_offline, Toast.LENGTH_SHORT).show()
    }

    /**
     * Registers this activity for each listener interface and installs a fullscreen handler that
     * controls orientation, the action bar and the secure flag.
     */
    private fun setupPlayerListeners() {
        this.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).a(this as m)
        this.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).a(this as v)
        this.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).a(this as t)
        this.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).a(this as u)
        this.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).a(this as ad)
        this.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).a(this as m)
        this.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).a(this as g)

        this.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).setFullscreenHandler(object :
            com.longtailvideo.jwplayer.j.c_2 {
            override fun b(newLayoutParams: ViewGroup.LayoutParams?) {}

            override fun onResume() {
                findViewById<JWPlayerView>(ViewIds.Id.jwplayer).play()
            }

            override fun ci(fullscreen: Boolean) {}

            override fun onPause() {
                findViewById<JWPlayerView>(ViewIds.Id.jwplayer).pause()
            }

            override fun onDestroy() {

            }

            override fun setUseFullscreenLayoutFlags(useFullscreenLayoutFlags: Boolean) {
                // FLAG_SECURE is reapplied whatever the argument is, so layout changes made by the
                // player keep the window secure.
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            }

            // Stretches the player to fill its parent, hides the action bar and locks landscape.
            // onRotationClicked reads that orientation.
            override fun Ry() {
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
                )
                supportActionBar?.hide()
                this@JWPlayerActivity.findViewById<JWPlayerView>(ViewIds.Id.jwplayer).layoutParams = params
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            // Shows the action bar and locks portrait.
            override fun Rz() {
                supportActionBar?.show()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        })

        PlayerWindowHandler(this.findViewById<JWPlayerView>(ViewIds.Id.jwplayer), window)
    }

    /**
     * Each lifecycle step is forwarded to the player view so it can manage its own playback
     * resources.
     */
    override fun onStart() {
        super.onStart()
        Log.d("LTAG", "Start")
        findViewById<JWPlayerView>(ViewIds.Id.jwplayer).onStart()
    }

    override fun onResume() {
        super.onResume()
        Log.d("LTAG", "Resume")
        // When a restart is required, playback is paused and reopenPending makes the next clean
        // resume rebuild the player from the intent.
        if (needsRestart()) {
            reopenPending = true
            findViewById<JWPlayerView>(ViewIds.Id.jwplayer).pause()
            restartApp()
        } else {
            resetRestart()
            if (reopenPending) {
                //then load the video again
                reopenPending = false
                loadIntentParams(intent)
            }
            findViewById<JWPlayerView>(ViewIds.Id.jwplayer).onResume()
        }
        // SafetyNet and the blocked-package check run on every resume, not only at creation.
        presenter?.verifySafetyNet()
        presenter?.fetchBlockedPackages()
    }

    /**
     * Runs the SecureLayer check in a coroutine; the callback receives that coroutine's scope, a
     * child of scope, so cancelling scope in onDestroy makes the callback ignore late results.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        scope.launch {
            blockedPackageChecker?.isSecure(
                blockedPackages,
                BlockedPackagesCallback(this, this@JWPlayerActivity)
            )
        }
    }

    /**
     * In picture-in-picture the player is not told to pause, so playback continues in the small
     * window.
     */
    override fun onPause() {
        super.onPause()
        Log.d("LTAG", "Pause")

        if (!inPictureInPicture) {
            findViewById<JWPlayerView>(ViewIds.Id.jwplayer).onPause()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the recording poll; nothing shown here restarts it.
        runnable?.let {
            handler?.removeCallbacks(it)
        }
        Log.d("LTAG", "Stop")

        // Stopping while in picture-in-picture: the open segment is closed, progress is sent, and
        // the watched time is handed to SubscriberUpdateService.
        if (inPictureInPicture) { // Video is in pip mode
            val jwPlayer: JWPlayerView = findViewById<JWPlayerView>(ViewIds.Id.jwplayer)
            if (jwPlayer.getState() ==  PLAYING) {
                val videoVisibleTime: Long = System.currentTimeMillis()
                println(videoVisibleTime)
                lastPlaybackTime = System.currentTimeMillis()
                updateWatchTime(startTime, lastPlaybackTime, playbackSpeed)
            }

            if(durationRestricted) {
                presenter?.updateVideoProgress(contentId.toString(), watchedDuration,
                    -1, findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getPosition().toLong(), 2)
            } else {
                presenter?.updateVideoProgress(contentId.toString(), -1,
                    -1, findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getPosition().toLong(), 3)
            }

            val presenterInit = Intent(this, SubscriberUpdateService::class.java)
            val lastPlayedTime = TimeUnit.SECONDS.toMillis(findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getPosition().toLong())
            val subscriberData: SubscriberData = SubscriberData(courseId!!, contentId!!, contentType!!, "view", watchedDuration, lastPlayedTime)
            presenterInit.putExtra("PARAM_SUBSCRIBER_DATA", subscriberData)
            // Zeroing after the hand-off keeps onDestroy from sending the same milliseconds again.
            watchedDuration = 0
            startService(presenterInit)
        }
        // Whatever the mode, playback is paused and the player is stopped.
        findViewById<JWPlayerView>(ViewIds.Id.jwplayer).pause()
        findViewById<JWPlayerView>(ViewIds.Id.jwplayer).onStop()
    }

    /**
     * Closes the last segment and reports progress and watch time once more before releasing the
     * player and detaching the presenter.
     */
    override fun onDestroy() {
        // Cancelling first makes pending blocked-package results skip their dialog.
        scope.cancel()
        if (countRestricted || durationRestricted) {
            setResult(RESULT_OK)
        }
        super.onDestroy()
        Log.d("LTAG", "Destroy")
        // The subscription is disposed before PlayerExitEvent is sent on the same stream, so this
        // activity's handler no longer receives events.
        if (subscription != null && subscription?.isDisposed == false) {
            subscription?.dispose()
        }
        (application as ValmeraApplication).cloudMessagingHandlerPrimary.send(PlayerExitEvent())

        // When the player is still playing, the segment since startTime is added before reporting.
        val jwPlayer: JWPlayerView = findViewById<JWPlayerView>(ViewIds.Id.jwplayer)
        if (jwPlayer.getState() == PLAYING) {
            val videoVisibleTime: Long = System.currentTimeMillis()
            println(videoVisibleTime)
            lastPlaybackTime = System.currentTimeMillis()
            updateWatchTime(startTime, lastPlaybackTime, playbackSpeed)
        }
        if(durationRestricted) {
            presenter?.updateVideoProgress(contentId.toString(), watchedDuration,
                    -1, TimeUnit.SECONDS.toMillis(findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getPosition().toLong()), 2)
        } else {
            presenter?.updateVideoProgress(contentId.toString(), -1,
                    -1, TimeUnit.SECONDS.toMillis(findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getPosition().toLong()), 3)
        }

        // The final watch time and position are handed to SubscriberUpdateService, and the counter
        // is then cleared.
        val presenterInit = Intent(this, SubscriberUpdateService::class.java)
        val activityType = AppConstants.ActivityType.VIEW.value
        val lastPlayedTime = TimeUnit.SECONDS.toMillis(findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getPosition().toLong())
        val subscriberData: SubscriberData = SubscriberData(courseId!!, contentId!!, contentType!!, activityType, watchedDuration, lastPlayedTime)
        presenterInit.putExtra("PARAM_SUBSCRIBER_DATA", subscriberData)
        watchedDuration = 0
        startService(presenterInit)

        findViewById<JWPlayerView>(ViewIds.Id.jwplayer).onDestroy()
        presenter?.onDetach()
    }

    /**
     * Back while fullscreen only leaves fullscreen; super.onKeyDown is skipped for that press.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Exit fullscreen when the user pressed the Back button.
        if(keyCode == KeyEvent.KEYCODE_BACK && findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getFullscreen()) {
            findViewById<JWPlayerView>(ViewIds.Id.jwplayer).setFullscreen(false, true)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Opens a new timing segment and starts the rotating text overlay.
     */
    override fun onPlay(event: an?) {
        findViewById<RevolveTextView>(ViewIds.Id.rotationView).showText()
        startTime = System.currentTimeMillis()
    }

    /**
     * Closes the segment at the pause time and starts the next one there. a(bb) adds time only
     * while playing, and onPlay resets startTime anyway.
     */
    override fun onPause(event: am?) {
        val videoPausedTime: Long = System.currentTimeMillis()
        println(videoPausedTime)
        lastPlaybackTime = System.currentTimeMillis()
        updateWatchTime(startTime, lastPlaybackTime, playbackSpeed)
        startTime = lastPlaybackTime
        findViewById<RevolveTextView>(ViewIds.Id.rotationView).reset()

        trackEvent("JW Pause", analyticsParams)
    }

    /**
     * The segment is closed at the old speed before the new one is stored. For example, 4000 ms at
     * 2x adds 8000 before switching.
     */
    override fun af(f1: Float) {
        lastPlaybackTime = System.currentTimeMillis()
        updateWatchTime(startTime, lastPlaybackTime, playbackSpeed)
        // Rates below 1 count as 1: 0.5 is metered as 1, while 1.5 stays 1.5.
        playbackSpeed = if(!(f1 < 1f)) f1 else 1f
        startTime = lastPlaybackTime

        // jwPlayerParams is the same map as analyticsParams, so playBackRate stays in it for later
        // events.
        val jwPlayerParams = analyticsParams
        jwPlayerParams["playBackRate"] = f1
        trackEvent("JW Playback", jwPlayerParams)
    }

    /**
     * Adds (lastPlayTime - startTime) * playbackSpeed to watchedDuration. For example, start
     * 10000, end 14000 and speed 1.5 add 6000 ms.
     */
    private fun updateWatchTime(startTime: Long, lastPlayTime: Long, playbackSpeed: Float) {
        // A startTime of 0 means no segment is open, either before the first play or after
        // showUpdatedData resets it, so nothing is added.
        if(startTime != 0L) {
            // Once watchedDuration exactly equals durationAvailable, nothing more is added, and a
            // duration-restricted video shows the restriction dialog.
            if (watchedDuration == durationAvailable) {
                if (durationRestricted)
                    showRestrictionDialog()
            } else {
                watchedDuration =
                    watchedDuration + ((lastPlayTime - startTime) * playbackSpeed).toLong()
            }
        }
    }

    /**
     * Schedules the delayed count report in a(af); onBackPressed cancels it.
     */
    private var timer: Timer? = null

    /**
     * Opens the first segment and logs load time. For count-restricted videos it also schedules a
     * count report.
     */
    override fun a(event: com.longtailvideo.jwplayer.g.af?) {
        val videoStartTime: Long = System.currentTimeMillis()
        println(videoStartTime)
        if (countRestricted) {
            timer = Timer("Timer_firstCount")
            // The report runs on the Timer's thread 5000 ms later. Leaving through back within
            // those 5 seconds cancels it, so no count is sent.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    presenter?.updateVideoProgress(contentId.toString(), -1,
                        1, findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getPosition().toLong(), 1)

                    presenter?.updateSubscriber(SubscriberData(courseId!!, contentId!!, contentType!!,
                        AppConstants.ActivityType.COUNT.value))
                }
            }, 5000)
        }

        startTime = System.currentTimeMillis()

        val jwPlayerParams = analyticsParams
        // Records event.cmA() as loadTime and logs "JW First Frame". The event must be non-null
        // here.
        jwPlayerParams["loadTime"] = event!!.cmA()
        trackEvent("JW First Frame" ,jwPlayerParams)
    }

    /**
     * Free sampling allowance in milliseconds, compared against watchedDuration.
     */
    private var samplingDuration: Long = 0

    /**
     * Shows the remaining time, formatted by DateUtils.toPlayerFormat, followed by " Free".
     */
    private fun showSamplingRemaining(timeInMillis: Long) {
        findViewById<TextView>(ViewIds.Id.tvSamplingTime).text =
            DateUtils.toPlayerFormat(timeInMillis, 0) + " Free"
    }

    /**
     * Ends a sampling session: it pauses, returns the sampling duration and flag as the result,
     * and closes the activity.
     */
    private fun finishSampling() {
        val jwView = findViewById<JWPlayerView>(ViewIds.Id.jwplayer)
        if(jwView.getState() == PLAYING) {
            jwView.pause()
        }

        val samplingParams = Intent()
        samplingParams.putExtra("PARAM_SAMPLING_DURATION", samplingDuration)
        samplingParams.putExtra("PARAM_SAMPLING_ENABLED", true)
        setResult(RESULT_OK, samplingParams)
        finish()
    }

    /**
     * Pauses and shows the restriction dialog; its OK button goes through DialogDismissCallback.
     */
    private fun showRestrictionDialog() {
        val jwView = findViewById<JWPlayerView>(ViewIds.Id.jwplayer)
        if(jwView.getState() == PLAYING) {
            jwView.pause()
        }

        val confirmDialog = ConfirmDialog.newInstance(
            "",
            "OK",
            resources.getString(R.string.video_restriction_title),
            resources.getString(R.string.video_restriction_text)
        )
        confirmDialog.setListener(DialogDismissCallback(confirmDialog))
        trackEvent("JW Restriction Dialog",
            analyticsParams)
        confirmDialog.show(supportFragmentManager, ConfirmDialog.TAG)
    }

    /**
     * Runs for each event of this listener type. While playing, it updates the sampling label,
     * enforces the sampling and duration limits, and otherwise closes and reopens the timing
     * segment.
     */
    override fun a(event: bb?) {
        // A pending app restart stops playback here; onResume then performs the restart.
        if (needsRestart() && findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getState() == PLAYING) {
            findViewById<JWPlayerView>(ViewIds.Id.jwplayer).pause()
        }

        if (findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getState() == PLAYING) {
            lastPlaybackTime = System.currentTimeMillis()

            if (samplingEnabled) {
                // For example, samplingDuration 60000 and watchedDuration 45000 show 15000 ms
                // remaining; at 60000 or more, sampling ends.
                showSamplingRemaining(samplingDuration - watchedDuration)

                //stop playback if sampling limit is reached
                if (samplingDuration <= watchedDuration) {
                    finishSampling()
                }
            }

            // At or past the allowance the dialog is shown and no time is added. Because a(bb)
            // keeps firing, the dialog can be requested again.
            if (durationRestricted && watchedDuration >= durationAvailable) {
                showRestrictionDialog()
            } else {
                updateWatchTime(startTime, lastPlaybackTime, playbackSpeed)
                startTime = lastPlaybackTime
            }
        }

        // In sampling mode a pause or the end of the video also ends the session, since there are
        // no controls to resume with.
        if (samplingEnabled &&
            (findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getState() == PAUSED || findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getState() == COMPLETE)) {
            finishSampling()
        }
    }

    /**
     * Closes the segment, sends progress and a VIEW subscriber update with the position converted
     * to milliseconds, reopens the segment and logs "JW Video Complete".
     */
    override fun a(event: z?) {
        lastPlaybackTime = System.currentTimeMillis()
        updateWatchTime(startTime, lastPlaybackTime, playbackSpeed)

        if(durationRestricted) {
            presenter?.updateVideoProgress(contentId.toString(), watchedDuration,
                    -1, findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getPosition().toLong(), 2)
        } else {
            presenter?.updateVideoProgress(contentId.toString(), -1,
                    -1, findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getPosition().toLong(), 3)
        }
        presenter?.updateSubscriber(SubscriberData(courseId!!, contentId!!, contentType!!,
            AppConstants.ActivityType.VIEW.value, watchedDuration,
            TimeUnit.SECONDS.toMillis(findViewById<JWPlayerView>(ViewIds.Id.jwplayer).getPosition().toLong())
        ))

        startTime = lastPlaybackTime
        trackEvent("JW Video Complete", analyticsParams)
    }

    /**
     * Enters picture-in-picture at a 2:1 aspect ratio only on API 26+, on devices with the
     * feature, and when the presenter reports the user is onboarded.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val currentPresenter = presenter ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
            && currentPresenter.isOnboarded()) {
            // The flag is set before entering, so onPause already sees it and keeps the player
            // running.
            inPictureInPicture = true
            enterPictureInPictureMode(PictureInPictureParams.Builder()
                .setAspectRatio(Rational(2, 1))
                .build())
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPictureInPicture = isInPictureInPictureMode
        // Controls are hidden in picture-in-picture and restored afterwards, except in sampling
        // mode, where they stay hidden.
        if(!samplingEnabled) {
            findViewById<JWPlayerView>(ViewIds.Id.jwplayer).setControls(!isInPictureInPictureMode)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new launch intent rebuilds the player with its parameters.
        loadIntentParams(intent)
    }

    override fun onBackPressed() {
        // Cancelling the timer drops a count report that has not run yet.
        if(countRestricted) {
            timer?.cancel()
        }

        // On API 26+, if a launcher task exists, hasLauncherTask finishes this activity and brings
        // that task forward, so the default back is skipped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!hasLauncherTask()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Presenter result for the key-only path: a null result or an empty URL ends with an error;
     * otherwise the player is built and always opened fullscreen.
     */
    override fun showVideoDetails(jwVideoDetails: JWVideoData.JWVideoDetails?) {
        if(jwVideoDetails != null) {
            if (TextUtils.isEmpty(jwVideoDetails.url)) {
                showErrorAndFinish()
            } else {
                videoUrl = jwVideoDetails.url
                // The fetched video starts from the beginning, whatever PARAM_LAST_SEEK carried.
                lastSeekPosition = 0L

                uiConfig = com.longtailvideo.jwplayer.d.c_2.a_2()
                    .xo(watermarkLogoUrl).xq("top-right").t(false).clK()

                setupPlayer()
                setupPlayerListeners()
                findViewById<JWPlayerView>(ViewIds.Id.jwplayer).setFullscreen(true, true)
            }
        } else {
            showErrorAndFinish()
        }
    }

    override fun showErrorMessage(error: String?) {
        showErrorAndFinish()
    }

    /**
     * A VIEW response resets the counter and allowance. Setting startTime to 0 makes
     * updateWatchTime add nothing until a play or first-frame callback opens a new segment.
     */
    override fun showUpdatedData(updatedResponseData: UpdatedResponseData?) {
        if(updatedResponseData!!.activityType == AppConstants.ActivityType.VIEW.value) {
            watchedDuration = 0
            durationAvailable = updatedResponseData.durationAvailable!!
            Log.d("OKTAG", updatedResponseData.durationAvailable.toString())
            lastPlaybackTime = 0L
            startTime = 0
        }
    }
    
    /**
     * Logs "JW Error", shows the message and closes the activity; every failed or empty fetch ends
     * here.
     */
    private fun showErrorAndFinish() { 
        trackEvent("JW Error", analyticsParams)
        showError("Error fetching data!!\nTry again")
        finish()
    }

    /**
     * Looks through this app's tasks for one whose base intent has the LAUNCHER category. When it
     * finds one, it finishes this activity, moves that task to the front and returns true.
     */
    private fun hasLauncherTask(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        for (task in am.appTasks) {
            val baseIntent = task.getTaskInfo().baseIntent
            val categories = baseIntent.categories
            if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                finish()
                task.moveToFront()
                return true // Task brought back to front
            }
        }
        return false
    }

    /**
     * Writes the action into the map it is given, so videoAction is overwritten on each call.
     */
    private fun trackEvent(action: String, params: HashMap<String, Any>) {
        params["videoAction"] = action
        AnalyticsHelper.logEvent(this, params)
    }

    override fun provideViewModel(): BaseViewModel? {
        return null
    }

    fun setUp() {

    }
}
