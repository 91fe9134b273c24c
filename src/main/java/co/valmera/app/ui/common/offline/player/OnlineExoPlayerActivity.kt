/*
 * Plays one online video in a full-screen-capable ExoPlayer screen, with optional free-sampling
 * limits, per-video view quotas and usage reporting. Content arrives either as an intent extra or
 * as a deep link whose path carries a Base64 URL, and prepareMedia builds the player, then binds
 * views and listeners and starts a one-second watch ticker. The ticker, the player state callbacks
 * and a 200 ms countdown share the sampling and quota fields, so pausing or finishing must stop
 * all three. Lifecycle callbacks pause and resume playback, switch into picture-in-picture,
 * rebuild the player after a blocked resume, and report watched time through the presenter before
 * the screen closes. Any finishing path is expected to go through finishWithResult, so the result
 * intent and the watch report stay consistent.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.MvpPresenter
import co.valmera.app.ui.common.offline.manager.TrackSelectionHelper
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.callback.DialogListener
import co.valmera.app.ui.common.utils.ConfirmDialog
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.RevolveTextView
import co.valmera.app.utils.SecureLayer
import co.valmera.edut.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Acts as its own touch listener for the seek buttons, as the presenter's callback target and as
 * the player's event listener, so all three streams of events update the same fields.
 */
class OnlineExoPlayerActivity : BaseActivity(), View.OnTouchListener, PlayerCallbacks, Player.EventListener {

    private var titleView: TextView? = null
    private var currentSpeedOption: SpeedOption? = null
    private var speedPopup: PopupWindow? = null
    /**
     * Replaced on every prepareMedia call; the previous instance is released first so only one
     * decoder is held at a time.
     */
    private var player: SimpleExoPlayer? = null
    private var isFullscreen = false
    /**
     * Gates watch counting in the one-second ticker: the ticker adds seconds only while this is
     * true, and pause and resume keep it in step with playWhenReady.
     */
    private var isTimerRunning = false
    /**
     * Remaining allowed watch time in milliseconds, taken from the content when the watch timer
     * starts.
     */
    private var videoDurationAvailable = 0L
    private var timerDisposable: Disposable? = null
    private var restrictionDialog: ConfirmDialog? = null
    private var playButton: ImageView? = null
    private var pauseButton: ImageView? = null
    private var rewindButton: ImageView? = null
    private var forwardButton: ImageView? = null
    private var qualityLayout: View? = null
    private var fullscreenLayout: View? = null
    private var speedLayout: View? = null
    private var backView: View? = null
    private var speedText: TextView? = null
    private var fullscreenText: TextView? = null
    private var leftTimeText: TextView? = null
    private var timeBar: DefaultTimeBar? = null
    private var controlView: PlayerControlView? = null
    /**
     * Maps a view id to whether an ACTION_DOWN was seen on it, so an ACTION_UP only counts as a
     * press when it follows a DOWN on the same view.
     */
    private val pressedViews = mutableMapOf<Int, Boolean>()
    private var trackOptions = arrayListOf<TrackOption>()
    private var currentTrack: TrackOption? = null
    private var currentTrackLabel: String? = null
    /**
     * Cleared on the first STATE_READY, so track options and the quality menu are built only once,
     * when track info first becomes available.
     */
    private var isFirstReady = true
    private var trackPopup: PopupWindow? = null
    private var content: ContentBaseModel? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Sampling mode turns the screen into a limited free preview: no seeking, no speed or quality
     * menus, and playback ends at samplingDuration.
     */
    private var isSamplingEnabled = false
    /**
     * Preview length in milliseconds, compared directly against the player position.
     */
    private var samplingDuration = 0L
    private var watchTimer: SeekCountDownTimer? = null
    private var positionView: View? = null
    private var durationView: View? = null
    /**
     * Controls whether the speed and quality menus show; forced to false while sampling is
     * enabled.
     */
    private var showDecoration = true
    private var presenter: BasePlayerPresenter<PlayerCallbacks>? = null
    private var scope: CoroutineScope = MainScope()
    private var isInPip = false
    /**
     * Seconds counted since the last watch report; sendWatchEvent resets it to zero after each
     * report.
     */
    private var watchedSeconds = 0L
    private var hasMaxCount = false
    private var hasMaxDuration = false
    /**
     * Set when onResume finds a block notification, so the next unblocked resume rebuilds the
     * player from scratch instead of only resuming it.
     */
    private var resumedFromPip = false

    @Inject
    fun injectPresenter(presenter: BasePlayerPresenter<PlayerCallbacks>) {
        this.presenter = presenter
    }

    private var speedOptions = arrayListOf<SpeedOption>()
    /**
     * Multiplier used by the watch counter, never below 1, even when the actual playback speed is
     * slower.
     */
    private var playbackSpeed = 1.0F

    /**
     * Secures the window, bails out on a block notification, resolves deep-link data into intent
     * extras, then builds the player; the isFinishing check stops setup when deep-link parsing has
     * already closed the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE is set before the content view so the window is never shown without it.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.exoplayer_activity)
        if (hasBlockNotification()) {
            super.showBlockedErrorMessage()
            return
        }
        injectDependencies()
        handleIntentData()
        if (isFinishing) return
        // Read before bindViews, which may later turn it off for sampling mode.
        showDecoration = intent?.getBooleanExtra("PARAM_SHOW_DECORATION", true) ?: true
        // The blank view covers the player until the first STATE_READY hides it.
        findViewById<View>(R.id.blank_view).visibility = View.VISIBLE
        restrictionDialog = ConfirmDialog.newInstance(
            "",
            "OK",
            resources.getString(R.string.video_restriction_title),
            resources.getString(R.string.video_restriction_text)
        )
        initSpeedOptions()
        // prepareMedia reads PARAM_CONTENT from the intent, which handleIntentData may have just
        // filled from a deep link.
        prepareMedia(getIntent())
    }

    /**
     * Shared failure exit: a toast and finish, used for bad deep links and player errors.
     */
    private fun loadError() {
        showToast("Error loading!!")
        finish()
    }

    /**
     * Turns a VIEW deep link into the same extras a normal launch would carry. Path segment 2 is a
     * Base64 UTF-8 URL, segment 3 the title and segment 4 an optional sampling length in
     * milliseconds; for example a fifth segment of 60000 enables a one-minute preview. Fewer than
     * three segments, bad Base64 or a non-numeric length all end in loadError.
     */
    private fun handleIntentData() {
        intent?.let {
            if (it.action == Intent.ACTION_VIEW) {
                try {
                    it.data?.pathSegments?.takeIf { it.size > 2 }?.let {
                        val content = ContentBaseModel()
                        content.url = String(Base64.decode(it[2], Base64.DEFAULT), Charset.forName("UTF-8"))
                        if (it.size > 3) {
                            content.name = it[3]
                        }
                        if (it.size > 4) {
                            val duration = it[4]?.toLong()
                            // A zero or negative length leaves sampling disabled, so the link
                            // plays without a preview limit.
                            duration?.takeIf { it > 0 }?.let { duration ->
                                intent.putExtra("PARAM_SAMPLING_DURATION", duration)
                                intent.putExtra("PARAM_SAMPLING_ENABLED", true)
                            }
                        }
                        // Stored on the same intent that prepareMedia later reads, so deep links
                        // and normal launches share one path.
                        this.intent.putExtra("PARAM_CONTENT", content)

                    } ?: kotlin.run {
                        loadError()
                    }
                } catch (ex: Exception) {
                    ErrorLogger.logException(ex)
                    loadError()
                }
            }
        }
    }

    /**
     * The presenter is only usable after inject runs, so this must come before anything that calls
     * presenter methods.
     */
    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter?.onAttach(this)
    }

    /**
     * Despite its name, the parameter is the current position in milliseconds. In sampling mode it
     * shows the remaining free time, for example 60000 - 45000 gives 15000 ms, and ends the screen
     * once the position reaches the limit.
     */
    private fun updateSamplingTime(playWhenReady: Long) {
        if (playWhenReady != AppConstants.PLAYER_POSITION_UNKNOWN && isSamplingEnabled) {
            // Re-applied on each tick, so the time bar stays disabled in sampling mode even after
            // the controller re-enables it.
            timeBar?.isEnabled = false
            leftTimeText?.text = getString(R.string.free_time, ViewUtils.formatMillis(samplingDuration - playWhenReady))
            if (playWhenReady >= samplingDuration) {
                finishWithResult()
            }
        }
    }

    /**
     * Index 1 is the 1X option, so playback starts at normal speed, and setupSpeedMenu clicks this
     * entry when building the menu.
     */
    private fun initSpeedOptions() {
        speedOptions = arrayListOf(
            SpeedOption(0.5F, "0.5X"),
            SpeedOption(1F, "1X NORMAL"),
            SpeedOption(1.25F, "1.25X"),
            SpeedOption(1.5F, "1.5X"),
            SpeedOption(2F, "2X"),
            SpeedOption(2.25F, "2.25X"),
            SpeedOption(2.5F, "2.5X")
        )
        currentSpeedOption = speedOptions.getOrNull(1)
    }

    /**
     * Sets up the per-video limits and starts a main-thread ticker. A quota of -1 or null means no
     * limit on that axis. When the watched time reaches the available time, for example 120 s
     * against 120000 ms, the restriction dialog opens and the ticker stops.
     */
    private fun startWatchTimer() {
        hasMaxCount = content?.videoMaxCount != null && content?.videoMaxCount != -1
        hasMaxDuration = content?.videoMaxDuration != null && content?.videoMaxDuration != -1L
        videoDurationAvailable = content?.videoDurationAvailable ?: 0L
        var pingCount = 0
        // Ticks every second to count watched time and enforce the view limits
        timerDisposable?.dispose()
        timerDisposable = io.reactivex.Observable.timer(
            1L, TimeUnit.SECONDS
        ).repeat().subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                // Pauses on every tick while a block notification is present, so playback cannot
                // be resumed around it.
                if (hasBlockNotification()) {
                    pausePlayback()
                }

                if (isTimerRunning) {
                    // Speed is truncated to an integer, so 1.5X counts 1 second per tick and 2.5X
                    // counts 2.
                    watchedSeconds += 1 * playbackSpeed.toInt()
                    // pingCount climbs to 6 and then stops changing, so the count report is sent
                    // when it equals 5, after five ticks of running playback.
                    if (pingCount <= 5) {
                        pingCount++
                    }
                }

                if (hasMaxDuration && TimeUnit.SECONDS.toMillis(watchedSeconds).let {
                        videoDurationAvailable - it <= 0
                    }) {
                    showRestrictionDialog()
                }

                if (pingCount == 5 && hasMaxCount) {
                    sendCountEvent()
                }

            }
    }

    /**
     * Must run after bindViews, since every listener here attaches to a view that bindViews looks
     * up.
     */
    private fun bindListeners() {
        player?.addListener(this)
        findViewById<PlayerView>(R.id.player_view).visibility = View.VISIBLE
        findViewById<PlayerView>(R.id.player_view).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        setupSpeedMenu()
        qualityLayout?.setOnClickListener {
            // Both popups are anchored to the time bar at the bottom, and the controller is hidden
            // so it does not cover the menu.
            trackPopup?.showAtLocation(
                controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress),
                Gravity.BOTTOM, 0, 0
            )
            controlView?.hide()
        }
        speedLayout?.setOnClickListener {
            speedPopup?.showAtLocation(
                controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress),
                Gravity.BOTTOM, 0, 0
            )
            controlView?.hide()
        }
        fullscreenLayout?.setOnClickListener {
            setFullscreen(!isFullscreen)
        }
        backView?.setOnClickListener { finishWithResult() }

        // Seek buttons go through onTouch, which runs the rotate and fade animation and then
        // performs the click.
        rewindButton?.setOnTouchListener(this)
        forwardButton?.setOnTouchListener(this)
    }

    /**
     * Toggles the window between landscape full screen and portrait with the action bar. Both
     * branches give the player view match-parent params, so the modes differ only in window flags,
     * orientation, the action bar and the button icon and label.
     */
    private fun setFullscreen(newFullscreen: Boolean) {
        isFullscreen = newFullscreen
        val imgFullscreen =
            controlView?.findViewById<ImageView>(R.id.iv_fullscreen)
        if (isFullscreen) {
            imgFullscreen?.setImageDrawable(
                ContextCompat.getDrawable(
                    this@OnlineExoPlayerActivity,
                    R.drawable.exo_controls_fullscreen_exit
                )
            )
            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            supportActionBar?.hide()
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            findViewById<PlayerView>(R.id.player_view).layoutParams = params
            // Forcing the orientation brings a configuration change, and onConfigurationChanged
            // then calls this method again with the same value.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            fullscreenText?.text = getString(R.string.exit_fullscreen)
        } else {
            imgFullscreen?.setImageDrawable(
                ContextCompat.getDrawable(
                    this@OnlineExoPlayerActivity,
                    R.drawable.exo_controls_fullscreen_enter
                )
            )
            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            window?.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )

            supportActionBar?.show()
            findViewById<PlayerView>(R.id.player_view).layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            fullscreenText?.text = getString(R.string.fullscreen)
        }
    }

    /**
     * Reads a JSON array of package names cached in private preferences and hands it to the
     * security check; an absent or empty value skips the check, and a parse failure is only
     * logged.
     */
    private fun loadBlockedPackages() {
        getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).getString(
            "packages",
            null
        )?.takeIf { ViewUtils.isNotEmpty(it) }?.let {
            try {
                onBlockedPackagesFetched(
                    Gson().fromJson<ArrayList<String>>(
                        it,
                        object : TypeToken<ArrayList<String>>() {}.type
                    )
                )
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance()
                    .log(ex.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    /**
     * Runs the package check in the activity's coroutine scope. If any listed package is found, it
     * logs an analytics event naming the apps, pauses, and shows a dialog that cannot be dismissed
     * without finishing the screen.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        scope.launch {
            val coroutineScope = this
            SecureLayer(this@OnlineExoPlayerActivity).isSecure(blockedPackages, object : SecureLayer.ResultCallback {
                override fun result(harmfulPackageNames: List<String>) {
                    // finishWithResult cancels the scope, so a result arriving after the screen
                    // has closed is ignored instead of opening a dialog.
                    if (coroutineScope.isActive && harmfulPackageNames.isNotEmpty()) {
                        FirebaseAnalytics.getInstance(this@OnlineExoPlayerActivity).apply {
                            logEvent("recording", Bundle().apply {
                                putString("app_name", harmfulPackageNames.joinToString())
                            })
                        }
                        pausePlayback()
                        AlertDialog.Builder(this@OnlineExoPlayerActivity)
                            .setTitle("Warning")
                            .setMessage("Please uninstall following app(s) to use this feature:\n${harmfulPackageNames.joinToString(separator = "\n")}")
                            .setCancelable(false)
                            .setPositiveButton("Okay") { dialog, _ ->
                                dialog?.dismiss()
                                finish()
                            }
                            .show()
                    } else {
                        timber.log.Timber.v("No harmful Package Found!")
                    }
                }
            })
        }
    }

    /**
     * Builds a fresh player for the given intent: it picks adaptive or random track selection,
     * releases any old player, chooses a progressive source for mp4 and HLS otherwise, seeks to
     * the saved position and then rebinds the UI. The call order at the end matters, since
     * listeners need bound views and the watch timer needs the content loaded here.
     */
    private fun prepareMedia(intent: Intent?) {
        content = intent?.getSerializableExtra("PARAM_CONTENT") as ContentBaseModel?
        val abrAlgorithm = intent?.getStringExtra("abr_algorithm")
        // A missing abr_algorithm or "default" means adaptive; any value other than "random"
        // closes the screen.
        val trackSelectionFactory = if (abrAlgorithm == null || "default" == abrAlgorithm)
            AdaptiveTrackSelection.Factory()
        else if ("random" == abrAlgorithm)
            RandomTrackSelection.Factory()
        else {
            showToast(R.string.error_unrecognized_abr_algorithm)
            finish()
            return
        }

        val preferExtension = intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory: RenderersFactory = (application as ValmeraApplication).getExoPlayerRenderersFactory(preferExtension)
        // Release comes first, because onNewIntent and a blocked resume both call this method
        // while a player may still exist.
        player?.release()
        trackSelector = DefaultTrackSelector(this, trackSelectionFactory)
        player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!).build()
        player?.playWhenReady = true
        findViewById<PlayerView>(R.id.player_view).player = player
        val mediaDataSourceFactory = (application as ValmeraApplication).httpDataSourceFactory

        val mediaSource = intent?.getStringExtra("PARAM_FORMAT")?.takeIf {
            it.equals("mp4", true)
        }?.let {
            com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(content?.url))
        } ?: kotlin.run {
            HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(content?.url))
        }

        isFullscreen = false
        mediaSource?.let {
            player?.prepare(it)
            // A missing lastSeek starts from 0; the seek is queued right after prepare, before the
            // first frame.
            player?.seekTo(content?.lastSeek ?: 0L)
        }
        bindViews()
        bindListeners()
        startWatchTimer()
    }

    /**
     * Looks up the controls inside the player's controller layout and applies sampling mode. While
     * sampling, the seek buttons are hidden and made inert, position and duration are hidden, and
     * the menus are turned off.
     */
    private fun bindViews() {
        isSamplingEnabled = intent?.getBooleanExtra("PARAM_SAMPLING_ENABLED", false) ?: false
        samplingDuration = getIntent()?.getLongExtra("PARAM_SAMPLING_DURATION", 0) ?: 0
        controlView = findViewById<PlayerView>(R.id.player_view).findViewById(R.id.exo_controller)
        playButton =
            controlView?.findViewById<ImageButton>(R.id.exo_play)
        pauseButton =
            controlView?.findViewById<ImageButton>(R.id.exo_pause)
        rewindButton = controlView?.findViewById(R.id.exo_rew)
        forwardButton = controlView?.findViewById(R.id.exo_ffwd)
        fullscreenLayout =
            controlView?.findViewById<LinearLayout>(R.id.ll_fullscreen)
        timeBar = controlView?.findViewById(R.id.exo_progress)
        backView = controlView?.findViewById<ImageView>(R.id.iv_back)
        qualityLayout =
            controlView?.findViewById<LinearLayout>(R.id.ll_quality)
        speedLayout =
            controlView?.findViewById<LinearLayout>(R.id.ll_speed)
        titleView = controlView?.findViewById(R.id.tv_video_title)
        leftTimeText = controlView?.findViewById(R.id.tv_left_time)
        fullscreenText = controlView?.findViewById(R.id.tv_fullscreen_state)
        speedText = controlView?.findViewById(R.id.tv_speed)
        positionView = controlView?.findViewById<TextView>(R.id.exo_position)
        durationView = controlView?.findViewById<TextView>(R.id.exo_duration)
        showDecoration = showDecoration && !isSamplingEnabled
        titleView?.text = content?.name
        speedText?.text = getString(R.string.speed, "1X")

        leftTimeText?.visibility = ViewUtils.getVisibility(isSamplingEnabled)
        if (isSamplingEnabled) {
            // Alpha 0 makes the tint fully transparent, so the seek icons disappear while their
            // views keep their place in the layout.
            val color = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.rgb(160, 160, 160), 0)
            rewindButton?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(color))
                // An empty click listener takes the place of any earlier handler, so a tap on the
                // hidden button does nothing.
                it.setOnClickListener {

                }
            }
            forwardButton?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(color))
                it.setOnClickListener {

                }
            }
        }
        positionView?.visibility = ViewUtils.getVisibility(!isSamplingEnabled)
        durationView?.visibility = ViewUtils.getVisibility(!isSamplingEnabled)
        timeBar?.visibility = ViewUtils.getVisibility(!isSamplingEnabled)
        findViewById<TextView>(R.id.tv_1)?.visibility = ViewUtils.getVisibility(!isSamplingEnabled)
        qualityLayout?.visibility = ViewUtils.getVisibility(showDecoration)
        speedLayout?.visibility = ViewUtils.getVisibility(showDecoration)
        // The controller can re-enable the time bar each time it shows, so this keeps it disabled
        // during sampling.
        findViewById<PlayerView>(R.id.player_view).setControllerVisibilityListener {
            timeBar?.isEnabled = !isSamplingEnabled
        }
        findViewById<PlayerView>(R.id.player_view).useController = true
    }

    /**
     * Rebuilds the speed popup from speedOptions each time it is called. Item view ids are the
     * option index plus a random offset from 7 to 106, which the click listener receives to map a
     * tapped view back to its option.
     */
    private fun setupSpeedMenu() {
        if (speedLayout == null) return
        val inflater = LayoutInflater.from(this)

        val view = inflater.inflate(R.layout.horizontal_popup_menu, null)
        speedPopup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        }

        val randomOffset = (7 + (Math.random() * 100)).toInt()
        val popupMenuId = randomOffset

        val itemClickListener = PlayerMenuClickListener<SpeedOption?>(
            speedOptions::getOrNull,
            ::selectSpeed,
            popupMenuId,
            speedPopup
        )

        var currentChild: View? = null
        // Cleared first so repeated calls from prepareMedia do not stack duplicate items.
        view.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()

        speedOptions.forEachIndexed { index, optionalities ->
            val itemView = inflater.inflate(
                R.layout.menu_item_simple_tv,
                view.findViewById<LinearLayout>(R.id.menu_container),
                false
            )
            itemView.id = index + popupMenuId
            (itemView as? TextView)?.text = optionalities.label
            itemView.setOnClickListener(itemClickListener)
            view.findViewById<LinearLayout>(R.id.menu_container)?.addView(itemView)

            if (optionalities == currentSpeedOption) {
                currentChild = itemView
            }
        }

        // Clicks the item for the current speed through the same listener as a user tap, so the
        // player's speed and the label match the menu after each rebuild.
        currentChild?.performClick()
    }

    /**
     * Applies the chosen speed to the player and to the watch counter. The counter speed is
     * clamped to at least 1, so 0.5X counts as 1. The label keeps only the first word, so "1X
     * NORMAL" shows as "1X".
     */
    private fun selectSpeed(selectedSpeed: SpeedOption?) {
        selectedSpeed?.let { option ->
            val params = option.speed?.let { PlaybackParameters(it) }
            player?.setPlaybackParameters(params ?: PlaybackParameters.DEFAULT)
            playbackSpeed = (option.speed ?: 1F).takeIf { it > 1 } ?: 1F
            speedText?.text = getString(R.string.speed, option.label?.split(" ")?.getOrNull(0))
            currentSpeedOption = option
        }
    }

    /**
     * Stops the player and the watch counter together; callers rely on both stopping so paused
     * time is never counted.
     */
    private fun pausePlayback() {
        findViewById<RevolveTextView>(R.id.rotationView).reset()
        player?.playWhenReady = false
        isTimerRunning = false
    }

    private fun resumePlayback() {
        findViewById<RevolveTextView>(R.id.rotationView).showText()
        player?.playWhenReady = true
        isTimerRunning = true
    }

    /**
     * On a block notification, it pauses and flags the next unblocked resume to rebuild the
     * player. Otherwise it rebuilds the player if that flag is set, then resumes. The safety and
     * package checks run on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (super.hasBlockNotification()) {
            resumedFromPip = true
            pausePlayback()
            super.showBlockedErrorMessage()
        } else {
            super.hideBlockedErrorMessage()
            if (resumedFromPip) {
                resumedFromPip = false
                prepareMedia(intent)
            }
            resumePlayback()
        }
        presenter?.checkSafetyNet()
        loadBlockedPackages()
    }

    override fun onPause() {
        super.onPause()
        // In picture-in-picture the activity is paused but still visible, so playback is left
        // running.
        if (!isInPip) {
            pausePlayback()
        }
    }

    override fun onStop() {
        super.onStop()
        pausePlayback()
        // Stopping while in picture-in-picture means the floating window is closing, so watched
        // time is reported here.
        if (isInPip)
            sendWatchEvent()
    }

    /**
     * Stops playback, the watch ticker and the sampling countdown, then shows the limit dialog at
     * most once; confirming it closes the screen through finishWithResult.
     */
    private fun showRestrictionDialog() {
        pausePlayback()
        timerDisposable?.dispose()
        watchTimer?.cancel()
        restrictionDialog?.run {
            if (!isVisible) {
                setDialogListener(
                    object : DialogListener {
                        override fun onPositiveButtonClicked() {
                            dismiss()
                            finishWithResult()
                        }

                        override fun onNegativeButtonClicked() {}
                    }
                )
                show(supportFragmentManager, ConfirmDialog.TAG)
            }
        }
    }

    /**
     * Enters picture-in-picture at a 2:1 ratio when the user leaves, on Android O and later, on
     * devices with the feature and for onboarded users only.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        presenter?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && it.isOnboarded()
            ) {
                val params =
                    PictureInPictureParams.Builder().setAspectRatio(Rational(2, 1)).build()
                // Set before entering, so the onPause that follows sees picture-in-picture mode
                // and keeps playing.
                isInPip = true
                enterPictureInPictureMode(params)
            }
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        isInPip = isInPictureInPictureMode
        // The on-screen controls are hidden in the small window and restored on return.
        findViewById<PlayerView>(R.id.player_view).useController = !isInPictureInPictureMode
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent rebuilds the player with its content, reusing the current activity.
        prepareMedia(intent)
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Derives the mode from the actual orientation, so rotating the device keeps the
        // fullscreen state, icon and label in step.
        isFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        setFullscreen(isFullscreen)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Presenter callback that can start or stop watch counting without touching the player.
     */
    override fun setTimerRunning(isRunning: Boolean) {
        isTimerRunning = isRunning
    }

    /**
     * Reports watched time for valid course and content ids, both locally and to the subscriber
     * service, then zeroes the counter so the next report counts only new seconds. For example, 90
     * watched seconds are sent as 90000 ms, and the local record gets -1 when the video has no
     * duration limit.
     */
    private fun sendWatchEvent() {
        val courseId = content?.courseId ?: AppConstants.YesNo.INVALID.value
        val contentId = content?.id ?: AppConstants.YesNo.INVALID.value
        if (ViewUtils.isValid(courseId) && ViewUtils.isValid(contentId)) {
            // An unknown player position is reported as 0.
            val duration = player?.currentPosition?.takeIf { it != AppConstants.PLAYER_POSITION_UNKNOWN } ?: 0L
            val videoWatchDurInMillis = if (hasMaxDuration) TimeUnit.SECONDS.toMillis(watchedSeconds) else -1L
            presenter?.updateLocalSubscriber(contentId.toString(), videoWatchDurInMillis, -1, duration, 2)
            presenter?.updateSubscriber(
                SubscriberData(
                    content?.courseId!!,
                    content?.id!!,
                    content?.type ?: -1,
                    AppConstants.ActivityType.VIEW.value,
                    TimeUnit.SECONDS.toMillis(watchedSeconds),
                    duration,
                    !hasMaxDuration
                )
            )
            watchedSeconds = 0
        }
    }

    /**
     * Reports a single view for the quota, with the current position, under the COUNT activity
     * type.
     */
    private fun sendCountEvent() {
        val courseId = content?.courseId ?: AppConstants.YesNo.INVALID.value
        val contentId = content?.id ?: AppConstants.YesNo.INVALID.value
        if (ViewUtils.isValid(courseId) && ViewUtils.isValid(contentId)) {
            val duration = player?.currentPosition?.takeIf { it != AppConstants.PLAYER_POSITION_UNKNOWN } ?: 0L
            presenter?.updateLocalSubscriber(contentId.toString(), -1L, 1, duration, 1)
            presenter?.updateSubscriber(
                SubscriberData(
                    courseId,
                    contentId,
                    content?.type ?: -1,
                    AppConstants.ActivityType.COUNT.value
                )
            )
        }
    }

    /**
     * Each state change cancels the sampling countdown, and each STATE_READY starts a new one from
     * the current position. The first READY also builds the quality options and removes the blank
     * cover.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        watchTimer?.cancel()
        if (playbackState == Player.STATE_READY) {
            if (isFirstReady) {
                isFirstReady = false
                trackSelector?.let {
                    buildTrackOptions(it)
                }
                setupTrackMenu()
                findViewById<View>(R.id.blank_view).visibility = View.GONE
            }
            player?.let {
                watchTimer = SeekCountDownTimer(it.currentPosition, it.duration)
            }
        }
        if (isSamplingEnabled) {
            timeBar?.isEnabled = false
        }
    }

    /**
     * Any playback error releases the player and closes the screen with a toast.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        player?.release()
        loadError()
    }

    /**
     * Builds the quality popup the same way as the speed menu. It is shown only when there is more
     * than one option and decoration is on. It returns before building anything when the menu is
     * off, so trackPopup stays null and the quality button has nothing to show.
     */
    private fun setupTrackMenu() {
        qualityLayout?.visibility = ViewUtils.getVisibility(trackOptions.size > 1 && showDecoration)
        if (qualityLayout == null || !showDecoration) return
        val inflater = LayoutInflater.from(this)

        val view = inflater.inflate(R.layout.horizontal_popup_menu, null)
        trackPopup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val randomOffset = (7 + (Math.random() * 100)).toInt()
        val popupMenuId = randomOffset

        val itemClickListener = PlayerMenuClickListener<TrackOption?>(
            trackOptions::getOrNull,
            ::selectTrack,
            popupMenuId,
            trackPopup
        )

        var currentChild: View? = null
        view.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()
        trackOptions.forEachIndexed { index, optionalities ->
            val itemView = inflater.inflate(
                R.layout.menu_item_simple_tv,
                view.findViewById<LinearLayout>(R.id.menu_container),
                false
            )
            itemView.id = index + popupMenuId
            (itemView as? TextView)?.text = optionalities.trackLabel
            itemView.setOnClickListener(itemClickListener)
            view.findViewById<LinearLayout>(R.id.menu_container)?.addView(itemView)

            if (optionalities == currentTrack) {
                currentChild = itemView
            }
        }

        // Re-clicks the item that matches currentTrack, if one does, so a rebuilt menu applies the
        // current quality again.
        currentChild?.performClick()
    }

    /**
     * Records the chosen label and option. When the option carries an override, it applies new
     * selector parameters that pin that renderer's track groups to the chosen group and track.
     */
    private fun selectTrack(selectedTrack: TrackOption?) {
        selectedTrack ?: return
        val parameters: DefaultTrackSelector.Parameters? = trackSelector?.parameters
        val parametersBuilder: DefaultTrackSelector.ParametersBuilder? = parameters?.buildUpon()
        val trackInfo: MappingTrackSelector.MappedTrackInfo? = trackSelector?.currentMappedTrackInfo
        currentTrackLabel = selectedTrack.trackLabel
        parametersBuilder?.clearSelectionOverrides(selectedTrack.rendererIndex)?.setRendererDisabled(selectedTrack.rendererIndex, false)
        trackInfo?.getTrackGroups(selectedTrack.rendererIndex)?.let {
            parametersBuilder?.setSelectionOverride(selectedTrack.rendererIndex, it, selectedTrack.selectionOverride)
            if (selectedTrack.selectionOverride == null) {
                trackSelector?.buildUponParameters()?.clearSelectionOverride(selectedTrack.rendererIndex, it)
            } else {
                trackSelector?.buildUponParameters()?.setSelectionOverride(selectedTrack.rendererIndex, it, selectedTrack.selectionOverride)?.let {
                    trackSelector?.setParameters(it)
                }
            }
        }
        currentTrack = selectedTrack
    }

    /**
     * Fills trackOptions with one entry per handled video track, labelled width by height, for
     * example "1280 x 720". Each entry carries an override pointing at its group and track index.
     * Renderers other than video add nothing, and missing mapped info leaves the list empty.
     */
    private fun buildTrackOptions(trackSelector: DefaultTrackSelector) {
        trackOptions.clear()
        val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = trackSelector.currentMappedTrackInfo
        for (rendererIndex in 0 until (mappedTrackInfo?.rendererCount ?: 0)) {
            if (mappedTrackInfo != null && TrackSelectionHelper.isSupported(mappedTrackInfo)) {
                val trackType = mappedTrackInfo.getRendererType(rendererIndex)
                val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                if (trackType == C.TRACK_TYPE_VIDEO) {
                    for (j in 0 until trackGroups.length) {
                        val trackGroup = trackGroups.get(j)
                        for (k in 0 until trackGroup.length) {
                            if (mappedTrackInfo.getTrackSupport(
                                    rendererIndex,
                                    j,
                                    k
                                ) == C.FORMAT_HANDLED
                            ) {
                                val trackName = trackGroups.get(j).getFormat(k).width.toString() + " x " + trackGroups.get(
                                    j
                                ).getFormat(k).height
                                val override: DefaultTrackSelector.SelectionOverride? =
                                    DefaultTrackSelector.SelectionOverride(j, k)
                                trackOptions.add(TrackOption(trackName, rendererIndex, override, trackType))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes destruction through finishWithResult so the watch report, player release and scope
     * cancel also happen when the system destroys the screen.
     */
    override fun onDestroy() {
        finishWithResult()
        super.onDestroy()
    }

    /**
     * Common exit. The order matters: pausing stops counting, the watch report reads the player's
     * position before the player is released, and timers and the coroutine scope are stopped so no
     * callback fires afterwards. The sampling extras are returned to the caller.
     */
    private fun finishWithResult() {
        pausePlayback()
        sendWatchEvent()
        timerDisposable?.dispose()
        watchTimer?.cancel()
        player?.release()
        scope.cancel()
        val resultValues: Intent? = Intent()
        resultValues?.putExtra("PARAM_SAMPLING_DURATION", samplingDuration)
        resultValues?.putExtra("PARAM_SAMPLING_ENABLED", isSamplingEnabled)
        setResult(Activity.RESULT_OK, resultValues)
        finish()
    }

    /**
     * Returns false in sampling mode, so the empty click listeners installed there are the only
     * handling. Otherwise it consumes ACTION_DOWN to receive the matching UP, and on UP it
     * animates and performs the click itself, since consuming DOWN stops the framework from
     * clicking.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (isSamplingEnabled) return false
        return when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                v?.let {
                    pressedViews[it.id] = true
                }
                true
            }

            MotionEvent.ACTION_UP -> {
                v?.let {
                    if (pressedViews[it.id] == true) {
                        pressedViews[it.id] = false
                        animateSeek(it)
                        it.performClick()
                        true
                    } else false
                } ?: false
            }

            else -> false
        }
    }

    /**
     * Plays a rotate on the pressed seek icon and a 1.5 s fade of the step label, from 0 to full
     * alpha and back. Forward runs only while the position is before the duration; with no player
     * the fallback values make that check fail.
     */
    private fun animateSeek(v: View) {
        val alphaAnim = ValueAnimator()
        alphaAnim.setFloatValues(0f, 0.3f, 0.7f, 1f, 1f, 0.7f, 0.3f, 0f)
        alphaAnim.duration = 1500
        when (v.id) {
            forwardButton?.id -> {
                val playbackPosition: Long = player?.currentPosition ?: Long.MAX_VALUE
                val playbackPositionMax: Long = player?.duration ?: Long.MIN_VALUE
                if (playbackPosition < playbackPositionMax) {
                    forwardButton?.setImageResource(R.drawable.ic_fforward_blank)
                    forwardButton?.startAnimation(createRotateAnimation(forwardButton!!, R.drawable.ic_fforward, 200, 100, 0f, 45f))
                    alphaAnim.addUpdateListener {
                        val value = it.animatedValue as? Float ?: 0f
                        controlView?.findViewById<TextView>(R.id.tv_incr_val)?.alpha = value
                    }
                    alphaAnim.start()
                }
            }

            rewindButton?.id -> {
                val playbackPosition = player?.currentPosition ?: Long.MAX_VALUE
                if (playbackPosition > 0) {
                    rewindButton?.setImageResource(R.drawable.ic_rewind_blank)
                    rewindButton?.startAnimation(createRotateAnimation(rewindButton!!, R.drawable.ic_rewind, 200, 100, 0f, -45f))
                    alphaAnim.addUpdateListener {
                        val value = it.animatedValue as? Float ?: 0f
                        controlView?.findViewById<TextView>(R.id.tv_dcr_val)?.alpha = value
                    }
                    alphaAnim.start()
                }
            }
        }
    }

    /**
     * Rotates the icon about its centre from fromValue to toValue over duration and holds it
     * there, then rotates back over delay and restores icResId. Callers swap in a blank icon
     * first, so the real icon returns only after the spin ends.
     */
    private fun createRotateAnimation(
        view: ImageView,
        icResId: Int,
        duration: Long,
        delay: Long,
        fromValue: Float,
        toValue: Float
    ): Animation {
        return RotateAnimation(
            fromValue,
            toValue,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            this.duration = duration
            fillAfter = true
            interpolator = AccelerateInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    // Rotate back to the start position, then restore the icon
                    val delayAnim = RotateAnimation(
                        toValue,
                        fromValue,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                    ).apply {
                        this.duration = delay
                        fillAfter = true
                        interpolator = AccelerateInterpolator()
                        setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {}
                            override fun onAnimationRepeat(animation: Animation?) {}
                            override fun onAnimationEnd(animation: Animation?) {
                                view.setImageResource(icResId)
                            }
                        })
                    }
                    view.startAnimation(delayAnim)
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
    }

    /**
     * No presenter is given to the base class; this activity attaches its own in
     * injectDependencies.
     */
    override fun getBasePresenter(): MvpPresenter<*>? {
        return null
    }

    /**
     * Counts down the time left in the video, duration minus the given position, for example
     * 600000 - 30000 = 570000 ms, ticking every 200 ms. It starts as soon as it is built.
     */
    inner class SeekCountDownTimer(playWhenReady: Long, millisInFuture: Long) : CountDownTimer(millisInFuture - playWhenReady, 200) {
        init {
            start()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Reads the live position on each tick instead of the value the timer started from, so
            // seeks and speed changes are reflected.
            val playWhenReady = player?.currentPosition ?: AppConstants.PLAYER_POSITION_UNKNOWN
            updateSamplingTime(playWhenReady)
        }

        override fun onFinish() {
        }
    }

    companion object {
        /**
         * The content is passed whole as a serializable extra, and a format is added only when it
         * is non-empty; any format other than mp4 plays as HLS.
         */
        fun buildIntent(
            context: Context, content: ContentBaseModel, videoType: Int? = -1,
            format: String? = null,
            showDecoration: Boolean = true
        ): Intent {
            val intent = Intent(context, OnlineExoPlayerActivity::class.java)
                .putExtra("PARAM_CONTENT", content)
                .putExtra("PARAM_VIDEO_TYPE", videoType)
                .putExtra("PARAM_SHOW_DECORATION", showDecoration)
            format?.takeIf { ViewUtils.isNotEmpty(it) }?.let {
                intent.putExtra("PARAM_FORMAT", it)
            }
            return intent
        }

        /** The intent of the app's video links: source is the video's type; a reel shows no speed or quality menu. */
        fun getNewIntent(context: Context, content: ContentBaseModel, source: Int? = -1, isReel: Boolean = false): Intent =
            buildIntent(context, content, source, showDecoration = !isReel)
    }
}
